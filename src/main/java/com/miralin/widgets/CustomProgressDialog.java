/*
 * A Dialog built entirely in code: the constructor lays out one horizontal row holding a spinning
 * ProgressBar and a white TextView on a dark, nearly opaque background. setMessage changes that
 * text after construction, and createDialog simply calls the constructor.
 */
package com.miralin.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miralin.R;

/**
 * 加载中对话框：转动的进度圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Kept as a field so setMessage can change the text after the layout is built.
	 */
	private TextView messageView;

	public CustomProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 16 density-independent pixels to pixels and drops the fraction, e.g. density
		// 2.0 gives 32. The value pads the row and sets the gap before the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xEE333333);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
		// A touch outside the box does not close it; the dialog must be dismissed in code.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * Returns this so calls can be chained, as in createDialog(ctx).setMessage(text).show().
	 */
	public CustomProgressDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}
}
