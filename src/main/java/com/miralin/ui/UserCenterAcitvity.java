/*
 * Shows the driver's user centre: an avatar, a version label and a set of rows that each open
 * another screen. onCreate configures a BitmapUtils loader whose disk cache lives in a per-phone
 * folder, then binds the views. onStart calls initData, which clears caches and reloads the avatar
 * from a local file or, failing that, from the image host by user id. A long press on the avatar
 * flips the app between test and real server hosts, updating both the stored properties and the
 * static Constants.ServiceUrl.HOST. It then closes this screen and reopens the main activity.
 */
package com.miralin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

// 车主用户中心
public class UserCenterAcitvity extends BaseFragmentActivity implements
		View.OnClickListener,View.OnLongClickListener {

	private AppContext appContext;
	/**
	 * Configured once in onCreate and reused by initData on every start.
	 */
	private BitmapUtils bitmapUtils;// 加载大图片工具
	private Intent currentIntent;
	private ImageView user_center_img;
	private ImageView user_center_icon;
	private ImageView user_center_no;
	private LinearLayout user_center_info, user_center_wallet,
			user_center_route, user_center_order, user_center_suggest,
			user_center_more, user_center_top;
	private AppException appException;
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
		setContentView(R.layout.activity_user_center);
		currentIntent = getIntent();
		appContext = AppContext.getInstance();
		appContext.addActivity(this);
		// With a stored phone number the loader caches under <SD
		// path>/CountryTrack/<phone>/userIcon, the same folder initData checks for 0.jpg; without
		// one the loader's default cache location is used.
		if (!CommonUtil.stringIsEmpty(appContext.getProperty("user_phone"))) {
			FileHelper.CreateSDDir("CountryTrack"
					+ "/" + appContext.getProperty("user_phone") + "/userIcon");
			bitmapUtils = new BitmapUtils(appContext,
					FileHelper.getSDPATH() + "/"
							+ "CountryTrack" + "/"
							+ appContext.getProperty("user_phone")
							+ "/userIcon");
		} else {
			bitmapUtils = new BitmapUtils(appContext);
		}
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_center_need_photo);// 默认背景图片
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.user_center_need_photo);
		// RGB_565 drops the alpha channel and uses two bytes per pixel, half the memory of
		// ARGB_8888 for the avatar.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultCacheExpiry(1L); // 禁止缓存
		initView(savedInstanceState);
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("车主用户中心页");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == (KeyEvent.KEYCODE_BACK)) {
			// Back is routed through the application's activity list instead of the default
			// finish, and returning true stops the default handling.
			appContext.finishActivityByName(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("车主用户中心页");
	}

	@Override
	public void onStart() {
		// initData runs before super.onStart and on every start, so the avatar is reloaded
		// whenever the user comes back to this screen, such as after the photo screen.
		initData();
		super.onStart();
	}

	private void initData() {
		// 读取网络图片作为user_center_img的Imageview 的背景
		// 修改用户头像 或者 上传过头像 文件路径
		File file = new File(FileHelper.getSDPATH()
				+ "/" + "CountryTrack"
				+ "/" + appContext.getProperty("user_phone") + "/userIcon"
				+ "/0.jpg");
		// A local 0.jpg takes priority; all three cache levels are cleared for its path first so
		// an image replaced under the same name is not served stale.
		if (file.exists()) {
			bitmapUtils.clearMemoryCache(file.getAbsolutePath());
			bitmapUtils.clearCache(file.getAbsolutePath());
			bitmapUtils.clearDiskCache(file.getAbsolutePath());
			bitmapUtils.display(user_center_img, file.getAbsolutePath());
		} else {
			// Without a local file the avatar comes from HOST_IMAGE/<user_id>/0.jpg; its cache
			// entry is cleared first so the remote image is fetched again.
			bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
					+ appContext.getProperty("user_id") + "/" + 0 + ".jpg");
			bitmapUtils.display(user_center_img, Constants.ServiceUrl.HOST_IMAGE
					+ "/" + appContext.getProperty("user_id") + "/" + 0 + ".jpg");
		}

	}

	private void initView(Bundle savedInstanceState) {
		// 页面快捷跳转
		user_center_no = (ImageView) this.findViewById(R.id.user_center_no);
		user_center_no.setOnClickListener(this);
		user_center_icon = (ImageView) this.findViewById(R.id.user_center_icon);
		user_center_icon.setOnClickListener(this);
		// The avatar views get both click and long-click listeners: a tap opens the photo screen,
		// a long press switches environment.
		user_center_icon.setOnLongClickListener(this);
		user_center_img = (ImageView) this.findViewById(R.id.user_center_img);
		user_center_img.setOnClickListener(this);
		user_center_img.setOnLongClickListener(this);
		// 用户信息
		user_center_info = (LinearLayout) this
				.findViewById(R.id.user_center_info);
		user_center_info.setOnClickListener(this);
		// 钱包
		user_center_wallet = (LinearLayout) this
				.findViewById(R.id.user_center_wallet);
		user_center_wallet.setOnClickListener(this);
		// 发布过的路线
		user_center_route = (LinearLayout) this
				.findViewById(R.id.user_center_route);
		user_center_route.setOnClickListener(this);
		// 提车订单
		user_center_order = (LinearLayout) this
				.findViewById(R.id.user_center_order);
		user_center_order.setOnClickListener(this);
		// 用户反馈
		user_center_suggest = (LinearLayout) this
				.findViewById(R.id.user_center_suggest);
		user_center_suggest.setOnClickListener(this);
		// 关于我们跟多
		user_center_more = (LinearLayout) this
				.findViewById(R.id.user_center_more);
		user_center_more.setOnClickListener(this);
		// 顶部bar
		user_center_top = (LinearLayout) this
				.findViewById(R.id.user_center_top);
		user_center_top.setOnClickListener(this);
		user_center_name = (TextView) this.findViewById(R.id.user_center_name);
		// The label is set only when a version name is found; otherwise it is left untouched.
		if (!CommonUtil.stringIsEmpty(CommonUtil
				.getCurrentVersion(appContext))) {
			// The test marker is appended only when run_envirioment is exactly "test". For version
			// 1.2 with code 5 the label reads 当前版本1.2(5) in the real environment and
			// 当前版本1.2(5),测试环境 in test.
			if (appContext.containsProperty("run_envirioment")
					&& !CommonUtil.stringIsEmpty(appContext
							.getProperty("run_envirioment"))
					&& appContext.getProperty("run_envirioment").equals("test")) {
				user_center_name.setText("当前版本"
						+ CommonUtil.getCurrentVersion(appContext) + "("
						+ CommonUtil.getCurrentVersionCode(appContext)
						+ "),测试环境");
			} else {
				user_center_name.setText("当前版本"
						+ CommonUtil.getCurrentVersion(appContext) + "("
						+ CommonUtil.getCurrentVersionCode(appContext) + ")");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 图像快捷按钮
		case R.id.user_center_img:
			// Both avatar views pass the same photoType extra, so they open the photo screen in
			// the same mode.
			IntentUtil.start_activity(this, PhotoTakeActivity.class,
					new BasicNameValuePair("photoType", "driver_user_cion"));
			break;
		case R.id.user_center_icon:
			IntentUtil.start_activity(this, PhotoTakeActivity.class,
					new BasicNameValuePair("photoType", "driver_user_cion"));
			break;
		case R.id.user_center_top:
			appContext.finishActivityByName(this);
			break;
		case R.id.user_center_no:
			appContext.finishActivityByName(this);
			break;
		case R.id.user_center_info:
			IntentUtil.start_activity(this, DriverUserCenterInfoActivity.class);
			break;
		case R.id.user_center_order:
			// orderStatus "2" and isFromUserCenter "true" are passed as string extras for the
			// order list to read.
			IntentUtil.start_activity(this, DriverCompleteOrderListActivity.class,
					new BasicNameValuePair("orderStatus", "2"),
					new BasicNameValuePair("isFromUserCenter", "true"));
			break;
		case R.id.user_center_more:
			IntentUtil.start_activity(this, CheckVersionActivity.class);
			break;
		case R.id.user_center_suggest:
			IntentUtil.start_activity(this, UserShareActivity.class);
			break;
		case R.id.user_center_wallet:
			IntentUtil.start_activity(this, DriverIncomeActivity.class);
			break;
		case R.id.user_center_route:
			IntentUtil.start_activity(this, DriverPublishedRouteActivity.class,
					new BasicNameValuePair("isFromUserCenter", "true"));
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.user_center_img:
			// 长按切换环境
			changeRunEnvirioment();
			// The screen is closed before the main activity starts, so the app restarts its flow
			// against the newly selected host.
			appContext.finishActivityByName(this);
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.user_center_icon:
			changeRunEnvirioment();
			appContext.finishActivityByName(this);
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		}
		// Returning true consumes the long press, so the same touch does not also fire onClick.
		return true;
	}

	/**
	 * 切换测试和真实环境
	 */
	private void changeRunEnvirioment() {
		// Any value other than exactly "test", including a missing or empty property, counts as
		// real and switches to test, so each long press alternates between the two.
		if (appContext.containsProperty("run_envirioment")
				&& !CommonUtil.stringIsEmpty(appContext
						.getProperty("run_envirioment"))
				&& appContext.getProperty("run_envirioment").equals("test")) {
			appContext.setProperty("run_envirioment", "real");
			appContext.setProperty("server_host",
					Constants.ServiceUrl.REAL_HOST);
			// The static host is overwritten along with the stored property so requests in this
			// process use the new host at once. initServerURL is called after the assignment so it
			// builds from the new value.
			Constants.ServiceUrl.HOST = Constants.ServiceUrl.REAL_HOST;
			Constants.ServiceUrl.initServerURL();
			ToastUtil.showLong(this,"您目前已经切换到真实运行环境");
		} else {
			appContext.setProperty("run_envirioment", "test");
			appContext.setProperty("server_host", Constants.ServiceUrl.TEST_HOST);
			Constants.ServiceUrl.HOST = Constants.ServiceUrl.TEST_HOST;
			Constants.ServiceUrl.initServerURL();
			ToastUtil.showLong(this,"您目前已经切换到测试运行环境");
		}
	}
}
