/*
 * A WebView with JavaScript on and a horizontal progress bar added as a child at its top, shown
 * while a page loads and hidden once loading reaches 100.
 */
package com.miralin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar is MATCH_PARENT wide and a fixed 6 pixels tall, not density-scaled.
		progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
		addView(progressbar);
		// 页面通过 JS 调用 getUserPhone 接口
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs 0 to 100; at 100 the bar is GONE and takes no space, and any lower
				// value shows it again, for example on the next page load.
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
