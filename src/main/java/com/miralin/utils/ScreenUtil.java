/*
 * Screen width in pixels for the current configuration, which changes when the screen rotates.
 */
package com.miralin.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

	private ScreenUtil() {
	}

	public static int getScreenWidthPix(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}
}
