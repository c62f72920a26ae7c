/*
 * Shows the detail of one passenger order in a PassengerOrderDetailFragment, with a fixed title
 * and a right-hand title bar button that opens PassengerFlowProcessActivity. The launching intent
 * supplies orderStatus as a numeric string and orderNumber as a string. onCreate reads both before
 * initView, because the fragment is built with the status and the right-hand button later forwards
 * both values. The back key and both title bar back controls close the screen through
 * defaultFinish. onResume and onPause report the session to Umeng analytics.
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
import com.miralin.fragment.PassengerOrderDetailFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class PassengerOrderDetailActivity extends BaseFragmentActivity
		implements OnClickListener {
	private ImageView btn_left;
	private TextView tt_base_right_text;
	private LinearLayout tt_base_left_back, tt_base_right;
	private int orderStatus;
	private TextView tv_title;
	private AppContext appContext;
	private String orderNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_order_detail);
		// Unlike the list screens, this activity registers with AppContext before it parses the
		// intent extras and builds its views.
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		// Integer.valueOf throws NumberFormatException if the orderStatus extra is missing or not
		// numeric, so this screen cannot open without it.
		orderStatus = Integer.valueOf(getIntent()
				.getStringExtra("orderStatus"));
		// orderNumber is only read here and forwarded when the right-hand button is tapped; a
		// missing extra leaves it null, and that null becomes the value of the forwarded pair.
		orderNumber = getIntent().getStringExtra("orderNumber");
		initView(savedInstanceState);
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
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = new PassengerOrderDetailFragment(orderStatus);
		// The fragment goes into passenger_order_detail_container, a different container id from
		// the one the list screens use, so the layout inflated in onCreate must define it.
		mFragementTransaction.replace(R.id.passenger_order_detail_container,
				fragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("订单详情");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);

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
			IntentUtil.start_activity(this, PassengerFlowProcessActivity.class,
					new BasicNameValuePair("orderStatus", orderStatus + ""),
					new BasicNameValuePair("orderNumber", orderNumber));
			break;
		}
	}

}
