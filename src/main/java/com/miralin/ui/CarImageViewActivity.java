/*
 * Car-information screen: places CarImageViewFragment into publish_container of the
 * activity_publish layout and sets the title bar text. The back key, the back arrow and the back
 * area all call the inherited defaultFinish. onCreate shows a toast when offline and registers
 * with appContext; onResume and onPause report to the analytics agent.
 */
package com.miralin.ui;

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
import com.miralin.fragment.CarImageViewFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class CarImageViewActivity extends BaseFragmentActivity  implements View.OnClickListener {

	
	private AppContext appContext;
	
	private ImageView btn_left;
	
	private LinearLayout tt_base_left_back;
	
	private TextView tv_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		// initView runs before appContext is set; it does not use appContext, and the click
		// handlers that run later only call defaultFinish.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for back so the key is consumed and only defaultFinish handles leaving;
		// other keys go to the superclass.
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			defaultFinish();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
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
		FragmentManager mFragementManager=getSupportFragmentManager();
		FragmentTransaction mFragementTransaction=mFragementManager.beginTransaction();
		// replace clears any fragment already in publish_container before adding a new
		// CarImageViewFragment.
		mFragementTransaction.replace(R.id.publish_container, new CarImageViewFragment());
		mFragementTransaction.commit();
		//初始化控件，设置标题
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("车辆信息");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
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
