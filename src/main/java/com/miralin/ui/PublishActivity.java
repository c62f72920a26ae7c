/*
 * Hosts the first step of the driver publish flow. It places DriverPublishFirstFragment in its
 * container under a title asking the user to fill in information. The back key, the back arrow and
 * the arrow's surrounding layout all close it through defaultFinish. It also registers itself with
 * the application context and reports pause and resume to Umeng analytics.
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
import com.miralin.fragment.DriverPublishFirstFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class PublishActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		// initView runs before appContext is assigned, so initView must not use appContext.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealOk = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
		} else {
			dealOk = super.onKeyDown(keyCode, event);
		}
		return dealOk;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(Bundle savedInstanceState) {
		// The fragment is added only on a fresh start. After recreation, the fragment manager
		// restores the existing one, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
		FragmentManager sFragementManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = sFragementManager.beginTransaction();
		mFragementTransaction.replace(R.id.publish_container, new DriverPublishFirstFragment());
		mFragementTransaction.commit();
		}
		
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("填写信息");
		btn_left.setOnClickListener(this);
		
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The arrow and its enclosing layout both finish the screen, so a tap on either behaves
		// like the back key.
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
