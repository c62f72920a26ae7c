/*
 * Shows the shipping notice a passenger reads before publishing a delivery request, under the
 * title "发货须知". Its confirm button opens PassengerDliverActivity. The back text, its ll_left row
 * and the hardware back key all call defaultFinish. Unlike the other activities here, it hosts no
 * fragment and uses the btn_left, tv_title and ll_left bar ids.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerDliverNotificationActivity extends BaseFragmentActivity implements View.OnClickListener{

	private AppContext appContext;
	private TextView tv_title;
	/**
	 * The back control here is a TextView found by R.id.btn_left, not the arrow ImageView used on
	 * the other screens.
	 */
	private TextView btn_left;
	private Button dliver_notification_btn;
	private LinearLayout tt_base_left_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_dliver_notification);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Uses the same page name as onPageStart in onResume, so Umeng can pair the two calls into
		// one page visit.
		MobclickAgent.onPageEnd("货主发布需求提示页");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("货主发布需求提示页");
	}

	
	private void initView(Bundle savedInstanceState){
		btn_left=(TextView)findViewById(R.id.btn_left);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("发货须知");
		btn_left.setOnClickListener(this);
		dliver_notification_btn = (Button) findViewById(R.id.dliver_notification_btn);
		dliver_notification_btn.setOnClickListener(this);
		tt_base_left_back=(LinearLayout)findViewById(R.id.ll_left);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dliver_notification_btn:
			IntentUtil.start_activity(this, PassengerDliverActivity.class);
			break;
		case R.id.btn_left:
			defaultFinish();
			break;
		case R.id.ll_left:
			defaultFinish();
			break;		
		}
	}

	
}
