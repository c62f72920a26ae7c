/*
 * Hosts the shipper's publish screen: it loads a content fragment into R.id.publish_container,
 * sets the header title, and closes the screen from the back key or either header back view.
 * Subclasses change only newContent() and title(). onCreate registers the activity with AppContext
 * and warns once with a toast if there is no network, but the screen still opens. onResume and
 * onPause forward to the Umeng analytics agent so each visit is counted as a session.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.PassengerDliverFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 货主发布需求（内容在 PassengerDliverFragment）
 */
public class PassengerDliverActivity extends BaseFragmentActivity implements View.OnClickListener {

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
		appContext.addActivity(this);
		// This only warns; the fragment is already added and the screen stays open without a
		// connection.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so it closes through defaultFinish, the same path as the
		// header back views.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng pairs each onResume with this onPause to measure time on the page, so the two
		// calls must stay together.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView(Bundle savedInstanceState) {
		// On recreation the fragment manager restores the existing fragment itself, so adding
		// another here would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction mFragementTransaction = getSupportFragmentManager()
					.beginTransaction();
			mFragementTransaction.replace(R.id.publish_container, newContent());
			mFragementTransaction.commit();
		}
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText(title());
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	/** 界面内容；其他发布界面沿用本界面，只换内容和标题 */
	protected Fragment newContent() {
		return new PassengerDliverFragment();
	}

	protected String title() {
		return "我要发货";
	}

	@Override
	public void onClick(View v) {
		// The header back area and its arrow image both close the screen; other view ids are
		// ignored.
		switch (v.getId()) {
		case R.id.tt_base_left_back:
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		}
	}
}
