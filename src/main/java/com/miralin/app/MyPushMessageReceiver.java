/*
 * Handles the push service's callbacks for a driver/passenger freight app. When a bind succeeds,
 * onBind saves the push userId and channelId as app properties. If a user is logged in, it then
 * starts PostUpdateUserIdTask, which reads those properties back and sends them to the server
 * through the call that matches the user's role. onMessage turns each JSON payload into a
 * PushMessage and branches on its type code. Role checks and sender checks decide whether a
 * notification is posted; the notification itself is built on a new thread through
 * initNotifycation. The currentContext field connects onMessage to those threads, and the
 * errorCode field holds the outcome of the task.
 */
package com.miralin.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;

import com.baidu.android.common.logging.Log;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.miralin.R;
import com.miralin.bean.PushMessage;
import com.miralin.bean.Result;
import com.miralin.ui.DriverMissOrderListActivity;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.ui.DriverUserCenterInfoActivity;
import com.miralin.ui.PassengerNewOrderListActivity;
import com.miralin.ui.PassengerUserCenterInfoActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.PreUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

/**
 * The Class MyPushMessageReceiver.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	// 语音合成客户端
	/** The speech synthesizer. */
	private SpeechSynthesizer speechSynthesizer;

	/** The current context. */
	private Context currentContext;

	/** The audio manager. */
	private AudioManager audioManager;

	/** The Constant TAG. */
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

	/** The reveive message. */
	private String reveiveMessage = "";

	/** The error code. */
	private String errorCode;

	/** The Constant PASSENGER_LIST_UPDATE_ACTION. */
	private static final String PASSENGER_LIST_UPDATE_ACTION = "com.country.passenger.list.action";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.baidu.android.pushservice.PushMessageReceiver#onBind(android.content
	 * .Context, int, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	/**
	 * On bind.
	 * 
	 * @param context
	 *            the context
	 * @param errorCode
	 *            the error code
	 * @param appid
	 *            the appid
	 * @param userId
	 *            the user id
	 * @param channelId
	 *            the channel id
	 * @param requestId
	 *            the request id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		// Only code 0 counts as success here. On any other code the bound flag is not set and the
		// stored ids keep their earlier values.
		if (errorCode == 0) {
			// 绑定成功
			// 绑定成功，设置已绑定flag，可以有效的减少不必要的绑定请求
			PreUtils.bind(context);

			// Both ids must be non-empty before either is saved, so a bind that returns only one
			// of them changes neither property.
			if (!CommonUtil.stringIsEmpty(channelId)
					&& !CommonUtil.stringIsEmpty(userId)) {
				// 更新服务器端 UserID 和 channelID
				AppContext.getInstance().setProperty("userId", userId);
				AppContext.getInstance().setProperty("channelId", channelId);

				// The conditions are checked left to right and stop at the first failure, so
				// equals is reached only after the is_login value has passed the emptiness check.
				// is_login must be the exact string "true", and a phone number must be stored.
				if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
						.getProperty("is_login"))
						&& AppContext.getInstance().getProperty("is_login")
								.equals("true")
						&& !CommonUtil.stringIsEmpty(AppContext.getInstance()
								.getProperty("user_phone"))) {
					// The task takes no arguments and reads userId and channelId from the
					// properties. The two setProperty calls above must therefore run before
					// execute.
					new PostUpdateUserIdTask().execute();
				}
			}
		}
	}

	/**
	 * On delete tags.
	 * 
	 * @param context
	 *            the context
	 * @param errorCode
	 *            the error code
	 * @param sucessTags
	 *            the sucess tags
	 * @param failTags
	 *            the fail tags
	 * @param requestId
	 *            the request id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * On list tags.
	 * 
	 * @param context
	 *            the context
	 * @param errorCode
	 *            the error code
	 * @param tags
	 *            the tags
	 * @param requestId
	 *            the request id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * On message.
	 * 
	 * @param context
	 *            the context
	 * @param message
	 *            the message
	 * @param customContentString
	 *            the custom content string
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {

		// The worker threads started below read this field, not the method parameter, when they
		// build their intents and notifications.
		currentContext = context;

		// 判断用户是否已经登录
		if (!CommonUtil.stringIsEmpty(AppContext.getInstance().getProperty(
				"is_login"))
				&& AppContext.getInstance().getProperty("is_login")
						.equals("true")) {
			Gson gson = new Gson();
			// For a null or empty message Gson returns null, which the check below handles.
			// Malformed JSON throws JsonSyntaxException, and nothing in this method catches it.
			PushMessage pushMessage = gson.fromJson(message, PushMessage.class);
			// Types 101–106 target drivers or audit results, and 201 targets passengers. Types
			// 107, 202 and 203 have empty branches, and any other type falls through with no
			// effect.
			if (pushMessage != null) {
				// 100# 自定义消息：
				if (pushMessage.getType() == 101) {
					// 101#车主接收新运输任务

					// 如果是车主，则发出通知
					if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
							.getProperty("userRole"))
							&& AppContext.getInstance().getProperty("userRole")
									.equals("driver")) {

						final String userName = pushMessage.getUserName();
						// A gender value of 2 gives the "女士" honorific. Every other value,
						// including 0 or a missing field, gives "先生". For example, getGender() ==
						// 1 yields userName + "先生".
						final String gender = pushMessage.getGender() == 2 ? "女士"
								: "先生";
						final String userPhone = pushMessage.getPhoneNumber();
						final String userID = pushMessage.getUserID();
						final String orderNumber = pushMessage.getData();

						// Each qualifying message starts its own thread, and the values it needs
						// are copied into the final locals above.
						new Thread(new Runnable() {

							@Override
							public void run() {

								// The notification is skipped when the logged-in user's phone
								// matches the sender's phone, or when either phone is empty. A
								// driver who also published the order is therefore not told about
								// their own order.
								if (!CommonUtil.stringIsEmpty(AppContext
										.getInstance().getProperty("user_phone"))
										&& !CommonUtil
												.stringIsEmpty(userPhone)
										&& !AppContext.getInstance()
												.getProperty("user_phone")
												.equals(userPhone)) {
									Intent iNewOrderNotify = new Intent(
											currentContext,
											DriverOrderDetailActivity.class);

									// The detail screen receives orderStatus as a String. This
									// branch sends "0", type 102 sends "2", and types 103 and 104
									// send "100" to a different screen.
									iNewOrderNotify.putExtra("orderStatus", "0");
									iNewOrderNotify.putExtra("orderNumber",
											orderNumber);
									iNewOrderNotify.putExtra("passengerID",
											userID);
									iNewOrderNotify.putExtra("passengerName",
											userName + gender);
									// The random request code, 0 to 999, separates the
									// PendingIntents. Two notifications that draw the same code
									// share one PendingIntent, and FLAG_UPDATE_CURRENT replaces
									// the earlier extras with the later ones.
									initNotifycation(currentContext, "新订单",
											"货主" + userName + gender
													+ "发布新订单，请注意查收",
											iNewOrderNotify, new Random()
													.nextInt(1000));
								}
							}
						}).start();
					}

				}
				/**
				 * <pre>
				 * 102您的投标命中
				 * 		货主：【{货主}】选中您来运输货物
				 * </pre>
				 */
				else if (pushMessage.getType() == 102) {
					// 如果不是车主，则不发出通知
					if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
							.getProperty("userRole"))
							&& AppContext.getInstance().getProperty("userRole")
									.equals("driver")) {

						// Unlike types 101, 103, 104 and 106, this branch does not compare phones
						// before notifying. Any driver who receives type 102 gets the
						// notification.
						final String orderNumber = pushMessage.getData();
						final String userName = pushMessage.getUserName();
						final String gender = pushMessage.getGender() == 2 ? "女士"
								: "先生";
						final String userPhone = pushMessage.getPhoneNumber();
						final String userID = pushMessage.getUserID();

						new Thread(new Runnable() {

							@Override
							public void run() {

								Intent iOrderNumberNotify = new Intent(
										currentContext,
										DriverOrderDetailActivity.class);
								// Status "2" opens the detail screen in the state for a bid that
								// was accepted.
								iOrderNumberNotify.putExtra("orderStatus", "2");
								iOrderNumberNotify.putExtra("orderNumber",
										orderNumber);
								iOrderNumberNotify.putExtra("passengerID",
										userID);
								iOrderNumberNotify.putExtra("passengerName",
										userName + gender);
								initNotifycation(currentContext, "通知", "恭喜您，货主"
										+ userName + gender + "选中您来运输货物",
										iOrderNumberNotify, new Random()
												.nextInt(1000));

							}
						}).start();
					}
				}
				/**
				 * <pre>
				 * 103其他运输结束
				 *     货主：【{货主}】选中别的车主来运输货物
				 * </pre>
				 */
				else if (pushMessage.getType() == 103) {
					// 如果不是车主，则不发出通知
					if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
							.getProperty("userRole"))
							&& AppContext.getInstance().getProperty("userRole")
									.equals("driver")) {

						final String orderNumber = pushMessage.getData();
						// For this type the content field carries the chosen truck's description.
						// It is placed unchanged into the notification text between "选中车主" and
						// "运输货物".
						final String truckInfo = pushMessage.getContent();
						final String userName = pushMessage.getUserName();
						final String gender = pushMessage.getGender() == 2 ? "女士"
								: "先生";
						final String userPhone = pushMessage.getPhoneNumber();
						final String userID = pushMessage.getUserID();

						new Thread(new Runnable() {

							@Override
							public void run() {

								if (!CommonUtil.stringIsEmpty(AppContext
										.getInstance().getProperty("user_phone"))
										&& !CommonUtil
												.stringIsEmpty(userPhone)
										&& !AppContext.getInstance()
												.getProperty("user_phone")
												.equals(userPhone)) {

									// Lost or cancelled orders open the missed-order list rather
									// than the detail screen. Only the order number and status
									// "100" are passed, with no passenger extras.
									Intent iOrderNumberNotify = new Intent(
											currentContext,
											DriverMissOrderListActivity.class);
									iOrderNumberNotify.putExtra("orderStatus",
											"100");
									iOrderNumberNotify.putExtra("orderNumber",
											orderNumber);
									initNotifycation(currentContext, "通知",
											"货主" + userName + gender + "选中车主"
													+ truckInfo + "运输货物",
											iOrderNumberNotify, new Random()
													.nextInt(1000));
								}

							}
						}).start();

					}
				}
				/**
				 * <pre>
				 * 104取消订单推送
				 *     货主：【{货主}】取消运输货物
				 * </pre>
				 */
				else if (pushMessage.getType() == 104) {
					// 如果不是车主，则不发出通知
					if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
							.getProperty("userRole"))
							&& AppContext.getInstance().getProperty("userRole")
									.equals("driver")) {

						final String orderNumber = pushMessage.getData();
						final String userName = pushMessage.getUserName();
						final String gender = pushMessage.getGender() == 2 ? "女士"
								: "先生";
						final String userPhone = pushMessage.getPhoneNumber();
						final String userID = pushMessage.getUserID();

						new Thread(new Runnable() {

							@Override
							public void run() {
								if (!CommonUtil.stringIsEmpty(AppContext
										.getInstance().getProperty("user_phone"))
										&& !CommonUtil
												.stringIsEmpty(userPhone)
										&& !AppContext.getInstance()
												.getProperty("user_phone")
												.equals(userPhone)) {

									// This is the same target and extras as type 103, with
									// cancellation text in place of the chosen-truck text.
									Intent iOrderNumberNotify = new Intent(
											currentContext,
											DriverMissOrderListActivity.class);
									iOrderNumberNotify.putExtra("orderStatus",
											"100");
									iOrderNumberNotify.putExtra("orderNumber",
											orderNumber);
									initNotifycation(currentContext, "通知",
											"货主" + userName + gender + "取消了该订单",
											iOrderNumberNotify, new Random()
													.nextInt(1000));
								}
							}
						}).start();
					}
				}
				/**
				 * <pre>
				 * 105审核成功通知
				 * 
				 * </pre>
				 */
				else if (pushMessage.getType() == 105) {
					// Audit notifications have no role check. The data field alone chooses the
					// screen that opens.
					final String userPhone = pushMessage.getPhoneNumber();
					final String auditResult = pushMessage.getData();

					new Thread(new Runnable() {

						@Override
						public void run() {
							if (!CommonUtil.stringIsEmpty(auditResult)) {
								// A result of "2" opens the driver's user center and "1" opens the
								// passenger's. Any other value, or an empty one, posts nothing.
								if (auditResult.equals("2")) {// 车主审核信息成功通知
									Intent iAuditResult = new Intent(
											currentContext,
											DriverUserCenterInfoActivity.class);
									iAuditResult.putExtra("userPhone",
											userPhone);
									initNotifycation(currentContext, "通知",
											"恭喜，您的信息已经通过审核", iAuditResult,
											new Random().nextInt(1000));

								} else if (auditResult.equals("1")) {// 货主审核信息成功通知
									Intent iAuditResult = new Intent(
											currentContext,
											PassengerUserCenterInfoActivity.class);
									iAuditResult.putExtra("userPhone",
											userPhone);
									initNotifycation(currentContext, "通知",
											"恭喜，您的信息已经通过审核", iAuditResult,
											new Random().nextInt(1000));

								}
							}

						}
					}).start();

				}
				/**
				 * <pre>
				 * 106运输费用提高推送
				 * 
				 * </pre>
				 */
				else if (pushMessage.getType() == 106) {

					// 如果是车主，则发送通知
					if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
							.getProperty("userRole"))
							&& AppContext.getInstance().getProperty("userRole")
									.equals("driver")) {

						final String orderNumber = pushMessage.getData();
						// For this type the content field holds the raised amount, which is shown
						// with the unit "元". For example, content "50" gives "…提高金额为：50元".
						final String orderPrice = pushMessage.getContent();
						final String userName = pushMessage.getUserName();
						final String gender = pushMessage.getGender() == 2 ? "女士"
								: "先生";
						final String userPhone = pushMessage.getPhoneNumber();
						final String userID = pushMessage.getUserID();

						new Thread(new Runnable() {

							@Override
							public void run() {

								if (!CommonUtil.stringIsEmpty(AppContext
										.getInstance().getProperty("user_phone"))
										&& !CommonUtil
												.stringIsEmpty(userPhone)
										&& !AppContext.getInstance()
												.getProperty("user_phone")
												.equals(userPhone)) {
									// The intent carries the same extras as a new order (type
									// 101), so tapping the notification reopens that order's
									// detail screen with status "0".
									Intent iOrderPriceNotify = new Intent(
											currentContext,
											DriverOrderDetailActivity.class);
									iOrderPriceNotify
											.putExtra("orderStatus", "0");
									iOrderPriceNotify.putExtra("orderNumber",
											orderNumber);
									iOrderPriceNotify.putExtra("passengerID",
											userID);
									iOrderPriceNotify.putExtra("passengerName",
											userName + gender);
									initNotifycation(currentContext, "通知",
											"货主" + userName + gender
													+ "提高了运输费用，提高金额为："
													+ orderPrice + "元",
											iOrderPriceNotify, new Random()
													.nextInt(1000));
								}

							}
						}).start();
					}

				}
				else if (pushMessage.getType() == 107) {

				}
				/**
				 * <pre>
				 * 201车主接受货主订单推送
				 * </pre>
				 */
				else if (pushMessage.getType() == 201) {

					// 货主发送通知
					if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
							.getProperty("userRole"))
							&& AppContext.getInstance().getProperty("userRole")
									.equals("passenger")) {

						// Only passengers are handled here. A driver who receives type 201 gets
						// neither the broadcast nor the notification.
						final String orderNumber = pushMessage.getData();
						final String userName = pushMessage.getUserName();
						final String userPhone = pushMessage.getPhoneNumber();
						final String gender = pushMessage.getGender() == 2 ? "女士"
								: "先生";

						new Thread(new Runnable() {

							@Override
							public void run() {

								// The broadcast is sent before the notification, so an open
								// passenger list can update itself even if the user never taps the
								// notification.
								Intent listUpdateIntent = new Intent();
								listUpdateIntent
										.setAction(PASSENGER_LIST_UPDATE_ACTION);
								// The package is set to this app's own package, so only this app's
								// receivers, such as PassengerListViewBroadcastReceiver, get the
								// list update.
								listUpdateIntent.setPackage(currentContext
										.getPackageName());
								listUpdateIntent.putExtra("orderNumber",
										orderNumber);
								// orderStatus is an int here, and the list receiver reads it with
								// getIntExtra, whose default is also 1. If it were changed to a
								// String, the receiver would fall back to that default.
								listUpdateIntent.putExtra("orderStatus", 1);
								listUpdateIntent.putExtra("userPhone",
										userPhone);
								currentContext.sendBroadcast(listUpdateIntent);

								// The notification intent opens the passenger's order list and
								// passes the driver's phone as driverPhone.
								Intent iTruckInfoNotify = new Intent(
										currentContext,
										PassengerNewOrderListActivity.class);
								iTruckInfoNotify.putExtra("orderStatus", "0");
								iTruckInfoNotify.putExtra("orderNumber",
										orderNumber);
								iTruckInfoNotify.putExtra("driverPhone",
										userPhone);
								initNotifycation(currentContext, "通知", "车主"
										+ userName + gender + "愿意承担运输任务",
										iTruckInfoNotify,
										new Random().nextInt(1000));
							}
						}).start();

					}

				}
				else if (pushMessage.getType() == 202) {

				}
				else if (pushMessage.getType() == 203) {

				}

			}

		}

	}

	/**
	 * On notification clicked.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param description
	 *            the description
	 * @param customContentString
	 *            the custom content string
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {

	}

	/**
	 * Inits the notifycation.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param description
	 *            the description
	 * @param iNotifyMessage
	 *            the intent opened when the notification is clicked
	 * @param requestCode
	 *            the pending intent request code
	 */
	private void initNotifycation(Context context, String title,
			String description, Intent iNotifyMessage, int requestCode) {
		// Every notification is posted with the same id, 0, so each new one replaces the one
		// currently shown instead of stacking. FLAG_AUTO_CANCEL clears it once it is tapped.
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		Notification notification = new Notification(R.drawable.icon, title,
				System.currentTimeMillis());
		// 点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 设置默认通知打开系统自带的声音
		notification.defaults = Notification.DEFAULT_SOUND;

		// FLAG_UPDATE_CURRENT puts the newest extras into any existing PendingIntent that has the
		// same request code and an equal intent.
		PendingIntent contensIntent = PendingIntent.getActivity(context,
				requestCode, iNotifyMessage, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, description,
				contensIntent);
		notification.contentIntent = contensIntent;

		// 把Notification传递给 NotificationManager
		mNotificationManager.notify(0, notification);

	};

	/**
	 * On set tags.
	 * 
	 * @param context
	 *            the context
	 * @param errorCode
	 *            the error code
	 * @param sucessTags
	 *            the sucess tags
	 * @param failTags
	 *            the fail tags
	 * @param requestId
	 *            the request id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * On un bind.
	 * 
	 * @param context
	 *            the context
	 * @param errorCode
	 *            the error code
	 * @param requestId
	 *            the request id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	/**
	 * On notification arrived.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param description
	 *            the description
	 * @param customContentString
	 *            the custom content string
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {

	}

	/**
	 * The Class PostUpdateUserIdTask.
	 */
	public class PostUpdateUserIdTask extends
			AsyncTask<String, Integer, Result> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... params) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			// Only the default cancellation handling runs. Nothing in the task resets errorCode or
			// the stored ids.
			super.onCancelled();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Result result) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Result doInBackground(String... params) {
			// An empty Result is returned whenever no server call is made, as well as when the
			// call throws.
			Result response = new Result();
			try {
				// Either id being empty sets errorCode to "200" and makes no request. This can
				// happen if properties were cleared between onBind and this background run.
				if (CommonUtil.stringIsEmpty(AppContext.getInstance()
						.getProperty("userId"))
						|| CommonUtil.stringIsEmpty(AppContext.getInstance()
								.getProperty("channelId"))) {
					errorCode = "200";
				} else {
					// "100" is set before the call. If the user's role is neither driver nor
					// passenger, it stays "100" even though no request is sent.
					errorCode = "100";

					// 车主：更新服务器端 UserID 和 channelID
					if (AppContext.getInstance().getProperty("userRole") != null
							&& AppContext.getInstance()
									.getProperty("userRole").equals("driver")) {
						// Drivers go through UpdateUserID and passengers through
						// customerUpdateUserID. Both receive the device id, the logged-in phone,
						// the push userId, the channelId, and the same final argument, "3".
						response = AppContext.getInstance().UpdateUserID(
								AppContext.getInstance(),
								CommonUtil.getDeviceId(AppContext
										.getInstance()),
								AppContext.getInstance().getProperty(
										"user_phone"),
								AppContext.getInstance()
										.getProperty("userId"),
								AppContext.getInstance().getProperty(
										"channelId"), "3");
					}
					// 货主：更新服务器端 UserID 和 channelID
					else if (AppContext.getInstance().getProperty("userRole") != null
							&& AppContext.getInstance()
									.getProperty("userRole")
									.equals("passenger")) {
						response = AppContext.getInstance()
								.customerUpdateUserID(
										AppContext.getInstance(),
										CommonUtil.getDeviceId(AppContext
												.getInstance()),
										AppContext.getInstance().getProperty(
												"user_phone"),
										AppContext.getInstance().getProperty(
												"userId"),
										AppContext.getInstance().getProperty(
												"channelId"), "3");
					}

				}
			} catch (AppException e) {
				// An AppException from either update call overwrites the "100" set earlier, so
				// errorCode ends as "200" and the empty Result is returned.
				errorCode = "200";
			}

			// onPostExecute ignores this value, so the errorCode field is the only trace of how
			// the update went.
			return response;
		}

	}

}
