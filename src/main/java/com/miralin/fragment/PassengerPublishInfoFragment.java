/*
 * Fragment that registers a customer from a phone number, an SMS code, a name and a sex, and sends
 * the address from a location fix along with them. On start it fills the phone and code fields
 * from the launching intent and may prefill the device's own number. It also listens for incoming
 * SMS so the code field fills itself. The get-code button starts PostSendValidTask together with a
 * 60-second countdown, which is reset if sending fails. The login button validates the fields,
 * creates the per-phone folders and config file, and runs PostTask. A successful reply is stored
 * through initUserInfo and then leads to the main screen or, through PostUpdateUserIdTask, to the
 * certificate screen.
 */
package com.miralin.fragment;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.app.FileHelper;
import com.miralin.app.SMSBroadcastReceiver;
import com.miralin.bean.ClientConfig;
import com.miralin.bean.LoginResult;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.PassengerCertificateActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Registration screen: phone number, SMS code, name and sex, with the location-derived address
 * sent along. errorCode is shared by PostTask and PostUpdateUserIdTask: "100" means the server call
 * returned, "200" means an AppException was caught (PostTask stores it in appException;
 * PostSendValidTask keeps its own status and exception).
 */
public class PassengerPublishInfoFragment extends Fragment implements View.OnClickListener {
	private AppContext appContext;
	private Button get_code, publish_driver_next;
	private EditText phone_login, code, first_name;
	private RadioGroup sex;
	private RadioButton login_man, login_female;
	private CustomProgressDialog progressDialog;
	private CountDownTimer countDownTimer;
	/**
	 * Seconds left on the countdown label; reset to 60 by getCodeSecond and decremented once per
	 * tick, so the first tick shows 59.
	 */
	private int secondTotal = 60;
	private AppException appException;
	private String errorCode = "100";
	/**
	 * 1 when the male radio button is checked and 2 in every other case, including when neither is
	 * checked.
	 */
	private int driverSex;
	private String userInputPhone;
	private String userInputCode;
	/**
	 * Contents of login.txt, or "-1" when reading fails; only the exact value "1" stops the device
	 * number being prefilled.
	 */
	private String readResult = "0";
	private SMSBroadcastReceiver smsBroadcastReceiver;
	private LocationClient locationClient;
	/**
	 * Written asynchronously by the location listener and read by PostTask; it stays empty until a
	 * non-null fix arrives, and then that empty value is what gets sent.
	 */
	private String RegisterAddress = "";
	/**
	 * System broadcast action for incoming SMS, used to build the receiver's filter.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Reads the phone and code extras once per view creation; initData copies them into the fields
	 * on every onStart.
	 */
	private void initHelper() {
		userInputPhone = getActivity().getIntent().getStringExtra(
				"userInputPhone");
		userInputCode = getActivity().getIntent().getStringExtra("userInputCode");
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(
				R.layout.activity_login_info_make_sure_driver, container,
				false);
		initView(rootView);
		// The location client started here runs until onDestroy stops it.
		initBaiduData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
	}

