/*
 * Records in the private "pre_tuisong" preferences that push binding has been done.
 */
package com.miralin.utils;

import android.content.Context;

/**
 * 推送绑定标志
 */
public class PreUtils {

	private PreUtils() {
	}

	/**
	 * 记录已绑定推送
	 */
	public static void bind(Context ctx) {
		// commit writes synchronously, so the flag is on disk when the call returns.
		ctx.getSharedPreferences("pre_tuisong", Context.MODE_PRIVATE).edit()
				.putBoolean("bind_flag", true).commit();
	}
}
