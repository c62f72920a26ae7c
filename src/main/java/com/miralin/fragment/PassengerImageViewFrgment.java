/*
 * Shows whether the user's identity document has been uploaded, and opens the photo screen when
 * the image is tapped. On every onStart, if the network is connected, PostUserTask fetches the
 * user by device id and "user_phone" and parses the result into a User. It shows "已上传" when
 * getShenFenZhengUpload() is 1, otherwise "未上传". Any failure on the way also shows "未上传". Because
 * the fetch repeats on each start, coming back from the photo screen reloads the label.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class PassengerImageViewFrgment extends Fragment implements View.OnClickListener {

	private ImageView publish_upload_linence;// 证件图片
	private AppContext appContext;
	private TextView tv_upload_linence;// 证件上传状态
	private String errorCode;// 错误代码
	private User user;
	/**
	 * Only the exact string "false" allows tapping the image to open the photo screen; any other
	 * intent value makes the screen view-only.
	 */
	private String isOnlyView = "false";

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("货主证件信息页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主证件信息页");
	}

	/* 当请求出错时 */
	private void initFailed() {
		tv_upload_linence.setText("未上传");
	}

	/* 初始化上下文 */
	private void initHelper() {
		appContext = AppContext.getInstance();
		isOnlyView = getActivity().getIntent().getStringExtra("isOnlyView");
		// A missing or empty "isOnlyView" extra falls back to "false", so the image can be tapped
		// by default.
		if (CommonUtil.stringIsEmpty(isOnlyView)) {
			isOnlyView = "false";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.activity_passenger_image_view, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// The fetch runs on each start and not only once, so the label stays current after the
		// user leaves to upload a photo and comes back.
		initData();
		super.onStart();
	}

	private void initView(View rootView) {
		publish_upload_linence = (ImageView) rootView.findViewById(R.id.publish_upload_linence);
		publish_upload_linence.setOnClickListener(this);
		tv_upload_linence = (TextView) rootView.findViewById(R.id.tv_upload_linence);
	}

	private void initData() {
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		} else {
			new PostUserTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_upload_linence:
			if (isOnlyView.equals("false")) {
				// PhotoTakeActivity receives photoType "passenger_linence" and isFromEdit "true"
				// as intent extras through IntentUtil.
				BasicNameValuePair photoType = new BasicNameValuePair("photoType",
						"passenger_linence");
				BasicNameValuePair isFromEdit = new BasicNameValuePair("isFromEdit", "true");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class, photoType,
						isFromEdit);
			}
			break;
		}
	}

	/** 获取用户信息 **/
	public class PostUserTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				response = AppContext.customerGetUser(appContext, CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"));
				// errorCode starts as null but is always set here or in the catch before
				// onPostExecute reads it.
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
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						// The checks are nested: call succeeded, result not null, result
						// successful, data not empty, parsed User not null. Failing any of them
						// calls initFailed, so the label reads "未上传" rather than staying blank.
						if (!CommonUtil.stringIsEmpty(result.getResultData())) {
							user = new Gson().fromJson(result.getResultData(), User.class);
							if (user != null) {
								// Only the value 1 counts as uploaded. For example, 0 or any other
								// number shows "未上传".
								if (user.getShenFenZhengUpload() == 1) {
									tv_upload_linence.setText("已上传");
								} else {
									tv_upload_linence.setText("未上传");
								}
							} else {
								initFailed();
							}
						} else {
							initFailed();
						}
					} else {
						initFailed();
					}
				} else {
					initFailed();
				}
			} else {
				initFailed();
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
}
