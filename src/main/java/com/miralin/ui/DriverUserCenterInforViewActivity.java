/*
 * Shows a driver's profile for viewing, hosting DriverUserCenterInfoViewFragment in
 * publish_container under the title 个人信息 with two back controls. DriverSelectActivity opens it
 * with a userPhone extra, though this activity itself reads no extras. onCreate binds the layout,
 * registers with AppContext for later finishing, and warns when offline.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.DriverUserCenterInfoViewFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 车主个人信息查看界面
 */
public class DriverUserCenterInforViewActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 顶部图标
	 */
	private ImageView btn_left;
	/**
	 * 控制标题
	 */
	private TextView tv_title;
	/**
	 * 返回按钮
	 */
	private LinearLayout tt_base_left_back;

	/** 全局变量 */
	private AppContext appContext;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which commits the fragment and looks up the
		// header views.
		setContentView(R.layout.activity_publish_driver_info);
		initView(savedInstanceState);
		// 添加到Activity列
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is handled by defaultFinish and consumed; any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume for session tracking; no page name is sent.
		MobclickAgent.onPause(this);
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	/**
	 * 初始化视图
	 * @param savedInstanceState
	 * @return void
	 */
	private void initView(Bundle savedInstanceState) {
		FragmentManager mFragementManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = mFragementManager
				.beginTransaction();
		// replace clears publish_container before adding, so only one view fragment is left in it.
		mFragementTransaction.replace(R.id.publish_container, new DriverUserCenterInfoViewFragment());
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("个人信息");

		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	/**
	 * @description 当activity被弹出界面返回结果时
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) { 
		// Passing the call to super lets FragmentActivity route results back to the hosted
		// fragment.
		super.onActivityResult(arg0, arg1, arg2);
	}

	/**
	 * 控件点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Both the arrow and its container close the screen exactly as the back key does.
		switch (v.getId()) {
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		default:
			break;
		}
	}
}
