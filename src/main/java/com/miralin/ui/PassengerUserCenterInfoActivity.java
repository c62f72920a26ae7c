/*
 * Hosts the passenger personal-info fragment inside the shared publish_container layout, under a
 * titled bar with back controls. onCreate inflates the layout and calls initView, which commits
 * the fragment and binds both back views. It then takes appContext from the Application, registers
 * the activity and warns when offline. The hardware back key uses defaultFinish, while both bar
 * views close through finishActivityByName.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.PassengerUserCenterInfoFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 货主个人信息
 */
public class PassengerUserCenterInfoActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageView btn_left;
	private TextView tv_title;	
	private LinearLayout tt_base_left_back;
	private AppContext appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
	
		setContentView(R.layout.activity_publish_driver_info);	
		
		// initView runs before appContext is assigned. This holds because initView only registers
		// listeners, and clicks are delivered after onCreate returns, by which time appContext is
		// set.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if(!appContext.isNetworkConnected()){
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private void initView(Bundle savedInstanceState) {
		
		// replace, not add, keeps a single fragment in the container, even after the manager has
		// restored an earlier one on recreation.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 在publish_container中显示个人信息Fragment
		mFragementTransaction.replace(R.id.publish_container,
				new PassengerUserCenterInfoFragment());
		mFragementTransaction.commit();
		
		btn_left= (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("个人信息");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow and its surrounding layout act the same, so a tap anywhere in the back
		// area closes the screen.
		case R.id.tt_base_left_back:
			appContext.finishActivityByName(this);
			break;
		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(this);
			break;
		default:
			break;
		}
	}
}
