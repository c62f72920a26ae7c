/*
 * Reads a string value from the application-level meta-data in the manifest.
 */
package com.miralin.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度云推送辅助类
 */
public class Utils {

	/**
	 * 读取 manifest 中 application 下的 meta-data，不存在时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the app has no meta-data bundle, when the key is absent, or when
			// the value under the key is not a string; a package lookup failure also falls through
			// to null.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