	private void initBaiduData() {
		// 实例化
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix leaves the previous address in place.
				if (location != null) {
					RegisterAddress = location.getAddrStr();
				}
			}

		});
		locationClient.start();
		// A single location request is issued only if the client reports it has started.
		if (locationClient != null && locationClient.isStarted())
			locationClient.requestLocation();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the same page name that onResume started, so the analytics start and end calls stay
		// paired.
		MobclickAgent.onPageEnd("货主注册页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主注册页");
	}

	@Override
	public void onStart() {
		// Runs before super.onStart, so each time the fragment starts, the phone and code fields
		// are overwritten by non-empty intent extras.
		initData();
		super.onStart();
		try {
			readResult = FileHelper.readFile(FileHelper.getSDPATH() + "/"
					+ "CountryTrack"
					+ "/login.txt");
		} catch (Exception e2) {
			readResult = "-1";
		}
		// 默认查看当前手机号
		String PhoneNumber = CommonUtil.getPhoneNumber(appContext);
		if (!CommonUtil.stringIsEmpty(PhoneNumber) && PhoneNumber.length() > 3) {
			// A number longer than 11 characters loses its first three characters; for example, a
			// 14-character value keeps its last 11.
			if (PhoneNumber.length() > 11)
				PhoneNumber = PhoneNumber.substring(3);

			// The device number is only used if it passes the mobile-number check and login.txt
			// does not hold "1".
			if (CommonUtil.isMobileNumber(PhoneNumber)
					&& !readResult.equals("1"))
				phone_login.setText(PhoneNumber);
		}

		// onStart can run many times, so the previous receiver is released first; otherwise each
		// start would leave another receiver registered.
		if (smsBroadcastReceiver != null)
			getActivity().unregisterReceiver(smsBroadcastReceiver);
		smsBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Maximum priority puts this receiver ahead of lower-priority receivers for the SMS
		// broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(smsBroadcastReceiver, intentFilter);
		// Whatever text the receiver passes on replaces the contents of the code field.
		smsBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
					@Override
					public void onReceived(String message) {
						code.setText(message);
					}
				});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the receiver registered in onStart.
		getActivity().unregisterReceiver(smsBroadcastReceiver);
	}

	private void initView(View rootView) {

		publish_driver_next = (Button) rootView.findViewById(R.id.login);
		publish_driver_next.setOnClickListener(this);
		get_code = (Button) rootView.findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
		phone_login = (EditText) rootView.findViewById(R.id.phone_login);
		code = (EditText) rootView.findViewById(R.id.code);
		first_name = (EditText) rootView.findViewById(R.id.first_name);
		sex = (RadioGroup) rootView.findViewById(R.id.sex);
		// Any checked id other than the male button maps to 2; onClick and PostTask also recompute
		// the sex from login_man.
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.login_man) {
					driverSex = 1;
				} else {
					driverSex = 2;
				}

			}

		});
		login_man = (RadioButton) rootView.findViewById(R.id.login_man);
		login_female = (RadioButton) rootView.findViewById(R.id.login_female);
	}

	private void initData() {
		if (!CommonUtil.stringIsEmpty(userInputPhone))
			phone_login.setText(userInputPhone);

		if (!CommonUtil.stringIsEmpty(userInputCode))
			code.setText(userInputCode);

	}

	/**
	 * Cancels any running timer before starting a new one, so repeated taps never leave two timers
	 * updating the button.
	 */
	private void getCodeSecond() {
		secondTotal = 60;
		if (countDownTimer != null)
			countDownTimer.cancel();
		// Runs for 60000 ms with a tick each 1000 ms; every tick disables the button and shows the
		// remaining seconds, and onFinish re-enables it with the original label.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onFinish() {
				get_code.setText(getResources().getString(
						R.string.get_verify_code));
				get_code.setTextColor(getResources().getColor(R.color.red));
				get_code.setEnabled(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				secondTotal--;
				get_code.setEnabled(false);
				get_code.setTextColor(getResources().getColor(R.color.e));
				get_code.setText(secondTotal
						+ getResources().getString(
								R.string.get_verify_code_again));
			}

		};
		countDownTimer.start();

	}

	/**
	 * Stops the countdown early and restores the button at once; PostSendValidTask calls this when
	 * sending fails.
	 */
	private void reInitGeCode() {
		if (countDownTimer != null)
			countDownTimer.cancel();

		get_code.setText(getResources().getString(R.string.get_verify_code));
		get_code.setTextColor(getResources().getColor(R.color.red));
		get_code.setEnabled(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here keeps its callbacks from touching the button after the
		// fragment is gone.
		if (countDownTimer != null)
			countDownTimer.cancel();
		countDownTimer = null;
		
		if (locationClient != null) {
			if (locationClient.isStarted())
				locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Always stores the phone, name, sex, login flag and state, but stores the key, its expiry,
	 * the user id and the real address only when they are non-empty, so earlier stored values
	 * survive empty replies.
	 */
	private void initUserInfo(String PK, String PKOverDate, int state, String userID,String realAddress) {
		appContext
				.setProperty("user_phone", phone_login.getText().toString().trim());
		appContext.setProperty("user_name", first_name.getText().toString().trim());
		appContext.setProperty("user_sex", driverSex + "");
		if (!CommonUtil.stringIsEmpty(PK)) {
			appContext.setProperty("user_pk", PK);
		}
		if (!CommonUtil.stringIsEmpty(PKOverDate)) {
			appContext.setProperty("user_pkoverdate", PKOverDate);
		}
		appContext.setProperty("is_login", "true");
		appContext.setProperty("user_state", state + "");
		if (!CommonUtil.stringIsEmpty(userID)) {
			appContext.setProperty("user_id", userID);
		}
		if (!CommonUtil.stringIsEmpty(realAddress)) {
			appContext.setProperty("user_realAddress", realAddress);
		}
	}

	/**
	 * 建立用户目录,写入本地配置信息
	 * 
	 * @param userPhone
	 */
	private void initUserDir(String userPhone) {
		// Builds CountryTrack/<phone> first, then its config, temp and userIcon subfolders.
		FileHelper.CreateSDDir("CountryTrack/"
				+ userPhone);
		FileHelper
				.CreateSDDir("CountryTrack/"
						+ userPhone
						+ "/config");
		FileHelper
				.CreateSDDir("CountryTrack/"
						+ userPhone
						+ "/temp");
		FileHelper
				.CreateSDDir("CountryTrack/"
						+ userPhone
						+ "/userIcon");
		// 建立配置文件
		// 写入配置描述信息

		try {
			// Creates config.txt and writes a ClientConfig as JSON holding the host URL, the app
			// version code and loginOther 0; any failure is printed and registration carries on.
			FileHelper
					.createSDFile("CountryTrack/"
							+ userPhone
							+ "/config"
							+ "/config.txt");
			ClientConfig clientConfig = new ClientConfig();
			clientConfig.setServerUrl(Constants.ServiceUrl.HOST);
			clientConfig
					.setVersionCode(CommonUtil.getCurrentVersionCode(appContext));
			clientConfig.setLoginOther(0);
			Gson gson = new Gson();
			String contents = gson.toJson(clientConfig);
			FileHelper
					.writeFile(
							contents,
							new File(FileHelper.getSDPATH() + "/"
									+ "CountryTrack/"
											+ userPhone
											+ "/config"
											+ "/config.txt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			// The empty check reads the raw text, while the format check reads the trimmed text.
			if (CommonUtil.stringIsEmpty(phone_login.getText().toString())) {
				ToastUtil.showLong(getActivity(), "请输入手机号码");
			} else if (!CommonUtil.stringIsEmpty(phone_login.getText()
					.toString().trim())
					&& !CommonUtil.isMobileNumber(phone_login.getText()
							.toString().trim())) {
				ToastUtil.showLong(getActivity(), "请输入正确的手机号");
			} else {

				// The network check comes after validation, so when offline neither the request
				// nor the countdown starts.
				if (!appContext.isNetworkConnected()) {
					ToastUtil
							.showLong(appContext, R.string.network_not_connected);
					return;
				}

				// The countdown starts while the request is still in flight; PostSendValidTask
				// resets it if the send fails.
				new PostSendValidTask(
						phone_login.getText().toString().trim()).execute();
				// 开始获取验证码计时
				getCodeSecond();
			}

			break;
		case R.id.login:
			if (CommonUtil.stringIsEmpty(phone_login.getText().toString()
					.trim())) {
				ToastUtil.showLong(getActivity(), "请输入手机号码");
			} else if (!CommonUtil.stringIsEmpty(phone_login.getText()
					.toString().trim())
					&& !CommonUtil.isMobileNumber(phone_login.getText()
							.toString().trim())) {
				ToastUtil.showLong(getActivity(), "请输入正确的手机号");
			} else if (CommonUtil.stringIsEmpty(code.getText().toString())) {
				ToastUtil.showLong(getActivity(), "请输入六位验证码");
			} else if (CommonUtil.stringIsEmpty(first_name.getText().toString())) {
				ToastUtil.showLong(getActivity(), "请输入您的姓名");
			} else {
				// The sex is read from the radio button here rather than taken from the listener's
				// value.
				if (login_man.isChecked()) {
					driverSex = 1;
				} else {
					driverSex = 2;
				}
				// 写入本地配置信息，建立保存临时文件夹等
				if (FileHelper.hasSD()) {
					initUserDir(phone_login.getText().toString().trim());
				}
				if (!appContext.isNetworkConnected()) {
					ToastUtil
							.showLong(appContext, R.string.network_not_connected);
					return;
				}

				new PostTask().execute();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog, then calls customerRegister with the device id, trimmed phone, an
	 * empty string, the code, the name, the current address and the sex; onPostExecute dismisses
	 * the dialog and branches on errorCode.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected Result doInBackground(String... params) {
			Result res = new Result();
			try {
				// errorCode is reset first because the shared field may still hold "200" from an
				// earlier run.
				errorCode = "100";
				if (login_man.isChecked()) {
					driverSex = 1;
				} else {
					driverSex = 2;
				}
				res = AppContext.customerRegister(appContext, CommonUtil
						.getDeviceId(appContext), phone_login.getText()
						.toString().trim(), "", code.getText().toString()
						.trim(), 
						first_name.getText().toString().trim(),
						RegisterAddress,
						driverSex);
			} catch (AppException e) {
				appException = e;
				errorCode = "200";
			}
			return res;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {

						String resultData = result.getResultData();
						if (!CommonUtil.stringIsEmpty(resultData)) {
							Gson gson = new Gson();
							LoginResult loginResult = gson.fromJson(resultData,
									LoginResult.class);
							// Only a parsed LoginResult with success 1 is stored; otherwise error
							// code 103 prompts the user to request a new code, and anything else
							// reports a parse failure.
							if (loginResult != null
									&& loginResult.getSuccess() == 1) {
								initUserInfo(loginResult.getpK(),
										loginResult.getpKOverDate(),
										loginResult.getUserState(),
										loginResult.getUserID(),loginResult.getRealAddress());
								// 根据注册状态跳转
								if (loginResult.getRegister() == 0) {
									// The fragment may have detached while the request ran, and
									// then no screen is opened.
									if (getActivity() == null) {
										return;
									}
									IntentUtil.start_activity(getActivity(),
											AppMainActivity.class);
								} else if (loginResult.getRegister() == 1) {
									// A register flag of 1 continues with PostUpdateUserIdTask;
									// any other value besides 0 stops after the user info is
									// stored.
									new PostUpdateUserIdTask().execute();
								}

							} else if (result.getErrorCode() == 103) {
								ToastUtil.showLong(appContext, result
										.getErrorMessage()
										+ ",请重新获取验证码");
							} else {
								ToastUtil.showLong(appContext, "解析用户数据失败，请稍候再试！");
							}

						} else {
							ToastUtil.showLong(appContext, "与服务器交互数据出现异常，请稍候再试");
						}
					} else if (result.getErrorCode() == 206) {
						ToastUtil.showLong(appContext,
								result.getErrorMessage());
					} else if (result.getErrorCode() == 103) {
						ToastUtil.showLong(appContext, result
								.getErrorMessage()
								+ ",请重新获取验证码");
					} else {
						ToastUtil.showLong(appContext, "系统异常！");
					}
				} else {
					ToastUtil.showLong(appContext, "系统异常！");
				}
			} else if (errorCode.equals("200")) {
				appException.makeToast(appContext);
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Keeps its own status and exception fields, so a code request never changes the errorCode
	 * that PostTask and PostUpdateUserIdTask share.
	 */
	public class PostSendValidTask extends AsyncTask<String, Integer, Result> {
		private String userPhone;
		private String sendErrorCode = "100";
		private AppException sendException;

		public PostSendValidTask(String userPhone) {
			this.userPhone = userPhone;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result res = new Result();
			try {
				res = AppContext.customerSendValidCode(appContext,
						CommonUtil.getDeviceId(appContext), userPhone);
				sendErrorCode = "100";
			} catch (AppException e) {
				sendException = e;
				sendErrorCode = "200";
			}
			return res;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			if (getActivity() == null) {
				return;
			}
			if (sendErrorCode.equals("100")) {
				if (result != null) {
					// A successful send does nothing here, and the countdown keeps running.
					if (!result.isSuccess()) {
						ToastUtil.showLong(getActivity(),
								"请求发送验证码失败，请稍后再试");
						// 需要重置验证码计时
						reInitGeCode();
					}
				} else {
					ToastUtil.showLong(getActivity(), "请求发送验证码失败，请稍后再试");
					// 需要重置验证码计时
					reInitGeCode();
				}
			} else if (sendErrorCode.equals("200")) {
				sendException.makeToast(getActivity());
				// 需要重置验证码计时
				reInitGeCode();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Creates the dialog lazily and reuses it until stopProgressDialog clears it, so the next call
	 * builds a fresh one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 在货主登录成功后发送userId,channelId去更新用户信息
	public class PostUpdateUserIdTask extends AsyncTask<String, Integer, Result> {

		/**
		 * Calls the server only when the stored userId and channelId properties are both
		 * non-empty; otherwise, or on an exception, it sets errorCode to "200" and returns an
		 * empty Result.
		 */
		@Override
		protected Result doInBackground(String... params) {
			Result res = new Result();
			try {
				if (CommonUtil.stringIsEmpty(appContext.getProperty("userId"))
						|| CommonUtil.stringIsEmpty(appContext
								.getProperty("channelId"))) {
					errorCode = "200";
				} else {
					errorCode = "100";
					res = AppContext.customerUpdateUserID(appContext,
							CommonUtil.getDeviceId(appContext), phone_login
									.getText().toString().trim(), appContext
									.getProperty("userId"), appContext
									.getProperty("channelId"), "3");
				}
			} catch (AppException e) {
				errorCode = "200";
			}
			return res;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// Unless the fragment has detached, the certificate screen opens whatever the outcome
			// of the update, since neither errorCode nor the result is checked.
			if (getActivity() == null) {
				return;
			}
			IntentUtil.start_activity(getActivity(),
					PassengerCertificateActivity.class);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

}
