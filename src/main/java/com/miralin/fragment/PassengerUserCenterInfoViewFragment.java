/*
 * Loads a passenger user's profile from the server and fills a read-only info view, using the
 * phone number passed in the launching intent. onCreateView reads the intent and binds views. Each
 * onStart checks connectivity and runs PostTask. PostTask fetches the user in the background and,
 * on the UI thread, parses the JSON into the shared user and userID fields and writes the labels.
 * onClick depends on those fields: it opens UserPhotoActivity only after a load that found an
 * image path.
 */
package com.miralin.fragment;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.ui.UserPhotoActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心--货主用户信息查看页
 */
public class PassengerUserCenterInfoViewFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Taken from the intent's "userPhone" extra; it is the server lookup key and is forwarded to
	 * the photo screen.
	 */
	private String userPhone;

	private AppContext appContext;

	private int secondTotal = 60;

	/**
	 * Written by PostTask on its background thread ("100" once the call returns, "200" after an
	 * AppException) and read in onPostExecute; only "100" lets a result reach the views.
	 */
	private String errorCode = "";
	private EditText user_car_unfinished_number;
	private Button get_code;
	private TextView user_car_unfinished_branch;

	/** 下一步按钮 **/
	private Button publish_driver_next;

	private TextView user_info_audit_status;
	private TextView user_info_unfinished_ttid;
	private TextView user_info_unfinished_phone;
	private TextView user_info_unfinished_name;
	private TextView tv_user_sex;
	private RadioButton sex_male;
	private RadioButton sex_femal;
	private TextView user_info_personal;
	private TextView user_info_carimg;
	private Button user_info_submit;

	/**
	 * Must run before initData, which needs appContext; calling it from onCreateView guarantees
	 * that, because onCreateView precedes onStart.
	 */
	private void initHelper() {
		userPhone = getActivity().getIntent().getStringExtra("userPhone");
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
				R.layout.fragment_passenger_user_info_view, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("货主用户信息查看页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主用户信息查看页");
	}

	/**
	 * initData runs on every onStart, so the profile is fetched again each time the fragment
	 * becomes visible, for example after returning from the photo screen.
	 */
	@Override
	public void onStart() {
		initData();
		super.onStart();
	}

	/**
	 * Only the personal photo and ID card rows get this fragment as their click listener; the
	 * other views are display only.
	 */
	private void initView(View rootView) {

		user_info_audit_status = (TextView) rootView
				.findViewById(R.id.user_info_audit_status);
		user_info_unfinished_ttid = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_ttid);
		user_info_unfinished_phone = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_phone);
		user_info_unfinished_name = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_name);
		tv_user_sex = (TextView) rootView.findViewById(R.id.tv_user_sex);

		user_info_personal = (TextView) rootView
				.findViewById(R.id.user_info_personal);
		// 设置个人照片监听
		user_info_personal.setOnClickListener(this);
		user_info_carimg = (TextView) rootView
				.findViewById(R.id.user_info_carimg);
		// 设置身份证照片监听
		user_info_carimg.setOnClickListener(this);
	}

	/**
	 * When offline it only shows a toast: the labels keep their layout defaults until a later
	 * onStart succeeds.
	 */
	private void initData() {
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		} else {
			new PostTask().execute();
		}
	}

	public class PostTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// Starts as an empty Result so onPostExecute never receives null when customerGetUser
			// throws; errorCode "200" then makes the result ignored.
			Result response = new Result();
			try {
				response = AppContext
						.customerGetUser(appContext, CommonUtil
								.getDeviceId(appContext), userPhone);
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {

			// Each nested check must pass (success code, non-null result, success flag, non-empty
			// data, parsed user); a failure at any level leaves every view unchanged.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess() == true) {
						if (!CommonUtil.stringIsEmpty(result.getResultData())) {
							Gson gson = new Gson();
							// Kept in a field so onClick can later check for an uploaded photo.
							user = gson.fromJson(result.getResultData(),
									User.class);
							if (user != null) {
								if (!CommonUtil.stringIsEmpty(user.getId())) {
									// Only a non-empty id replaces userID, so a blank id keeps the
									// value from an earlier load, or null if none.
									userID = user.getId();
								}
								if (!CommonUtil.stringIsEmpty(user
										.getUserNumber())) {
									user_info_unfinished_ttid.setText(user
											.getUserNumber());
								}
								if (!CommonUtil.stringIsEmpty(user
										.getPhoneNumber())) {
									user_info_unfinished_phone.setText(user
											.getPhoneNumber());
								}
								if (!CommonUtil.stringIsEmpty(user
										.getUserName())) {
									user_info_unfinished_name.setText(user
											.getUserName());
								}
								// An empty name leaves tv_user_sex untouched; gender 1 appends the
								// male honorific and any other value the female one, so name "Li"
								// with gender 1 shows "Li先生".
								if(CommonUtil.stringIsEmpty(user.getUserName())){
								}
								else if(user.getGender()==1){
									tv_user_sex.setText(user.getUserName()+"先生");
								}
								else{
									tv_user_sex.setText(user.getUserName()+"女士");
								}
								if (!CommonUtil.stringIsEmpty(user
										.getImagePath())) {
									user_info_personal.setText("个人照片（已上传）");
									// 设置图标icon
									if(isAdded()){
										Drawable drawable= getResources().getDrawable(R.drawable.arrow_right);
										user_info_personal.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
									}
								} else {
									user_info_personal.setText("个人照片（未上传）");
								}
								  
								// Only the value 1 counts as uploaded; any other value shows the
								// not-uploaded text.
								if (user.getShenFenZhengUpload() == 1) {
									user_info_carimg.setText("个人身份证（已上传）");
								} else {
									user_info_carimg.setText("个人身份证（未上传）");
								}
								// A missing customer info record shows the same status as a failed
								// audit; only valid == 1 shows approved.
								if (user.getCustomerInfo() != null) {
									if (user.getCustomerInfo().getValid() == 1) {
										// 审核状态
										user_info_audit_status.setText("审核通过");
									} else {
										// 审核状态
										user_info_audit_status.setText("审核未通过");
									}
								} else {
									// 审核状态
									user_info_audit_status.setText("审核未通过");
								}
							}
						}
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Null until the first successful load, so a tap on the photo row before then shows the toast
	 * instead of opening the photo screen.
	 */
	private User user;

	private String userID;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人信息
		case R.id.user_info_personal:
			// Passes the phone, the fixed type "passenger" and userID as extras under the keys
			// that UserPhotoFragment reads from its intent.
			if (user != null && !CommonUtil.stringIsEmpty(user.getImagePath())) {
				BasicNameValuePair phonepair = new BasicNameValuePair(
						"userPhone", userPhone);
				BasicNameValuePair typepair = new BasicNameValuePair(
						"userType", "passenger");
				BasicNameValuePair userIDPair = new BasicNameValuePair(
						"userID", userID);
				IntentUtil.start_activity(getActivity(),
						UserPhotoActivity.class, phonepair, typepair,
						userIDPair);
			} else {
				ToastUtil.showLong(getActivity(), "个人照片还未上传，不能查看");
			}
			break;
		default:
			break;
		}
	}

}
