/*
 * Shows order handling for a passenger in a PassengerProcessFragment built from an orderStatus
 * read from the launching intent, under a fixed title. onCreate parses the status, registers the
 * activity with AppContext and only then builds the views. The back key just closes the screen via
 * defaultFinish. The title bar back controls also reopen a list screen chosen by the status: the
 * completed order list for status 5, and the order list with status "1" for anything else. This
 * screen makes no network check and no analytics calls.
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
import com.miralin.fragment.PassengerProcessFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;

import org.apache.http.message.BasicNameValuePair;

public class PassengerProcessActivity extends BaseFragmentActivity implements
		OnClickListener {
	private TextView tv_title;
	private AppContext appContext;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;
	private int orderStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_process);
		// A missing or non-numeric orderStatus extra makes Integer.valueOf throw
		// NumberFormatException, so onCreate stops here.
		orderStatus = Integer.valueOf(getIntent()
				.getStringExtra("orderStatus"));
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		initView(savedInstanceState);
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

	}

	private void initView(Bundle savedInstanceState) {
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = new PassengerProcessFragment(orderStatus);
		// The fragment goes into passenger_dliver_container, which the layout set in onCreate must
		// contain.
		mFragementTransaction.replace(R.id.passenger_dliver_container, fragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("订单处理");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			// Status 5 returns to PassengerCompleteOrderListActivity with orderStatus "2". Any
			// other value, such as 1 or 3, returns to PassengerOrderListActivity with orderStatus
			// "1", which makes that screen show its right-hand completed-orders button.
			if (orderStatus == 5) {
				IntentUtil.start_activity(
						PassengerProcessActivity.this,
						PassengerCompleteOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "2"));
			} else {
				IntentUtil.start_activity(
						PassengerProcessActivity.this,
						PassengerOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "1"));
			}

			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			// Uses the same routing as a tap on the surrounding layout, so both back controls land
			// on the same list.
			if (orderStatus == 5) {
				IntentUtil.start_activity(
						PassengerProcessActivity.this,
						PassengerCompleteOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "2"));
			} else {
				IntentUtil.start_activity(
						PassengerProcessActivity.this,
						PassengerOrderListActivity.class,
						new BasicNameValuePair("orderStatus", "1"));
			}
			break;
		}
	}

}
