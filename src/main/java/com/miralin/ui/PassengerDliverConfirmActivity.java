/*
 * Hosts the step where a passenger confirms a published shipment. initView places
 * PassengerDliverConfirmFragment in passenger_dliver_container and titles the bar "确认发布"; onCreate
 * then registers the activity with AppContext and shows a long toast when offline. The hardware
 * back key, the arrow and its parent row all call defaultFinish, and none of them starts another
 * screen.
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
import com.miralin.fragment.PassengerDliverConfirmFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerDliverConfirmActivity extends BaseFragmentActivity implements View.OnClickListener{

	private AppContext appContext;
	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back; //返回按钮的父LinearLayout
	/**
	 * Holds the fragment placed by initView. It starts null on each new activity and initView is
	 * only called from onCreate, so the null check there creates a fresh fragment every time.
	 */
	PassengerDliverConfirmFragment confirmFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_dliver_confirm);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		
		if (!appContext.isNetworkConnected()) {
			// The warning only informs the user; the fragment has already been added and the
			// screen stays open.
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the base key handling once defaultFinish has run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	
	private void initView(Bundle savedInstanceState){
		if (confirmFragment == null) {
			confirmFragment = new PassengerDliverConfirmFragment();
		}
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragementTransaction.replace(R.id.passenger_dliver_container, confirmFragment);
		mFragementTransaction.commit();
		btn_left=(ImageView)findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView)findViewById(R.id.tt_base_title);
		tv_title.setText("确认发布");
		btn_left.setOnClickListener(this);
		tt_base_left_back=(LinearLayout)findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}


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
