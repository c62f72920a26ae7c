/*
 * Hosts the passenger settings fragment, shown under the title "更多", inside the shared
 * publish_container layout. onCreate inflates the layout and calls initView, which commits the
 * fragment and binds the back views. It then registers the activity with AppContext. There is no
 * analytics call and no network check. The back key and both bar views close through
 * defaultFinish.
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
import com.miralin.fragment.PassengerUserSettingFragment;
import com.miralin.ui.base.BaseFragmentActivity;

public class PassengerUserSettingActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageView btn_left;
	private TextView tv_title;	
	private LinearLayout tt_base_left_back;
	private AppContext appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
	
		setContentView(R.layout.activity_publish_driver_info);	
		
		// initView runs before appContext is assigned, which works because no method in this
		// activity reads appContext.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			defaultFinish();
			break;
		default:
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void initView(Bundle savedInstanceState) {
		
		// replace keeps a single settings fragment in the container, even after recreation
		// restores an earlier one.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 在publish_container中显示设置Fragment
		mFragementTransaction.replace(R.id.publish_container,
				new PassengerUserSettingFragment());
		mFragementTransaction.commit();
		
		btn_left= (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("更多");
		btn_left.setOnClickListener(this);
		
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back views share the hardware back key's defaultFinish path.
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		default:
			break;
		}
	}
}
