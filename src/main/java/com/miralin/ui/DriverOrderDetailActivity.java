/*
 * Shows the detail screen for one driver order. onCreate reads the order status and order number
 * from the launching intent and registers the activity with the application. initView then places
 * a DriverOrderDetailFragment built with that status into the container and wires up the title
 * bar. The hardware back key and both back controls all end in defaultFinish. The right title-bar
 * control opens DriverFlowProcessActivity and passes on the same status and number as string
 * extras.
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
import com.miralin.fragment.DriverOrderDetailFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

//司机订单详情
public class DriverOrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;
	private int orderStatus;
	private String orderNumber;

	private LinearLayout tt_base_right;
	private TextView tt_base_right_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_order_detail);
		// The status extra arrives as a string, so Integer.valueOf throws NumberFormatException if
		// it is missing or not numeric; callers must pass digits such as "1".
		orderStatus = Integer.valueOf(getIntent().getStringExtra("orderStatus"));
		orderNumber = getIntent().getStringExtra("orderNumber");

		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		initView(savedInstanceState);
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the superclass handling does not run as well.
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
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView(Bundle savedInstanceState) {
		// The fragment is built from orderStatus, so the intent extras must be read before
		// initView runs.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();// 开启fragment事务
		mFragementTransaction.replace(R.id.driver_order_detail_container, new DriverOrderDetailFragment(orderStatus));
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("订单详情");

		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		findViewById(R.id.tt_base_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		case R.id.tt_base_right:
			// orderStatus goes back to a string (1 becomes "1") so the next screen can parse it
			// the same way this one does.
			IntentUtil.start_activity(this, DriverFlowProcessActivity.class, new BasicNameValuePair("orderStatus", orderStatus + ""),
					new BasicNameValuePair("orderNumber", orderNumber));
			break;

		}
	}
}
