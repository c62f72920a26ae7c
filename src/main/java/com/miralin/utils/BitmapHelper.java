/*
 * Keeps one lazily created BitmapUtils for the whole process, so every caller shares its image
 * cache.
 */
package com.miralin.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用的一个 BitmapUtils
 */
public class BitmapHelper {

	private static BitmapUtils bitmapUtils;

	private BitmapHelper() {
	}

	public static synchronized BitmapUtils getBitmapUtils(Context ctx) {
		if (bitmapUtils == null) {
			// It is built on the application context, so the shared instance does not keep the
			// first caller's activity alive; synchronized stops two threads from each creating
			// one.
			bitmapUtils = new BitmapUtils(ctx.getApplicationContext());
		}
		return bitmapUtils;
	}
}
