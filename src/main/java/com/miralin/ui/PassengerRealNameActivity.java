/*
 * Hosts a PassengerRealNameImageViewFragment for real-name verification, under a title bar with a
 * fixed title and a hidden right-hand button. onCreate inflates the layout and builds the fragment
 * and title bar, then checks the network and registers with AppContext. The back key only closes
 * the screen through defaultFinish, while the title bar back controls also open
 * PassengerRedActivity. onResume and onPause report the session to Umeng analytics.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.PassengerRealNameImageViewFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerRealNameActivity extends BaseFragmentActivity implements
		OnClickListener {

	private ImageView btn_left;
	private LinearLayout tt_base_left_back, tt_base_right;
	private TextView tv_title;
	private AppContext appContext;
	private EditText mRedRealName, mRedRealID;
	private ImageView mRedRealPositiveid, mRedRealOppositeid;
	private TextView mPositiveidIsupload, mOppositeIsupload,
			tt_base_right_text;
	private Button mRedRealSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_publish must contain publish_container and the title bar ids that initView
		// looks up, or those lookups return null.
		setContentView(R.layout.activity_publish);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key consumes the event and closes the screen without opening
			// PassengerRedActivity, unlike the title bar back controls.
			ret = true;
			defaultFinish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView(Bundle savedInstanceState) {
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		// The fragment is replaced on every onCreate, so after a recreation a new instance takes
		// over publish_container.
		Fragment fragment = new PassengerRealNameImageViewFragment();
		mFragementTransaction.replace(R.id.publish_container, fragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		tv_title.setText("实名认证");
		// The right-hand button stays hidden on this screen whatever visibility the layout gives
		// it by default.
		tt_base_right.setVisibility(View.GONE);
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only tt_base_left_back and its arrow are handled: they finish the screen and open
		// PassengerRedActivity. Clicks on the other views that share this listener do nothing.
		switch (v.getId()) {
		case R.id.tt_base_left_back_arrow:
		case R.id.tt_base_left_back:
			defaultFinish();
			IntentUtil.start_activity(this, PassengerRedActivity.class);
			break;
		}
	}
}
