/*
 * Shows whether the driver's licence, registration book and two car photos have been uploaded, and
 * lets the user open PhotoTakeActivity to retake any of them unless the screen is view-only. Each
 * time the fragment starts, initData fires PostDriverTask if the network is up. The task fetches
 * the driver record for this device and the stored phone, parses it with Gson, and marks each of
 * the four labels uploaded or not uploaded depending on whether the matching field is non-empty.
 * Any failure along that path sets all four labels to not uploaded through initFailed.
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
import com.miralin.bean.Driver;
import com.miralin.bean.Result;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class DriverCarImageViewFragment extends Fragment implements
		View.OnClickListener {

	private AppContext appContext;
	private CustomProgressDialog progressDialog;
	private Driver driver;

	private ImageView publish_upload_linence;
	private ImageView publish_upload_book;
	private ImageView publish_upload_car_frist;
	private ImageView publish_upload_car_second;
	private TextView tv_upload_linence;
	private TextView tv_upload_book;
	private TextView tv_upload_car_frist;
	private TextView tv_upload_second;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute: "100" means
	 * the request returned without AppException, "200" means it threw.
	 */
	private String errorCode;
	/**
	 * Only the exact string "false" enables the photo clicks; any other value from the intent,
	 * such as "true", makes the screen view-only.
	 */
	private String isOnlyView = "false";

	/**
	 * Shared by every failure branch of onPostExecute, so no label keeps text from an earlier
	 * result.
	 */
	private void initFailed() {
		tv_upload_linence.setText("未上传");
		tv_upload_book.setText("未上传");
		tv_upload_car_frist.setText("未上传");
		tv_upload_second.setText("未上传");
	}

	private void initHelper() {
		appContext = AppContext.getInstance();
		// A missing or empty "isOnlyView" extra falls back to editable, so a launch without the
		// extra allows retaking photos.
		isOnlyView = getActivity().getIntent().getStringExtra("isOnlyView");
		if (CommonUtil.stringIsEmpty(isOnlyView))
			isOnlyView = "false";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车辆照片编辑页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车辆照片编辑页");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.activity_car_image_view,
				container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Loading here rather than in onCreateView queries the server again each time the fragment
	 * becomes visible, for example after returning from PhotoTakeActivity, so a photo just taken
	 * is reflected in the labels.
	 */
	@Override
	public void onStart() {
		initData();
		// 勾子函数，Fragment可见时调用
		super.onStart();
	}

	private void initView(View rootView) {
		publish_upload_linence = (ImageView) rootView
				.findViewById(R.id.publish_upload_linence1);
		publish_upload_linence.setOnClickListener(this);
		publish_upload_book = (ImageView) rootView
				.findViewById(R.id.publish_upload_book);
		publish_upload_book.setOnClickListener(this);
		publish_upload_car_frist = (ImageView) rootView
				.findViewById(R.id.publish_upload_car_frist);
		publish_upload_car_frist.setOnClickListener(this);
		publish_upload_car_second = (ImageView) rootView
				.findViewById(R.id.publish_upload_car_second);
		publish_upload_car_second.setOnClickListener(this);

		tv_upload_linence = (TextView) rootView
				.findViewById(R.id.tv_upload_linence);
		tv_upload_book = (TextView) rootView.findViewById(R.id.tv_upload_book);
		tv_upload_car_frist = (TextView) rootView
				.findViewById(R.id.tv_upload_car_frist);
		tv_upload_second = (TextView) rootView
				.findViewById(R.id.tv_upload_second);

	}

	/**
	 * Without a network nothing is requested, and the labels keep whatever text they already had,
	 * either from the layout or from an earlier result.
	 */
	private void initData() {
		if (appContext.isNetworkConnected()) {
			new PostDriverTask().execute();
		}

	}

	@Override
	public void onClick(View v) {
		// Each case sends photoType naming the slot plus isFromEdit=true.
		// DriverCertificateFragment sends only photoType, so isFromEdit is what sets these
		// launches apart.
		switch (v.getId()) {
		case R.id.publish_upload_car_frist:
			if (isOnlyView.equals("false") == true) {
				BasicNameValuePair car_frist = new BasicNameValuePair(
						"photoType", "car_frist");
				BasicNameValuePair firstother = new BasicNameValuePair(
						"isFromEdit", "true");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
						car_frist, firstother);
			}
			break;
		case R.id.publish_upload_car_second:
			if (isOnlyView.equals("false") == true) {
				BasicNameValuePair car_second = new BasicNameValuePair(
						"photoType", "car_second");
				BasicNameValuePair secondother = new BasicNameValuePair(
						"isFromEdit", "true");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
						car_second, secondother);
			}
			break;
		// This layout uses the id publish_upload_linence1 for the licence image, and it must stay
		// in step with the id looked up in initView.
		case R.id.publish_upload_linence1:
			if (isOnlyView.equals("false") == true) {
				BasicNameValuePair linence = new BasicNameValuePair("photoType",
						"linence");
				BasicNameValuePair linenceother = new BasicNameValuePair(
						"isFromEdit", "true");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
						linence, linenceother);
			}
			break;
		case R.id.publish_upload_book:
			if (isOnlyView.equals("false") == true) {
				BasicNameValuePair book = new BasicNameValuePair("photoType",
						"book");
				BasicNameValuePair bookother = new BasicNameValuePair(
						"isFromEdit", "true");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
						book, bookother);
			}
			break;

		}
	}

	/**
	 * Runs the driver lookup off the UI thread. onPreExecute and onProgressUpdate are empty, so no
	 * progress is shown while it runs.
	 */
	public class PostDriverTask extends AsyncTask<String, Integer, Result> {

		protected void onPreExecute() {
		}

		protected Result doInBackground(String... params) {
			// Starts as an empty Result so a non-null object is returned when AppException is
			// thrown; onPostExecute ignores it anyway because errorCode is then "200".
			Result response = new Result();
			try {
				// Identifies the driver by device ID plus the stored "user_phone" property, not by
				// any intent extra.
				response = AppContext.GetDriver(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"));

				errorCode = "100";
			} catch (AppException e) {

				errorCode = "200";
			}
			return response;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Checks run nested in this order: call succeeded, result non-null, isSuccess, non-empty
		 * resultData, parsed Driver non-null, and failing any one calls initFailed. Each label
		 * then shows 已上传 when its field (JiaZhao, XingShiZheng, CheLiang1, CheLiang2) is
		 * non-empty, and 未上传 otherwise.
		 */
		protected void onPostExecute(Result result) {

			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						if (!CommonUtil.stringIsEmpty(result.getResultData())) {
							String responseJson = result.getResultData();
							Gson gson = new Gson();
							driver = gson.fromJson(responseJson, Driver.class);
							if (driver != null) {
								if (!CommonUtil.stringIsEmpty(driver
										.getJiaZhao()))
									tv_upload_linence.setText("已上传");
								else
									tv_upload_linence.setText("未上传");
								if (!CommonUtil.stringIsEmpty(driver
										.getXingShiZheng()))
									tv_upload_book.setText("已上传");
								else
									tv_upload_book.setText("未上传");
								if (!CommonUtil.stringIsEmpty(driver
										.getCheLiang1()))
									tv_upload_car_frist.setText("已上传");
								else
									tv_upload_car_frist.setText("未上传");
								if (!CommonUtil.stringIsEmpty(driver
										.getCheLiang2()))
									tv_upload_second.setText("已上传");
								else
									tv_upload_second.setText("未上传");

							} else {
								initFailed();
							}
						} else
							initFailed();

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
	}

}
