/*
 * Shows the passenger completion screen: onCreate loads PassengerCompleteFragment into the publish
 * container, titles the bar "完成", wires both back controls and then registers the activity with
 * AppContext. Every exit goes through goToMain, whether from the hardware back key, the arrow or
 * its parent row. So leaving this screen never returns to the previous one; instead it marks the
 * user logged in and opens AppMainActivity.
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
import com.miralin.fragment.PassengerCompleteFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerCompleteActivity extends BaseFragmentActivity implements View.OnClickListener{

	private AppContext appContext;
	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back; //返回按钮的父LinearLayout
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initView(savedInstanceState);
		// initView runs before appContext is set, which works because the click handlers that read
		// it can only fire after onCreate returns.
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by returning true, so the default key handling never runs and the
		// login flag is still set on the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	private void initView(Bundle savedInstanceState){
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragementTransaction.replace(R.id.publish_container, new PassengerCompleteFragment());
		mFragementTransaction.commit();
		
		/**
		 * action bar初始化
		 */
		btn_left=(ImageView)findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView)findViewById(R.id.tt_base_title);
		tv_title.setText("完成");
		btn_left.setOnClickListener(this);
		tt_base_left_back=(LinearLayout)findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The arrow and its parent row both lead to goToMain, so a tap anywhere on the back area
		// behaves the same.
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			goToMain();
			break;
		case R.id.tt_base_left_back_arrow:
			goToMain();
			break;
		}
	}

	private void goToMain(){
		/**
		 * 回到首页，需要设置登录状态
		 */
		appContext.setProperty("is_login", "true");
		defaultFinish();
		IntentUtil.start_activity(this, AppMainActivity.class);
	}
}
