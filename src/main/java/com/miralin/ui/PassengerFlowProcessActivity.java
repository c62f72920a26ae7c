/*
 * Shows the order-processing screen by placing a PassengerFlowProcessFragment, built with the
 * order status from the launching intent, in publish_container. The on-screen back controls finish
 * it and reopen an order list chosen by that status, while the hardware back key only finishes it.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.PassengerFlowProcessFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * 乘客订单处理流程
 * 
 */
public class PassengerFlowProcessActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private int orderStatus; // 订单状态，5：已完成

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;

	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_flow_process);
		Intent intent = getIntent();
		// The "orderStatus" extra must be a decimal integer string; a missing or non-numeric value
		// makes Integer.valueOf throw and onCreate fail. It is read before initView because the
		// fragment is constructed with it.
		orderStatus = Integer.valueOf(intent.getStringExtra("orderStatus"));
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		initView(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCanBack = true;
		// Back is consumed and closes the screen without opening any order list, unlike the header
		// controls.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
		} else {
			isCanBack = super.onKeyDown(keyCode, event);
		}
		return isCanBack;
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
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragementTransaction.replace(R.id.publish_container,
				new PassengerFlowProcessFragment(orderStatus));
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("订单处理");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			// Status 5 goes to the completed-order list with orderStatus "2"; any other status
			// returns to PassengerOrderListActivity with orderStatus "1". For example, a screen
			// opened with "3" goes back to PassengerOrderListActivity.
			if (orderStatus == 5) {
				IntentUtil.start_activity(this,
						PassengerCompleteOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "2"));
			} else {
				IntentUtil.start_activity(this,
						PassengerOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "1"));
			}
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			// Same routing as the back area above, so both header controls lead to the same list.
			if (orderStatus == 5) {
				IntentUtil.start_activity(this,
						PassengerCompleteOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "2"));
			} else {
				IntentUtil.start_activity(this,
						PassengerOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "1"));
			}
			break;
		default:
			break;
		}
	}
}
