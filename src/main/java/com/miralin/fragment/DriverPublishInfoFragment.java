/*
 * Drives a driver sign-up screen that collects a phone number, an SMS verification code, a name
 * and a sex, then registers the driver in the background. Requesting a code starts a 60-second
 * countdown on the code button. An SMS receiver registered in onStart fills the code field, and a
 * location client started in onCreateView supplies the registration address. On submit the inputs
 * are validated and per-phone folders are created on the SD card, then the screen either opens the
 * publish screen directly for a logged-in user or runs PostTask. A successful PostTask stores the
 * login properties and goes to the main screen, or runs PostUpdateUserIdTask, which opens the
 * publish screen. The three tasks share errorCode and appException, written in doInBackground and
 * read in onPostExecute.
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
import com.miralin.bean.Driver;
import com.miralin.bean.DriverLine;
import com.miralin.bean.LoginResult;
import com.miralin.config.Constants;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.PublishActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 用户登陆注册页面
 * 
 * 
 */
public class DriverPublishInfoFragment extends Fragment implements View.OnClickListener {
	private EditText phone_login, code, first_name;
	private com.miralin.app.AppContext appContext;
	private Button publish_driver_next, get_code;
	private RadioButton login_man, login_female;
	private RadioGroup sex;
	/**
	 * Set to 1 when the male button is checked and 2 otherwise; it is recomputed on submit and
	 * again in PostTask, so the stored sex follows the radio buttons even if the change listener
	 * never fired.
	 */
	private int driverSex;
	private Driver driver;
	private com.miralin.app.AppException appException;
	/**
	 * Kept so that a new code request, a failed send or teardown can cancel a running countdown
	 * before it touches the button again.
	 */
	private CountDownTimer countDownTimer;// 验证码获取策略
	/**
	 * The displayed seconds come from this counter, decremented once per tick, rather than from
	 * millisUntilFinished.
	 */
	private int secondTotal = 60;// 获取验证码总时间
	/**
	 * "100" means the last background call returned without an AppException; "200" means it threw,
	 * or for the user id update that its preconditions were missing.
	 */
	private String errorCode = "100";// 错误码
	private LocationClient locationClient; // 定位SDK的核心类
	/**
	 * Stays empty until the location listener delivers an address; registration sends whatever
	 * value it holds when PostTask runs.
	 */
	private String RegisterAddress = "";
	private CustomProgressDialog progressDialog;
	/**
	 * Holds the content of login.txt, or "-1" when reading fails; only the value "1" stops the
	 * device's own number from being filled into the phone field.
	 */
	private String readResult = "0"; // 调用登陆界面处理登陆时，信息读取的状态
	private DriverLine driverLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initHelper runs before inflation so the intent extras and appContext are ready for
		// initData in onStart; location starts here so an address can arrive before the user
		// submits.
		initHelper();
		View view = inflater.inflate(
				R.layout.activity_login_info_make_sure_driver, container,
				false);
		initView(view);
		initBaiduData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主注册页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主注册页");
	}

	@Override
	public void onStart() {
		// Restores phone and code passed by the launching activity on every start; the
		// device-number lookup below may then overwrite the phone field.
		initData();
		super.onStart();
		// 先读取登陆手机号是否曾被保存的状态
		try {
			readResult = FileHelper.readFile(FileHelper.getSDPATH() + "/" + "CountryTrack"
					+ "/login.txt");
		} catch (Exception e) {
			readResult = "-1";
		}
		// 获取用户手机号信息
		String userName = CommonUtil.getPhoneNumber(appContext);
		// Numbers longer than 11 characters lose their first 3, e.g. a 14-character value keeps
		// its last 11 characters before the mobile-number check.
		if (!CommonUtil.stringIsEmpty(userName) && userName.length() > 3) {
			if (userName.length() > 11) {// 去掉号码前的国家区号
				userName = userName.substring(3);
			}
			// The field is filled only when the trimmed number passes the mobile check and the
			// saved flag is not "1".
			if (CommonUtil.isMobileNumber(userName) && !readResult.equals("1")) {
				phone_login.setText(userName);
			}
		}
		// A new receiver is created and registered on every start, replacing the previous one,
		// and unregistered in onDestroyView. Received text is written straight into the code field.
		if (smsBroadcastReceiver != null) {
			getActivity().unregisterReceiver(smsBroadcastReceiver);
		}
		smsBroadcastReceiver = new SMSBroadcastReceiver();
		// 设置接收广播的类型
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// 设置广播的优先级
		intentFilter.setPriority(Integer.MAX_VALUE);
		// 动态注册广播 (广播的匹配值为action)
		getActivity().registerReceiver(smsBroadcastReceiver, intentFilter);
		// 实现OnReceivedMessageListener接口，并重写其方法
		smsBroadcastReceiver
				.setOnReceivedMessageListener(new com.miralin.app.SMSBroadcastReceiver.MessageListener() {
					@Override
					public void onReceived(String message) {
						// 将接收到的验证码显示到输入验证码文本框中
						code.setText(message);
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 注销广播
		getActivity().unregisterReceiver(smsBroadcastReceiver);
		smsBroadcastReceiver = null;
	}

	/**
	 * 初始化组件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		publish_driver_next = (Button) view.findViewById(R.id.login);
		publish_driver_next.setOnClickListener(this);
		get_code = (Button) view.findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
		phone_login = (EditText) view.findViewById(R.id.phone_login);
		code = (EditText) view.findViewById(R.id.code);
		first_name = (EditText) view.findViewById(R.id.first_name);
		sex = (RadioGroup) view.findViewById(R.id.sex);
		// Any checked id other than the male button counts as 2.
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
		login_man = (RadioButton) view.findViewById(R.id.login_man);
		login_female = (RadioButton) view.findViewById(R.id.login_female);
	}

	// 设置操作的监听方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Checks run in order (empty phone, malformed phone, empty code, empty name); the
			// first failure shows a toast and nothing is submitted.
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
			} else if (CommonUtil.stringIsEmpty(first_name.getText()
					.toString())) {
				ToastUtil.showLong(getActivity(), "请输入您的姓名");
			} else {
				if (login_man.isChecked()) {
					driverSex = 1;
				} else {
					driverSex = 2;
				}
				// Folders and config are written before the login check, so an already logged-in
				// user also gets config.txt rewritten for the typed phone.
				if (FileHelper.hasSD()) {
					initUserDir(phone_login.getText().toString().trim());
				}
				// A stored is_login of "true" skips registration and opens the publish screen;
				// otherwise a network connection is required before PostTask runs.
				if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
						&& appContext.getProperty("is_login").equals("true")) {
					IntentUtil.start_activity(getActivity(), PublishActivity.class);
				} else {
					if (!appContext.isNetworkConnected()) {
						ToastUtil.showLong(appContext, R.string.network_not_connected);
						return;
					}
					new PostTask().execute();
				}
			}
			break;
		case R.id.get_code:
			if (CommonUtil.stringIsEmpty(phone_login.getText().toString()
					.trim())) {// 判断号码是否为空
				ToastUtil.showLong(getActivity(), "请输入手机号码");
			} else if (!CommonUtil.stringIsEmpty(phone_login.getText()
					.toString().trim())
					&& !CommonUtil.isMobileNumber(phone_login.getText()
							.toString().trim())) {// 判断号码格式是否为手机号
				ToastUtil.showLong(getActivity(), "请输入正确的手机号");
			} else {
				if (!appContext.isNetworkConnected()) {
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				} else {
					// The countdown starts at once without waiting for the server;
					// PostSendValidTask calls reInitGeCode to re-enable the button if sending
					// fails.
					getCode();
					getCodeSecond();
				}
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		new PostSendValidTask(phone_login.getText().toString().trim())
				.execute();
	}

	private void getCodeSecond() {
		secondTotal = 60;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Counts down 60000 ms in 1000 ms steps; with secondTotal starting at 60, the tick at
		// start shows 59 followed by the resend label, and onFinish restores the red request label
		// and enables the button.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onFinish() {
				get_code.setText(getResources()
						.getString(R.string.get_verify_code));
				get_code.setTextColor(getResources().getColor(R.color.red));
				get_code.setEnabled(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				secondTotal = secondTotal - 1;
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
	 * 重置验证码获取按钮属性
	 */
	private void reInitGeCode() {
		// Cancelling first stops later ticks from disabling the button again after it is reset
		// here.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		get_code.setText(getResources().getString(R.string.get_verify_code));
		get_code.setTextColor(getResources().getColor(R.color.red));
		get_code.setEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps its callbacks from calling getResources on a destroyed
		// fragment; the location client is stopped only if it is running.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
		if (locationClient != null) {
			// 退出时销毁定位
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
			locationClient = null;
		}
	}

	private void initBaiduData() {
		// 声明LocationClient类
		locationClient = new LocationClient(getActivity());
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		// 注册监听函数
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// RegisterAddress keeps its previous value when a null location is delivered.
				if (location != null) {
					RegisterAddress = location.getAddrStr();
				}
			}
		});
		locationClient.start();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		}
	}

	/**
	 * 初始化用户文件结构
	 */
	private void initUserDir(String userPhone) {
		// Creates CountryTrack/<phone> with config, temp and userIcon subfolders, then writes a
		// JSON ClientConfig holding the server URL, current version code and loginOther 0 into
		// config/config.txt; exceptions are only printed, so registration still proceeds.
		FileHelper.CreateSDDir("CountryTrack/" + userPhone);
		FileHelper.CreateSDDir("CountryTrack/" + userPhone + "/config");
		FileHelper.CreateSDDir("CountryTrack/" + userPhone + "/temp");
		FileHelper.CreateSDDir("CountryTrack/" + userPhone + "/userIcon");
		try {
			FileHelper.createSDFile("CountryTrack/" + userPhone
					+ "/config/config.txt");
			// 添加配置信息
			ClientConfig clientConfig = new ClientConfig();
			clientConfig.setServerUrl(Constants.ServiceUrl.HOST);
			clientConfig.setVersionCode(CommonUtil.getCurrentVersionCode(appContext));
			clientConfig.setLoginOther(0);
			FileHelper.writeFile(
					new Gson().toJson(clientConfig),
					new File(FileHelper.getSDPATH() + "/" + "CountryTrack"
							+ "/" + userPhone + "/config/config.txt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户注册
	 * 
	 */
	public class PostTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected com.miralin.bean.Result doInBackground(String... params) {
			// Starts from an empty Result so an exception path still returns a non-null object;
			// errorCode "200" then routes onPostExecute to the exception toast instead.
			com.miralin.bean.Result res = new com.miralin.bean.Result();
			try {
				// Reset before the call so a "200" left by an earlier task does not misroute this
				// result.
				errorCode = "100";
				if (login_man.isChecked()) {
					driverSex = 1;
				} else {
					driverSex = 2;
				}
				res = AppContext.driverRegister(appContext,
						CommonUtil.getDeviceId(appContext), phone_login.getText()
								.toString().trim(), "", code.getText()
								.toString().trim(), first_name.getText()
								.toString().trim(), RegisterAddress, driverSex);
			} catch (AppException e) {
				appException = e;
				errorCode = "200";
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(com.miralin.bean.Result result) {
			stopProgressDialog();
			// On success with non-empty data, getSuccess() of 1 stores the login properties, then
			// getRegister() 0 opens the main activity and 1 starts PostUpdateUserIdTask; other
			// values do nothing further. Error code 103 appends a prompt to request a new code,
			// and other codes show the server message as-is.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						// 解析用户数据
						String stringData = result.getResultData();
						if (!CommonUtil.stringIsEmpty(stringData)) {
							LoginResult loginResult = new Gson()
									.fromJson(
											stringData,
											LoginResult.class);
							if (loginResult != null
									&& loginResult.getSuccess() == 1) {
								// 将公钥、时间、及状态继续保存
								initUserInfo(loginResult.getpK(),
										loginResult.getpKOverDate(),
										loginResult.getUserState(),
										loginResult.getUserID(),
										loginResult.getRealAddress());
								// 跳转到首页
								if (loginResult.getRegister() == 0) {
									if (getActivity() == null) {
										return;
									}
									IntentUtil
											.start_activity(
													getActivity(),
													AppMainActivity.class);
								} else {
									if (loginResult.getRegister() == 1) {
										new PostUpdateUserIdTask().execute();
									}
								}
							} else {
								if (result.getErrorCode() == 103) {
									ToastUtil.showLong(
											appContext,
											result.getErrorMessage()
													+ ",请重新获取验证码");
								} else {
									ToastUtil.showLong(
											appContext,
											"解析用户数据失败，请稍候再试！");
								}
							}
						} else {
							ToastUtil.showLong(appContext,
									"与服务器交互数据出现异常，请稍候再试");
						}
					} else {
						if (result.getErrorCode() == 206) {
							ToastUtil.showLong(
									appContext,
									result.getErrorMessage());
						} else {
							if (result.getErrorCode() == 103) {
								ToastUtil.showLong(
										appContext,
										result.getErrorMessage()
												+ ",请重新获取验证码");
							} else {
								ToastUtil.showLong(appContext,
										result.getErrorMessage());
							}
						}
					}
				} else {
					ToastUtil.showLong(appContext, "系统异常！");
				}
			} else if (errorCode.equals("200")) {
				appException.makeToast(appContext);
			}
		}
	}

	/**
	 * 内部类-发送验证码到用户手机
	 * 
	 */
	public class PostSendValidTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {
		private String userPhone;

		public PostSendValidTask(String userPhone) {
			this.userPhone = userPhone;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected com.miralin.bean.Result doInBackground(String... params) {
			com.miralin.bean.Result res = new com.miralin.bean.Result();
			try {
				res = AppContext.SendValidCode(appContext,
						CommonUtil.getDeviceId(appContext), userPhone);
				// errorCode is set only after SendValidCode returns, so an exception leaves it at
				// "200".
				errorCode = "100";
			} catch (AppException e) {
				appException = e;
				errorCode = "200";
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(com.miralin.bean.Result result) {
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				if (result != null) {
					// A successful send shows nothing and lets the countdown keep running.
					if (!result.isSuccess()) {
						ToastUtil.showLong(getActivity(),
								"请求发送验证码失败，请稍后再试");
						reInitGeCode();
					}
				} else {
					ToastUtil.showLong(getActivity(),
							"请求发送验证码失败，请稍后再试");
					reInitGeCode();
				}
			} else if (errorCode.equals("200")) {
				appException.makeToast(getActivity());
				reInitGeCode();
			}
		}
	}

	/**
	 * Phone, name, sex, state and is_login are always written; key, key expiry, user id and
	 * address are written only when non-empty, so earlier stored values survive empty ones, and
	 * is_login "true" makes later submits skip registration.
	 */
	private void initUserInfo(String PK, String PKOverDate, int userState,
			String userID, String realAddress) {
		appContext.setProperty(
				"user_phone",
				phone_login.getText().toString().trim());
		appContext.setProperty(
				"user_name", first_name
						.getText().toString().trim());
		appContext.setProperty(
				"user_sex",
				driverSex + "");
		if (!CommonUtil.stringIsEmpty(PK)) {// 设置公钥
			appContext.setProperty(
					"user_pk", PK);
		}
		if (!CommonUtil.stringIsEmpty(PKOverDate)) {// 设置公钥过期时间
			appContext.setProperty(
					"user_pkoverdate",
					PKOverDate);
		}
		appContext.setProperty(
				"is_login", "true");
		appContext.setProperty(
				"user_state",
				userState + "");
		if (!CommonUtil.stringIsEmpty(userID)) {
			appContext.setProperty(
					"user_id", userID);
		}
		if (!CommonUtil.stringIsEmpty(realAddress)) {
			appContext.setProperty(
					"user_realAddress",
					realAddress);
		}
	}

	private void initData() {
		// Values come from the launching intent's extras read in initHelper.
		if (!CommonUtil.stringIsEmpty(userInputPhone)) {
			phone_login.setText(userInputPhone);
		}
		if (!CommonUtil.stringIsEmpty(userInputCode)) {
			code.setText(userInputCode);
		}
	}

	/**
	 * 初始化帮助类
	 */
	private void initHelper() {
		// Read again each time the view is created, so the extras of the current launching intent
		// always win.
		userInputPhone = getActivity().getIntent().getStringExtra("userInputPhone");
		userInputCode = getActivity().getIntent().getStringExtra("userInputCode");
		driver = new Driver();
		driverLine = new DriverLine();
		appContext = AppContext.getInstance();
	}

	/**
	 * 更新UserID
	 * 
	 */
	public class PostUpdateUserIdTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected com.miralin.bean.Result doInBackground(String... params) {
			com.miralin.bean.Result res = new com.miralin.bean.Result();
			try {
				// Calls the server only when both userId and channelId properties are non-empty;
				// otherwise errorCode becomes "200" and no request is made.
				if (!CommonUtil.stringIsEmpty(appContext
						.getProperty("userId"))
						&& !CommonUtil.stringIsEmpty(appContext
								.getProperty("channelId"))) {
					errorCode = "100";
					res = AppContext
							.UpdateUserID(
									appContext,
									CommonUtil.getDeviceId(appContext),
									phone_login.getText().toString().trim(),
									appContext.getProperty("userId"),
									appContext.getProperty("channelId"), "3");
				} else {
					errorCode = "200";
				}
			} catch (AppException e) {
				errorCode = "200";
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(com.miralin.bean.Result result) {
			// The result and errorCode are ignored, so the publish screen opens whether or not the
			// update succeeded.
			if (getActivity() == null) {
				return;
			}
			IntentUtil.start_activity(getActivity(),
					PublishActivity.class);
		}
	}

	private void startProgressDialog() {
		// The dialog is created lazily and discarded in stopProgressDialog, so each PostTask run
		// gets a fresh dialog.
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

	private String userInputPhone;
	private String userInputCode;
	// 短信广播
	private SMSBroadcastReceiver smsBroadcastReceiver;
	// 自动填充验证码广播类型
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
}
