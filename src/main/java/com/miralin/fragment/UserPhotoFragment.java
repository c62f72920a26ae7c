/*
 * Shows a user's stored photo, identified by user id and type from the launching intent.
 * onCreateView reads the intent and builds a BitmapUtils loader whose disk cache sits under the
 * logged-in phone's folder. onStart then clears any cached copy of the photo URL and loads it into
 * the image view, so each visit fetches a fresh image.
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
import com.miralin.utils.CommonUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心--照片状态页面
 */
public class UserPhotoFragment extends Fragment implements View.OnClickListener {
	private ImageView photo_state_img;
	private TextView photo_state_tv1;
	private ImageView photo_state_carmea;

	private String userPhone;

	private String userID;

	private AppContext appContext;

	private String userType;

	/**
	 * Defaults to "false" when the extra is missing or empty.
	 */
	private String isOnlyView = "false";

	private BitmapUtils bitmapUtils;

	private CustomProgressDialog progressDialog;

	private String errorCode = "";

	/**
	 * Runs from onCreateView, before onStart, so initData finds userType, userID and bitmapUtils
	 * already set.
	 */
	private void initHelper() {
		isOnlyView = getActivity().getIntent().getStringExtra("isOnlyView");
		if (CommonUtil.stringIsEmpty(isOnlyView)) {
			isOnlyView = "false";
		}
		userPhone = getActivity().getIntent().getStringExtra("userPhone");
		userType = getActivity().getIntent().getStringExtra("userType");
		userID = getActivity().getIntent().getStringExtra("userID");
		appContext = AppContext.getInstance();
		initBitMapUtils();
	}

	/**
	 * The cache directory is per logged-in phone, taken from the "user_phone" property, and is
	 * created before BitmapUtils points at it; for phone "138" the path is SD root +
	 * "/CountryTrack/138/userIcon".
	 */
	private void initBitMapUtils() {
		FileHelper.CreateSDDir("CountryTrack" + "/"
				+ appContext.getProperty("user_phone") + "/userIcon");
		bitmapUtils = new BitmapUtils(appContext, FileHelper.getSDPATH() + "/"
				+ "CountryTrack" + "/"
				+ appContext.getProperty("user_phone") + "/userIcon");
		// Separate placeholders are shown while loading and when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
		// 设置加载图片失败的时显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.example_photo);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
		// the cost of transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 设置图片压缩类型
		bitmapUtils.configDefaultCacheExpiry(1); // 设置全局的图片缓存过期时间
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.activity_photo_state,
				container, false);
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
		MobclickAgent.onPageEnd("用户照片编辑页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户照片编辑页");
	}

	/**
	 * Runs on every onStart, so the photo is reloaded each time the page becomes visible.
	 */
	@Override
	public void onStart() {
		initData();
		super.onStart();
	}

	private void initView(View rootView) {
		photo_state_img = (ImageView) rootView
				.findViewById(R.id.photo_state_img);
		photo_state_carmea = (ImageView) rootView
				.findViewById(R.id.photo_state_carmea);
		photo_state_carmea.setOnClickListener(this);
		photo_state_tv1 = (TextView) rootView
				.findViewById(R.id.photo_state_tv1);
		// Set unconditionally here and never changed after the image loads.
		photo_state_tv1.setText("您还未上传头像");
	}

	/**
	 * The URL is HOST_IMAGE + "/" + userID + "/0.jpg", so userID "42" gives HOST_IMAGE +
	 * "/42/0.jpg". Clearing the memory and disk caches first forces a new download, so a newly
	 * uploaded photo replaces a stale cached one. "driver" and "passenger" take the same steps;
	 * any other type loads nothing, leaving the layout's default image.
	 */
	private void initData() {
		if (userType.equals("driver")) {
			bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
					+ userID + "/" + "0.jpg");
			// 清除磁盘缓存
			bitmapUtils.clearDiskCache(Constants.ServiceUrl.HOST_IMAGE + "/"
					+ userID + "/" + "0.jpg");
			// 清除内存缓存
			bitmapUtils.clearMemoryCache(Constants.ServiceUrl.HOST_IMAGE + "/"
					+ userID + "/" + "0.jpg");
			bitmapUtils.display(photo_state_img,
					Constants.ServiceUrl.HOST_IMAGE + "/" + userID + "/"
							+ "0.jpg");
		} else if (userType.equals("passenger")) {
			bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
					+ userID + "/" + "0.jpg");
			// 清除磁盘缓存
			bitmapUtils.clearDiskCache(Constants.ServiceUrl.HOST_IMAGE + "/"
					+ userID + "/" + "0.jpg");
			// 清除内存缓存
			bitmapUtils.clearMemoryCache(Constants.ServiceUrl.HOST_IMAGE + "/"
					+ userID + "/" + "0.jpg");
			bitmapUtils.display(photo_state_img,
					Constants.ServiceUrl.HOST_IMAGE + "/" + userID + "/"
							+ "0.jpg");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 照相功能
		case R.id.photo_state_carmea:
			break;

		default:
			break;
		}

	}

}
