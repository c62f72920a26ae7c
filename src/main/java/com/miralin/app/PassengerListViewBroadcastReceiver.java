package com.miralin.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 货主：List Service Broadcast Receiver.
 */
public class PassengerListViewBroadcastReceiver extends BroadcastReceiver {

	/** The Constant UUPDATE_ACTION. */
	private static final String UUPDATE_ACTION = "com.country.passenger.list.action";

	/** The update listener. */
	private UpdateListener updateListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// This must match PASSENGER_LIST_UPDATE_ACTION in MyPushMessageReceiver, which sends this
		// broadcast. A listener must be set before a matching broadcast arrives, since it is
		// called without a null check.
		if (action.equals(UUPDATE_ACTION)) {
			String orderNumber = intent.getStringExtra("orderNumber");
			// The status must be put as an int. A String extra, or no extra at all, yields the
			// default 1.
			int orderStatus = intent.getIntExtra("orderStatus", 1);
			String userPhone = intent.getStringExtra("userPhone");
			// 调用回调监听
			updateListener.onUpdate(orderNumber, orderStatus, userPhone);
		}
	}

	/**
	 * Sets the update listener.
	 * 
	 * @param updateListener
	 *            the new update listener
	 */
	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;

	}

	/**
	 * The listener interface for receiving update events. The listener is
	 * registered with the receiver through its setUpdateListener method.
	 */
	public static interface UpdateListener {

		/**
		 * On update.
		 * 
		 * @param orderNumber
		 *            the order number
		 * @param orderStatus
		 *            the order status
		 * @param userPhone
		 *            the user phone
		 */
		public void onUpdate(String orderNumber, int orderStatus,
				String userPhone);
	}

}
