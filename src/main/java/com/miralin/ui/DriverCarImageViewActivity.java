/*
 * Car-photo screen: places DriverCarImageViewFragment into publish_container of activity_publish
 * under a titled bar. The back key calls the inherited defaultFinish, while the back arrow and
 * back area call appContext.finishActivityByName with this activity instead. onCreate shows a
 * toast when offline and registers with appContext, and the analytics agent is told of resume and
 * pause.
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
import com.miralin.fragment.DriverCarImageViewFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class DriverCarImageViewActivity extends BaseFragmentActivity  implements View.OnClickListener {

	
	private AppContext appContext;
	
	private ImageView btn_left;
	
	private LinearLayout tt_base_left_back;
	
	private TextView tv_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		// initView registers click listeners before appContext is assigned. Clicks only arrive
		// after onCreate returns, and by then appContext, which onClick needs, is set.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			defaultFinish();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		// Returning true for back consumes the key, so the default back handling does not also
		// run.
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
		// replace removes any fragment already in publish_container before adding the new
		// DriverCarImageViewFragment.
		mFragementTransaction.replace(R.id.publish_container, new DriverCarImageViewFragment());
		mFragementTransaction.commit();
		//初始化控件，设置标题
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("车辆照片");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			appContext.finishActivityByName(this);
			break;
		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(this);
			break;
		}
	}

}
