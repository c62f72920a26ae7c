/*
 * Hosts the settings fragment under a title bar reading "更多" and closes itself through
 * defaultFinish() from the hardware back key, the back arrow or the back area around it. onCreate
 * builds the views first and only then registers the activity with the application-wide
 * AppContext, so initView must not touch appContext, which is still null while it runs.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.DriverUserSettingFragment;
import com.miralin.ui.base.BaseFragmentActivity;

/**
 * 程序设置界面
 */
public class DriverUserSettingActivity extends BaseFragmentActivity implements OnClickListener {

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;// 全局Context
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_driver_info);
		initView(savedInstanceState);
		// The Application object is cast to AppContext, so the app must declare AppContext as its
		// application class or this cast throws.
		appContext=(AppContext)DriverUserSettingActivity.this.getApplication();
		appContext.addActivity(DriverUserSettingActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so a handled back press is reported as consumed and the superclass never
		// sees it; every other key gets the superclass's answer.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			defaultFinish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView(Bundle savedInstanceState) 
	{
		/* --------begin 修改标题栏资源--------*/
		FragmentManager mFragementManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = mFragementManager
				.beginTransaction();
		// A fresh fragment replaces whatever publish_container holds on every onCreate, including
		// when the activity is recreated.
		DriverUserSettingFragment publishPassengerInfoFragment = new DriverUserSettingFragment();
		mFragementTransaction.replace(R.id.publish_container, publishPassengerInfoFragment);
		mFragementTransaction.commit();
		
		btn_left = (ImageView) this.findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView) this.findViewById(R.id.tt_base_title);
		tv_title.setText("更多");
		btn_left.setOnClickListener(this);
		tt_base_left_back=(LinearLayout) this.findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		/*--------end--------*/
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The wrapping layout and the arrow image inside it both have this listener, so a tap on
		// either ends the activity the same way.
		case R.id.tt_base_left_back:
			DriverUserSettingActivity.this.defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			DriverUserSettingActivity.this.defaultFinish();
			break;
		}
	}

}
