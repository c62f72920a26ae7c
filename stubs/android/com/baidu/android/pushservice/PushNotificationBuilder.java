// Stand-in for the Baidu push notification style: keeps the settings it is given.
package com.baidu.android.pushservice;

public abstract class PushNotificationBuilder {
	protected int notificationFlags;
	protected int notificationDefaults;
	protected int statusbarIcon;

	public void setNotificationFlags(int flags) {
		notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}
}
