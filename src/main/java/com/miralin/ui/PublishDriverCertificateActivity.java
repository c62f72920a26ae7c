/*
 * Hosts the certificate form fragment in publish_container under a fixed title, and closes when
 * the back key or either header back view is used. onCreate installs the fragment and the header
 * listeners before fetching AppContext. It then registers the activity with AppContext and shows a
 * toast if there is no network. The header views close the screen through
 * AppContext.finishActivityByName, while the back key uses defaultFinish.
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
import com.miralin.fragment.DriverCertificateFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 司机发布车源 选择证件表单页
 * 
 */
public class PublishDriverCertificateActivity extends BaseFragmentActivity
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
		// The check only shows a long toast; the form stays open and can still be used offline.
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	/**
	 * 键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the framework from also running its own back handling after
		// defaultFinish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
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
	 * replace removes any fragment already in publish_container before adding the new
	 * DriverCertificateFragment, so the container ends up holding just that one.
	 */
	private void initView(Bundle savedInstanceState) {
		/*********** 初始化fragment开始 ****************/
		// 开启一个fragment事务
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction(); // 初始化一个FragementTransaction
		// 实例化fragment
		DriverCertificateFragment mFragment = new DriverCertificateFragment();
		// 替换Fragement
		mFragementTransaction.replace(R.id.publish_container, mFragment);
		// 提交事务
		mFragementTransaction.commit();
		/*********** 初始化fragment结束 ****************/
		btn_left = ((ImageView) findViewById(R.id.tt_base_left_back_arrow));
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("填写信息");
		btn_left.setOnClickListener(this);

		// 头部返回键
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			// appContext is assigned after initView in onCreate, but clicks arrive only after
			// onCreate has returned, so it is set by the time this runs.
			appContext.finishActivityByName(this);
			break;
		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(this);
			break;
		}
	}
}
