/*
 * Shows a tip after registration, with buttons wired in initView and handled in onClick. onCreate
 * keeps the launching intent and the AppContext singleton before initView runs, and onClick later
 * relies on appContext. The left title button finishes the screen, blanks the isLogin and userTel
 * properties and opens UserLoginActivity. The address button and the two route choices only show a
 * long toast. The back key finishes the screen without touching those properties.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;

/**
 * Prompt shown after registration. Only the views set up in initView have this activity as
 * their click listener.
 */
public class UserRegisterTipActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private AppContext appContext;
	private Intent currentIntent;
	private String errorCode = "100";

	private TextView ivTitleAddress;
	private TextView register_tip_published_route;
	private TextView register_tip_not_published_route;
	
	private String fromActivityClass = "AppMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_tip);
		currentIntent = this.getIntent();
		appContext = AppContext.getInstance();
		initView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// The left title button is not kept in a field, because only its click registration
		// matters and onClick tells it apart by id.
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(this);
		ivTitleAddress = (TextView) findViewById(R.id.ivTitleAddress);
		ivTitleAddress.setOnClickListener(this);
		register_tip_published_route = (TextView) findViewById(R.id.register_tip_published_route);
		register_tip_published_route.setOnClickListener(this);
		register_tip_not_published_route = (TextView) findViewById(R.id.register_tip_not_published_route);
		register_tip_not_published_route.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// There is no default branch, so a click from any other id does nothing.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			defaultFinish();
			// The login flag and phone are cleared by writing empty strings after finish has been
			// requested. The login screen is then started from the same click.
			appContext.setProperty("isLogin", "");
			appContext.setProperty("userTel", "");
			IntentUtil.start_activity(UserRegisterTipActivity.this,
					UserLoginActivity.class);
			break;
		case R.id.ivTitleAddress:
			ToastUtil.showLong(this, "重新定位");
			break;
		case R.id.register_tip_published_route:
			ToastUtil.showLong(getApplicationContext(), "发布路线");
			break;
		case R.id.register_tip_not_published_route:
			ToastUtil.showLong(getApplicationContext(), "以后发布");
			break;
		}
	}
}
