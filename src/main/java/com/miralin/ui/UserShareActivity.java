/*
 * Built the same way as the photo screen, but hosts UserShareFragment in the driver-info publish
 * layout. onCreate sets the layout, builds the fragment and title bar through initView, then
 * registers with the AppContext application object. Every back path ends in defaultFinish. Unlike
 * the photo screen, it reports nothing to the analytics agent on pause or resume.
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
import com.miralin.fragment.UserShareFragment;
import com.miralin.ui.base.BaseFragmentActivity;

/**
 * @desc 个人分享
 */
public class UserShareActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private AppContext appContext;

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must provide publish_container and the tt_base title-bar ids that initView
		// looks up.
		setContentView(R.layout.activity_publish_driver_info);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView(Bundle savedInstanceState) {

		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		UserShareFragment fragment = new UserShareFragment();
		mFragementTransaction.replace(R.id.publish_container, fragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("我要分享");
		btn_left.setOnClickListener(this);

		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The arrow and the back area lead to the same result, and any other id falls to the
		// default and is ignored.
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			this.defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			this.defaultFinish();
			break;
		default:
			break;
		}
	}
}
