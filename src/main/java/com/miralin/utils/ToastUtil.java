/*
 * Shows long-duration toasts from either a literal string or a string resource id.
 */
package com.miralin.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 长时间显示的提示
 */
public class ToastUtil {

	private ToastUtil() {
	}

	public static void showLong(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLong(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
	}
}
