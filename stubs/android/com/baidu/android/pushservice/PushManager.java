// Stand-in for the Baidu push manager: no push service runs here; startWork binds at once with generated ids by a bind broadcast to the app's own receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.Random;

public class PushManager {
	private static final Random RANDOM = new Random();
	private static final SparseArray<PushNotificationBuilder> BUILDERS = new SparseArray<PushNotificationBuilder>();

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, newId());
		intent.putExtra(PushConstants.EXTRA_USER_ID, newId());
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, newId());
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, newId());
		context.sendBroadcast(intent);
	}

	public static void setNotificationBuilder(Context context, int builderId, PushNotificationBuilder builder) {
		BUILDERS.put(builderId, builder);
	}

	private static String newId() {
		return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
	}
}
