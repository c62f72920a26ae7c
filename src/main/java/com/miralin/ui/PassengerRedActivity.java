/*
 * Loads a fixed web page into a ProgressWebView under a title bar, and its right-hand header
 * button opens PassengerRedRecordListActivity. onCreate registers the activity with AppContext,
 * installs a client that routes link taps, exposes an object to page scripts and starts the load.
 * onResume loads the same address again, so the page is reloaded each time the screen comes to the
 * front. Links are handled three ways: tel: links and links to other hosts go to the system
 * through ACTION_VIEW, and links on strUrl's host stay in this view.
 */
package com.miralin.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 乘车人我的红包
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
@SuppressWarnings({ "static-access" })
public class PassengerRedActivity extends BaseFragmentActivity implements View.OnClickListener {

	// 左侧返回按钮
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;
	// 头部标题
	private TextView tv_title;
	private AppContext appContext;
	// 访问地址
	private String strUrl;
	// 等待框
	private CustomProgressDialog progressDialog;

	private ProgressWebView myWebView;
	private LinearLayout tt_base_right;
	private TextView tt_base_right_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_red);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		// strUrl must be set before the first load and before any link is routed, because
		// isOwnPage compares each link's host with the host of this address.
		strUrl = "http://api.cargo-service.example/rotate/index.html";

		myWebView = (ProgressWebView) findViewById(R.id.myWebView);
		myWebView.setWebViewClient(new MyWebViewClient());
		// The object is injected into the page's JavaScript context under the name getUserPhone
		// and is built with both the application context and this activity.
		myWebView.addJavascriptInterface(new ITraceableProduct(appContext,
				this), "getUserPhone");
		// onResume runs right after onCreate and loads strUrl as well, so a fresh start requests
		// the page here and then again there.
		myWebView.loadUrl(strUrl);
		initView(savedInstanceState);
		// This is only a warning: the load above has already been started either way.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and the activity is closed through AppContext's
		// finishActivityByName. Returning true keeps the superclass from also handling the key.
		if (keyCode == event.KEYCODE_BACK) {
			appContext.finishActivityByName(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 每次回到页面时重新加载红包页
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The null check covers a resume where the view was never found. When it is present, the
		// page is reloaded from strUrl, not from the last page the user opened.
		if (myWebView != null) {
			myWebView.loadUrl(strUrl);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView(Bundle savedInstanceState) {
		// 对左侧、标题块各个控件初始化
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		tv_title.setText("我的红包");
		tt_base_right.setVisibility(View.VISIBLE);
		tt_base_right_text.setText("明细");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

	}

	/**
	 * 监听控件事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 左侧返回按钮
		case R.id.tt_base_left_back:
			// Both header back controls finish this screen and then open AppMainActivity. The
			// hardware back key only closes the screen.
			this.defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.tt_base_left_back_arrow:
			this.defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		

		// 红包明细
		case R.id.tt_base_right:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					PassengerRedRecordListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// Hosts are compared ignoring case. A link with no host, such as "mailto:x", yields null and
	// counts as not own, so it goes to the system.
	private boolean isOwnPage(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(strUrl).getHost());
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 电话链接交给系统处理，本站页面在当前页面打开
			if (url.startsWith("tel:")) {

				PassengerRedActivity.this.startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (isOwnPage(url)) {

				view.loadUrl(url);
			} else {
				// 其他页面交给系统浏览器打开
				try {
					// If no app can handle the link, the exception is swallowed and the tap does
					// nothing.
					PassengerRedActivity.this.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}

			// Returning true in every branch stops WebView from loading the URL itself. That is
			// why the own-page branch loads it explicitly.
			return true;
		}
	}

	/**
	 * 开启等待框
	 */
	private void startProgressDialog() {
		// The dialog is created once and reused. stopProgressDialog nulls it, so the next start
		// builds a new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(appContext);
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * 取消等待框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
