/*
 * Shows the completion fragment after a driver publishes, and sends every exit through goToMain.
 * The back key and both header back views each call goToMain. goToMain sets the is_login property
 * to "true" on AppContext, closes this screen and opens AppMainActivity. AppContext is fetched and
 * the activity registered in onCreate, after the view and fragment are set up.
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
import com.miralin.fragment.DriverPublishCompleteFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class PublishDriverCompleteActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private AppContext appContext;

	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this); // 将fragmentActivity添加到栈中
	}

	/**
	 * 键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not return to the previous publish step; like the header views, it goes to
			// the main screen.
			goToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	/**
	 * publish_container is taken over by a fresh DriverPublishCompleteFragment each time onCreate
	 * runs.
	 */
	private void initView(Bundle savedInstanceState) {
		/*********** 初始化fragment开始 ****************/
		// 开启一个fragment事务
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction(); // 初始化一个FragementTransaction
		// 实例化fragment
		DriverPublishCompleteFragment mFragment = new DriverPublishCompleteFragment();
		// 替换Fragement
		mFragementTransaction.replace(R.id.publish_container, mFragment);
		// 提交事务
		mFragementTransaction.commit();
		/*********** 初始化fragment结束 ****************/
		btn_left = ((ImageView) findViewById(R.id.tt_base_left_back_arrow));
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("完成");
		btn_left.setOnClickListener(this);

		// 头部返回键
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			goToMain();
			break;
		case R.id.tt_base_left_back_arrow:
			goToMain();
			break;
		}
	}

	/**
	 * The property is written before the main activity is started, so it is already in place when
	 * that screen runs.
	 */
	private void goToMain() {
		appContext.setProperty("is_login", "true");
		defaultFinish();
		IntentUtil.start_activity(PublishDriverCompleteActivity.this,
				AppMainActivity.class);
	}
}
