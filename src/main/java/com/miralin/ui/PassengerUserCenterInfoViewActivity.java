/*
 * Hosts the read-only passenger personal-info fragment inside the shared publish_container layout,
 * under a titled bar with back controls. onCreate inflates the layout and calls initView, which
 * commits the fragment and binds the back views. It then takes appContext from the Application,
 * registers the activity and warns when offline. Both the hardware back key and the bar views
 * close through defaultFinish. Activity results are handed to the base class so the hosted
 * fragment can receive them.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.PassengerUserCenterInfoViewFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerUserCenterInfoViewActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageView btn_left;
	private TextView tv_title;	
	private LinearLayout tt_base_left_back;
	private AppContext appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
	
		setContentView(R.layout.activity_publish_driver_info);	
		
		// appContext is assigned after initView, which is fine only because onClick here never
		// reads appContext.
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
		
		// replace leaves exactly one info-view fragment in the container, even when the manager
		// has restored one after recreation.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 在publish_container中显示个人信息查看Fragment
		mFragementTransaction.replace(R.id.publish_container,
				new PassengerUserCenterInfoViewFragment());
		mFragementTransaction.commit();
		
		btn_left= (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("个人信息");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The arrow and its layout both finish through defaultFinish, the same path the hardware
		// back key takes.
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		default:
			break;
		}
	}
}
