/*
 * Shows the passenger user center: the profile picture, an app version label, and rows that each
 * open another screen. onCreate picks where BitmapUtils caches images from the stored user_phone
 * property, and initView binds the click handlers and fills the version label. onStart then
 * reloads the picture every time the screen becomes visible. It prefers a local 0.jpg under the
 * phone-specific userIcon directory and otherwise uses the server image addressed by user_id. A
 * private method switches the stored run environment between test and real and rebuilds the server
 * URLs.
 */
package com.miralin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.app.FileHelper;
import com.miralin.config.Constants;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

public class PassengerUserCenterActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView user_center_no;
	private ImageView user_center_icon;
	private ImageView user_center_img;
	private LinearLayout user_center_info;
	private LinearLayout user_center_order;
	private LinearLayout user_center_more;
	private LinearLayout user_center_suggest;
	private LinearLayout user_center_top;
	private AppContext appContext;
	private AppException appException;
	private Intent currentIntent;
	private BitmapUtils bitmapUtils;
	
	private CustomProgressDialog progressDialog;
	private TextView user_center_name;
	private String userTel = "";
	private String userCode = "";
	private String errorCode = "100";
	private String fromActivityClass = "AppMainActivity";
	private int secondTotal = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_user_center);
		currentIntent = getIntent();
		appContext = AppContext.getInstance();
		appContext.addActivity(this);
		// With a stored phone number, images are cached in a per-phone userIcon directory on
		// external storage, the same directory initData checks for 0.jpg. Without one, BitmapUtils
		// uses its default cache location.
		if(!CommonUtil.stringIsEmpty(appContext.getProperty("user_phone"))){
			FileHelper.CreateSDDir("CountryTrack" + "/" +  appContext.getProperty("user_phone") + "/" + "userIcon");
			bitmapUtils = new BitmapUtils(appContext, 
				FileHelper.getSDPATH() + "/" + "CountryTrack" + "/" +  appContext.getProperty("user_phone") + "/" + "userIcon");
		}else{
			bitmapUtils = new BitmapUtils(appContext);
		}
		// The same placeholder is used while loading and on failure, so a missing picture looks
		// like one that is still loading.
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_center_need_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_center_need_photo);
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves bitmap
		// memory for the picture.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultCacheExpiry(1);
		// bitmapUtils must already be configured here, because onStart, which runs after onCreate,
		// calls initData and uses it.
		initView(savedInstanceState);
		// Only a warning: creation goes on, and the remote picture falls back to the failure
		// placeholder.
		if(!appContext.isNetworkConnected()){
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This page name must match the one given to onPageEnd in onPause, so the analytics page
		// visit is paired.
		MobclickAgent.onPageStart("货主用户中心页");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back consumes the key, so the framework's default back handling does
		// not also run after defaultFinish.
		boolean processed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			defaultFinish();
			break;
		default:
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("货主用户中心页");
	}

	private void initView(Bundle savedInstanceState) {
		user_center_no = (ImageView) findViewById(R.id.user_center_no);
		user_center_no.setOnClickListener(this);
		user_center_icon = (ImageView) findViewById(R.id.user_center_icon);
		user_center_icon.setOnClickListener(this);
		user_center_img = (ImageView) findViewById(R.id.user_center_img);
		user_center_img.setOnClickListener(this);
		user_center_info = (LinearLayout) findViewById(R.id.user_center_info);
		user_center_info.setOnClickListener(this);
		user_center_order = (LinearLayout) findViewById(R.id.user_center_order);
		user_center_order.setOnClickListener(this);
		user_center_suggest = (LinearLayout) findViewById(R.id.user_center_suggest);
		user_center_suggest.setOnClickListener(this);
		user_center_more = (LinearLayout) findViewById(R.id.user_center_more);
		user_center_more.setOnClickListener(this);
		user_center_top = (LinearLayout) findViewById(R.id.user_center_top);
		user_center_top.setOnClickListener(this);
		
		user_center_name = (TextView) findViewById(R.id.user_center_name);
		// The label is set only when a version name exists. With version 1.2 and code 5 it reads
		// the prefix plus "1.2(5)", and a test-environment suffix is added only when
		// run_envirioment equals "test".
		if(!CommonUtil.stringIsEmpty(CommonUtil.getCurrentVersion(appContext))){
			if(appContext.containsProperty("run_envirioment")
					&& !CommonUtil.stringIsEmpty(appContext.getProperty("run_envirioment"))
					&& appContext.getProperty("run_envirioment").equals("test")){
				user_center_name.setText("当前版本" + CommonUtil.getCurrentVersion(appContext) + "(" + CommonUtil.getCurrentVersionCode(appContext) + "),测试环境");
			}else{
				user_center_name.setText("当前版本" + CommonUtil.getCurrentVersion(appContext) + "(" + CommonUtil.getCurrentVersionCode(appContext) + ")");
			}
		}
	}

	@Override
	public void onStart() {
		// initData runs on every start, so a picture saved by PhotoTakeActivity shows up when the
		// user returns here.
		initData();
		super.onStart();
	}

	private void initData() {
		File file= new File(FileHelper.getSDPATH() + "/" + "CountryTrack" + "/" +  appContext.getProperty("user_phone") + "/userIcon/" + "0.jpg");
		if(file.exists()){
			// The memory, general and disk caches are cleared for this path before display, so a
			// rewritten 0.jpg at the same path is read again instead of served stale.
			bitmapUtils.clearMemoryCache(file.getAbsolutePath());
			bitmapUtils.clearCache(file.getAbsolutePath());
			bitmapUtils.clearDiskCache(file.getAbsolutePath());
			bitmapUtils.display(user_center_img, file.getAbsolutePath());
		}else{
			// The cache for the server URL is cleared first, so each start downloads the current
			// picture instead of a cached copy.
			bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/" + appContext.getProperty("user_id") + "/" + "0.jpg");
			bitmapUtils.display(user_center_img, Constants.ServiceUrl.HOST_IMAGE + "/" + appContext.getProperty("user_id") + "/" + "0.jpg");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_center_img:
			// The image and the icon both open the photo screen with the same photoType value.
			IntentUtil.start_activity(this, PhotoTakeActivity.class, new BasicNameValuePair("photoType","passenger_user_cion"));
			break;
		case R.id.user_center_icon:
			IntentUtil.start_activity(this, PhotoTakeActivity.class, new BasicNameValuePair("photoType","passenger_user_cion"));
			break;
		case R.id.user_center_top:
			defaultFinish();
			break;
		case R.id.user_center_no:
			// This view closes the screen through AppContext's activity registry, while the top
			// bar and the back key use defaultFinish.
			appContext.finishActivityByName(this);
			break;
		case R.id.user_center_info:
			IntentUtil.start_activity(this, PassengerUserCenterInfoActivity.class);
			break;
		case R.id.user_center_order:
			IntentUtil.start_activity(this, PassengerCompleteOrderListActivity.class, new BasicNameValuePair("orderStatus", "2"));
			break;
		case R.id.user_center_more:
			IntentUtil.start_activity(this, CheckVersionActivity.class);
			break;
		case R.id.user_center_suggest:
			IntentUtil.start_activity(this, UserShareActivity.class);
			break;
		default:
			break;
		}
	}
	/**
	 * 修改运行环境
	 */
	private void changeRunEnvirioment() {
		// The switch goes to real only when the stored value is exactly "test". Missing, empty or
		// any other value switches to test.
		if(appContext.containsProperty("run_envirioment")
				&& !CommonUtil.stringIsEmpty(appContext.getProperty("run_envirioment"))
				&& appContext.getProperty("run_envirioment").equals("test")){
			appContext.setProperty("run_envirioment", "real");
			// The order matters here: HOST must be assigned before initServerURL so the rebuilt
			// URLs use the new host. The persisted server_host keeps the choice stored in
			// AppContext properties.
			appContext.setProperty("server_host",Constants.ServiceUrl.REAL_HOST);
			Constants.ServiceUrl.HOST = Constants.ServiceUrl.REAL_HOST;
			Constants.ServiceUrl.initServerURL();
			// Logs one rebuilt URL to show which host is now in use.
			Log.i("ORDERLISTPATH",Constants.ServiceUrl.DRIVER_GETORDERBYSTATE);
			
			ToastUtil.showLong(PassengerUserCenterActivity.this, "您目前已经切换到真实运行环境");
		}else{
			// This mirrors the branch above, with TEST_HOST.
			appContext.setProperty("run_envirioment", "test");
			appContext.setProperty("server_host",Constants.ServiceUrl.TEST_HOST);
			Constants.ServiceUrl.HOST = Constants.ServiceUrl.TEST_HOST;
			Constants.ServiceUrl.initServerURL();
			Log.i("ORDERLISTPATH",Constants.ServiceUrl.DRIVER_GETORDERBYSTATE);
			ToastUtil.showLong(PassengerUserCenterActivity.this, "您目前已经切换到测试运行环境");
		}
	}
}
