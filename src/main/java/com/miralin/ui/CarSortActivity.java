/*
 * Car-type selection screen; only the titled bar is set up here, and the back key, back arrow and
 * back area each call the inherited defaultFinish. The lifecycle callbacks report the screen to
 * the analytics agent both as an activity and as a named page.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class CarSortActivity extends BaseFragmentActivity implements View.OnClickListener {

	private AppContext appContext;
	
	private ImageView btn_left;
	
	private LinearLayout tt_base_left_back;
	
	private TextView tv_title;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_sort);
		initView(savedInstanceState);
		// appContext is obtained after initView, which does not need it, and the activity is then
		// registered with it.
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	/**
	 * 按下android手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the framework's default back handling does not run
		// alongside defaultFinish.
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
		// This page end in onPause pairs with the page start in onResume; both use the same page
		// name so the two match up.
		MobclickAgent.onPageEnd("车型选择页");
	}

	/**
	 * App恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("车型选择页");
	}

	private void initView(Bundle savedInstanceState) {
		//初始化控件，设置标题
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("选择车型");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	/**
	 * 单击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		}
	}
}
