// Stand-in for the Baidu location client: no location service runs here, so it takes its options and listener and reports no fix.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Without a location service no fix ever comes, so the listener is not called. */
	public void requestLocation() {
	}
}
