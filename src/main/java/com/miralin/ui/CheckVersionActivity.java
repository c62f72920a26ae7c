/*
 * Version screen: shows the current version from CommonUtil.getCurrentVersion and lets the user
 * start UpdateManager's update check. Its title bar uses the btn_left, tv_title and ll_left ids
 * rather than the tt_base ids of the sibling screens, and btn_left here is a TextView. The back
 * key, btn_left and ll_left all call defaultFinish, and the analytics agent records the page
 * between onResume and onPause.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

public class CheckVersionActivity extends BaseFragmentActivity implements View.OnClickListener {

	private AppContext appContext;
	
	private TextView btn_left;
	
	private Button btn_update_version;
	
	private LinearLayout tt_base_left_back;
	
	private TextView tv_title;
	
	private TextView tv_current_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_version);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	/**
	 * 按下android手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键事件
			defaultFinish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 界面暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The page name matches the onPageStart in onResume, so the pair brackets the time the
		// page is visible.
		MobclickAgent.onPageEnd("版本检测页");
	}

	/**
	 * App恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("版本检测页");
	}

	private void initView(Bundle savedInstanceState) {
		//初始化控件，设置标题
		btn_left = (TextView) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("版本检测");
		btn_left.setOnClickListener(this);
		//检查更新按钮
		btn_update_version = (Button) findViewById(R.id.btn_update_version);
		btn_update_version.setOnClickListener(this);
		//当前版本
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		// The label is the fixed prefix joined directly to the version string; for example,
		// version 1.2 gives the prefix followed by 1.2 with no separator.
		tv_current_version.setText("当前版本" + CommonUtil.getCurrentVersion(this));
		tt_base_left_back = (LinearLayout) findViewById(R.id.ll_left);
		tt_base_left_back.setOnClickListener(this);
	}
	
	/**
	 * 单击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			defaultFinish();
			break;
		case R.id.ll_left:
			defaultFinish();
			break;
		case R.id.btn_update_version:
			// This is the same call AppMainActivity's onCreate makes, but here it runs on demand
			// with no login, network or isCheckUp condition.
			UpdateManager.getUpdateManager().checkAppUpdate(this, true);
			break;
		}
	}

}
