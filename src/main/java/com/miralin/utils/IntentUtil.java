/*
 * Starts an activity from another one and copies each name-value pair into the intent as a string
 * extra.
 */
package com.miralin.utils;

import org.apache.http.NameValuePair;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开界面，键值对作为字符串参数传递；不关闭当前界面
 */
public class IntentUtil {

	private IntentUtil() {
	}

	public static void start_activity(Activity from, Class<?> target, NameValuePair... extras) {
		Intent intent = new Intent(from, target);
		for (NameValuePair pair : extras) {
			// A later pair with the same name replaces the earlier value; passing no pairs starts
			// the activity with no extras.
			intent.putExtra(pair.getName(), pair.getValue());
		}
		from.startActivity(intent);
	}
}
