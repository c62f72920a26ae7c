/*
 * Shows two car photos read-only, taking each from a local file when one exists and otherwise from
 * the image host by user ID. onCreateView calls initHelper, initView and then initData in that
 * order, because initData needs both the BitmapUtils instance and the image views. Analytics page
 * timing starts in onResume and ends in onPause.
 */
package com.miralin.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.FileHelper;
import com.miralin.config.Constants;
import com.miralin.widgets.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CarImageViewFragment extends Fragment implements
		View.OnClickListener {

	private AppContext appContext;
	private CustomProgressDialog progressDialog;
	private BitmapUtils bitmapUtils;

	private ImageView publish_upload_car_frist;
	private ImageView publish_upload_car_second;
	private TextView tv_upload_car_frist;
	private TextView tv_upload_second;
	private String errorCode = "";
	private String userPhone;
	private String userID;

	/**
	 * Reads the viewed user's phone and ID from the hosting activity's intent, makes sure the
	 * local userIcon directory exists, and builds a BitmapUtils that caches there. The directory
	 * comes from the stored "user_phone" property, not from the intent's userPhone, so the two can
	 * name different people.
	 */
	private void initHelper() {
		appContext = AppContext.getInstance();
		userPhone = getActivity().getIntent().getStringExtra("userPhone");
		userID = getActivity().getIntent().getStringExtra("userID");
		FileHelper.CreateSDDir("CountryTrack/" + appContext.getProperty("user_phone") + "/userIcon");
		bitmapUtils = new BitmapUtils(appContext, FileHelper.getSDPATH() + "/"
				+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
				+ "/userIcon");

		// The same drawable is shown while loading and after a failure, so a missing photo looks
		// the same as one that is still loading.
		bitmapUtils
				.configDefaultLoadingImage(R.drawable.information_img_failed);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.information_img_failed);
		// RGB_565 stores two bytes per pixel instead of four, which halves the memory used by
		// decoded photos but drops alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
				R.layout.activity_car_image_only_view, container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// 勾子函数，Fragment可见时调用
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车辆照片浏览页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车辆照片浏览页");
	}

	private void initView(View rootView) {
		publish_upload_car_frist = (ImageView) rootView
				.findViewById(R.id.publish_upload_car_frist);
		publish_upload_car_frist.setOnClickListener(this);
		publish_upload_car_second = (ImageView) rootView
				.findViewById(R.id.publish_upload_car_second);
		publish_upload_car_second.setOnClickListener(this);

		tv_upload_car_frist = (TextView) rootView
				.findViewById(R.id.tv_upload_car_frist);

		tv_upload_second = (TextView) rootView
				.findViewById(R.id.tv_upload_second);

	}

	/**
	 * Slot 4 feeds the first view and slot 5 the second. For a userPhone extra X, the local
	 * candidate is <sd>/CountryTrack/<user_phone property>/userIcon/X_4.jpg, and the fallback is
	 * HOST_IMAGE/<userID>/4.jpg.
	 */
	private void initData() {
		// 设置车辆照片
		File firstFile = new File(FileHelper.getSDPATH() + "/"
				+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
				+ "/userIcon" + "/" + userPhone + "_4.jpg");
		if (firstFile.exists()) {
			bitmapUtils
					.display(publish_upload_car_frist, firstFile.getAbsoluteFile().getAbsolutePath());
			// The hint text is hidden only when a local copy exists; when the remote image is used
			// it stays visible.
			tv_upload_car_frist.setVisibility(View.GONE);
		} else {
		// Clearing the BitmapUtils cache before a remote load stops an earlier cached copy of the
		// same URL from being shown in place of the server's current image.
		bitmapUtils.clearCache();
		bitmapUtils.display(publish_upload_car_frist,
				Constants.ServiceUrl.HOST_IMAGE + "/" + userID + "/4.jpg");
		}
		File secondFile = new File(FileHelper.getSDPATH() + "/"
				+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
				+ "/userIcon" + "/" + userPhone + "_5.jpg");
		if (secondFile.exists()) {
			bitmapUtils.display(publish_upload_car_second, secondFile.getAbsoluteFile().getAbsolutePath());
			tv_upload_second.setVisibility(View.GONE);
		} else {
		bitmapUtils.clearCache();
		bitmapUtils.display(publish_upload_car_second,
				Constants.ServiceUrl.HOST_IMAGE + "/" + userID + "/5.jpg");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	

}
