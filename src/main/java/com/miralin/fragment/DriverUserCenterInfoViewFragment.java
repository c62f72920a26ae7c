/*
 * Shows a driver's profile read-only, loading it from the network for the phone number passed in
 * the hosting activity's intent. On view creation it reads the intent extras, binds the views,
 * and, if online, starts two independent async tasks: one loads the user record (number, phone,
 * name, greeting, photo and vehicle-photo status, audit state), the other loads the driver record
 * (vehicle model and plate). Both tasks write the shared fields user, driver and userID, which the
 * click handler reads to decide whether to open the personal or vehicle photo screens or show a
 * toast.
 */
package com.miralin.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Driver;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.ui.CarImageViewActivity;
import com.miralin.ui.UserPhotoActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * 车主信息浏览页面
 * 
 */
public class DriverUserCenterInfoViewFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Set in initHelper; used for the network check and as the context for both requests.
	 */
	private AppContext appContext;
	private TextView user_info_audit_status, user_info_unfinished_ttid,
			user_info_unfinished_phone, user_info_unfinished_name,
			user_car_unfinished_branch, user_car_unfinished_number;
	/**
	 * user, driver and userID stay null until a load succeeds, so taps before then only show a
	 * toast.
	 */
	private User user;
	private Driver driver;
	private String userID;
	private RadioButton sex_male, sex_femal;
	private TextView tv_user_sex, user_info_personal, user_info_carimg;
	// 失败码
	private String errorCode = "100";
	// 品牌和系列
	private String carBland = "", carSeries = "";
	// 颜色名称
	private String carColor = "";
	// 只做浏览，默认为false
	private String isOnlyView = "false", userPhone = "";

	/**
	 * 初始化工作
	 */
	private void initHelper() {
		appContext = AppContext.getInstance();
		// Extras come from the hosting activity's intent, not from fragment arguments.
		isOnlyView = getActivity().getIntent().getStringExtra("isOnlyView");
		userPhone = getActivity().getIntent().getStringExtra("userPhone");
		// A missing or empty flag falls back to "false".
		if (CommonUtil.stringIsEmpty(isOnlyView)) {
			isOnlyView = "false";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initData, because both tasks send userPhone and use appContext.
		initHelper();
		View rootView = inflater.inflate(
				R.layout.fragment_driver_user_info_view, container, false);
		initView(rootView);
		// Runs after initView because the task callbacks write straight into the bound views.
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计----onPause
		MobclickAgent.onPageEnd("车主用户信息浏览页");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计----onResume
		MobclickAgent.onPageStart("车主用户信息浏览页");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 初始化控制器
	 * 
	 * @param rootView
	 */
	private void initView(View rootView) {
		user_info_audit_status = (TextView) rootView
				.findViewById(R.id.user_info_audit_status);
		user_info_unfinished_ttid = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_ttid);
		user_info_unfinished_phone = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_phone);
		user_car_unfinished_branch = (TextView) rootView
				.findViewById(R.id.user_car_unfinished_branch);
		user_info_unfinished_name = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_name);
		user_car_unfinished_number = (TextView) rootView
				.findViewById(R.id.user_car_unfinished_number);

		tv_user_sex = (TextView) rootView.findViewById(R.id.tv_user_sex);

		user_info_personal = (TextView) rootView
				.findViewById(R.id.user_info_personal);
		// Only the personal-photo and vehicle-photo rows are clickable, and both are handled in
		// onClick.
		user_info_personal.setOnClickListener(this);

		user_info_carimg = (TextView) rootView
				.findViewById(R.id.user_info_carimg);
		user_info_carimg.setOnClickListener(this);
	}

	/**
	 * 初始化数据，联网获取数据
	 */
	private void initData() {
		// When offline, only a toast is shown with no retry, and the views keep their layout
		// defaults.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		} else {
			// The two requests run separately, and nothing fixes which one finishes first.
			new PostTask().execute();
			new PostDriverTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人照片
		case R.id.user_info_personal:
			// For example, once a user with a non-empty image path is loaded, UserPhotoActivity
			// opens with the userPhone, userType "driver" and userID extras.
			if (user != null && !CommonUtil.stringIsEmpty(user.getImagePath())) {
				BasicNameValuePair phonepair = new BasicNameValuePair(
						"userPhone", userPhone);
				BasicNameValuePair typepair = new BasicNameValuePair(
						"userType", "driver");
				BasicNameValuePair userIDPair = new BasicNameValuePair(
						"userID", userID);
				IntentUtil.start_activity(getActivity(),
						UserPhotoActivity.class, phonepair, typepair,
						userIDPair);
			} else {
				ToastUtil.showLong(getActivity(), "个人照片还上传，不能查看");
			}
			break;
		// 车辆照片
		case R.id.user_info_carimg:
			// Both vehicle image fields must be non-empty; if either is missing, a toast is shown
			// instead.
			if (driver != null
					&& !CommonUtil.stringIsEmpty(driver.getCheLiang1())
					&& !CommonUtil.stringIsEmpty(driver.getCheLiang2())) {
				BasicNameValuePair carpair = new BasicNameValuePair(
						"userPhone", userPhone);
				BasicNameValuePair userIDPair = new BasicNameValuePair(
						"userID", userID);
				IntentUtil.start_activity(getActivity(),
						CarImageViewActivity.class, carpair, userIDPair);
			} else {
				ToastUtil.showLong(getActivity(), "车辆照片还未上传，不能查看");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 400 is handled; brand, series and colour are stored, but only the brand
		// is shown, in the same view PostDriverTask fills with the vehicle model.
		if (resultCode == 400) {
			carBland = data.getStringExtra("carBland");
			carSeries = data.getStringExtra("carSeries");
			carColor = data.getStringExtra("carColor");
			user_car_unfinished_branch.setText(carBland);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取车主信息的异步加载类
	 * 
	 * 
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {
		/**
		 * This task's own status, which shadows the fragment's field: "100" means the call
		 * returned, "200" means it threw AppException; set in the background and read in
		 * onPostExecute.
		 */
		private String errorCode = "100";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// If the call throws, this empty Result is returned, and onPostExecute skips it
			// because errorCode is "200".
			Result response = new Result();
			try {
				response = AppContext.GetUser(appContext,
						CommonUtil.getDeviceId(appContext), userPhone);
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// Once the fragment is detached there is no activity, so it returns before touching
			// resources or views.
			if (getActivity() == null) {
				return;
			}
			// Any failed check below leaves the views unchanged.
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					if (!CommonUtil.stringIsEmpty(result.getResultData())) {
						// The result data is parsed as JSON into a User, which is kept in the
						// shared field for onClick.
						user = new Gson().fromJson(result.getResultData(),
								User.class);
						if (user != null) {
							// userID is only replaced by a non-empty id, so a blank id keeps the
							// previous value.
							if(!CommonUtil.stringIsEmpty(user.getId())){
								userID = user.getId();
							}
							// 物流编号
							if (!CommonUtil
									.stringIsEmpty(user.getUserNumber())) {
								user_info_unfinished_ttid.setText(user
										.getUserNumber());
							}
							// 手机号码
							if (!CommonUtil.stringIsEmpty(user.getPhoneNumber())) {
								user_info_unfinished_phone.setText(user
										.getPhoneNumber());
							}
							// 姓名
							if (!CommonUtil.stringIsEmpty(user.getUserName())) {
								user_info_unfinished_name.setText(user.getUserName());
							}
							// 性别
							if (CommonUtil.stringIsEmpty(user.getUserName())) {
							} else if (user.getGender() == 1) {
								tv_user_sex.setText(new StringBuilder(String.valueOf(user
										.getUserName())).append("先生").toString());
							} else {
								tv_user_sex.setText(new StringBuilder(String.valueOf(user
										.getUserName())).append("女士").toString());
							}
							// 设置个人照片相关的数据
							if (!CommonUtil.stringIsEmpty(user.getImagePath())) {
								// The right-hand arrow appears only when a photo exists, marking
								// the row as one that opens a viewer.
								user_info_personal
										.setCompoundDrawablesWithIntrinsicBounds(
												null,
												null,
												getResources()
														.getDrawable(
																R.drawable.arrow_right),
												null);
								user_info_personal.setText("个人照片（已上传）");
							} else {
								user_info_personal.setText("个人照片（未上传）");
							}
							// 设置车辆照片
							driver = user.getDiverInfo();
							if (driver != null) {
								if (!CommonUtil
										.stringIsEmpty(driver.getCheLiang1())
										&& !CommonUtil.stringIsEmpty(driver
												.getCheLiang2())) {
									user_info_carimg.setText("车辆照片（已上传）");
									user_info_carimg.setCompoundDrawablesWithIntrinsicBounds(null,
											null, getResources().getDrawable(
													R.drawable.arrow_right),
											null);
								} else {
									user_info_carimg.setText("车辆照片（未上传）");
								}
							} else {
								user_info_carimg.setText("车辆照片（未上传）");
							}
							// 审核状态
							if (user.getDiverInfo() != null) {
								// Only valid == 1 counts as approved; any other value, or no
								// driver info, shows not approved.
								if (user.getDiverInfo().getValid() == 1) {
									user_info_audit_status.setText("审核通过");
								} else {
									user_info_audit_status.setText("审核未通过");
								}
							} else {
								user_info_audit_status.setText("审核未通过");
							}
						}
					}
				}
			}

		}
	}

	/**
	 * 获取车辆信息的异步加载类
	 * 
	 * 
	 */
	public class PostDriverTask extends AsyncTask<String, Integer, Result> {
		/**
		 * Separate from PostTask's status; it follows the same "100"/"200" meaning.
		 */
		private String errorCode = "100";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// An empty default is returned when the call throws, and errorCode "200" then skips
			// the update.
			Result response = new Result();
			try {
				response = AppContext.GetDriver(appContext,
						CommonUtil.getDeviceId(appContext), userPhone);
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// Any failed check in this chain leaves the vehicle views unchanged.
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					if (!CommonUtil.stringIsEmpty(result.getResultData())) {
						// Replaces the driver object set by PostTask if this task completes later.
						driver = new Gson().fromJson(result.getResultData(),
								Driver.class);
						if (driver != null) {
							// The vehicle model goes into the brand view; onActivityResult with
							// code 400 may later overwrite it with the chosen brand.
							if (!CommonUtil.stringIsEmpty(driver.getCheXing())) {
								user_car_unfinished_branch.setText(driver
										.getCheXing());
							}
							if (!CommonUtil.stringIsEmpty(driver.getChePai())) {
								user_car_unfinished_number.setText(driver
										.getChePai());
							}
						}
					}
				}
			}
		}
	}
}
