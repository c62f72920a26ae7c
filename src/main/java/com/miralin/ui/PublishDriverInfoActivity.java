/*
 * Hosts the driver's info form fragment under a fixed title, and closes through defaultFinish on
 * the back key or either header back view. onCreate sets its own layout, which must contain
 * publish_container and the header views. It then builds the view from the saved state, so the
 * form fragment is added only on first creation. Finally it registers with AppContext and shows a
 * toast if the network is down.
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
import com.miralin.fragment.DriverPublishInfoFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 司机发布车源 填写信息页
 * 
 */
public class PublishDriverInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private AppContext appContext;

	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_driver_info);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this); // 将fragmentActivity添加到栈中
		// When offline the user is only warned; the form still opens.
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so defaultFinish is the only thing the key does.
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
	 * On first creation a new DriverPublishInfoFragment is placed in publish_container; a
	 * recreated activity keeps its restored form, so it shows a single form.
	 */
	private void initView(Bundle savedInstanceState) {
		/*********** 初始化fragment开始 ****************/
		// 开启一个fragment事务
		if (savedInstanceState == null) {
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction(); // 初始化一个FragementTransaction
		// 实例化fragment
		DriverPublishInfoFragment mFragment = new DriverPublishInfoFragment();
		// 替换Fragement
		mFragementTransaction.replace(R.id.publish_container, mFragment);
		// 提交事务
		mFragementTransaction.commit();
		}
		/*********** 初始化fragment结束 ****************/
		btn_left = ((ImageView) findViewById(R.id.tt_base_left_back_arrow));
		// Unlike the fragment, the header views are looked up on every creation, because
		// setContentView builds them anew each time.
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("填写信息");
		btn_left.setOnClickListener(this);

		// 头部返回键
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both header targets close the screen the same way the back key does.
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
