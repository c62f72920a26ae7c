/*
 * Hosts a PassengerPublishInfoFragment for filling in information, under a title bar with a fixed
 * title. The back key and either title bar back control close the screen via defaultFinish.
 * onCreate inflates the layout and builds the views, then registers with AppContext and shows a
 * long toast when there is no network. onResume and onPause report the session to Umeng analytics.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.PassengerPublishInfoFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerPublishInfoActivity extends BaseFragmentActivity implements OnClickListener{

	private ImageView btn_left;
	private LinearLayout tt_base_left_back;
	private TextView tv_title;
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_driver_info);
        initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			defaultFinish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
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
		// The fragment is added only on a fresh start. When the activity is recreated with saved
		// state, the fragment manager restores the fragment it already had, and calling replace
		// again would swap that restored fragment, with the state it kept, for a new one.
		if (savedInstanceState == null) {
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = new PassengerPublishInfoFragment();
		mFragementTransaction.replace(R.id.publish_container, fragment);
		mFragementTransaction.commit();
		}
		// The title bar views are looked up on every creation because they belong to the activity
		// layout, not to the restored fragment.
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("填写信息");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
        // Either back control closes the screen without starting another one.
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
