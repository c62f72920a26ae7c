/*
 * Shows a passenger order list in a PassengerOrderListFragment for an orderStatus parsed from the
 * launching intent, and sets the title and the right-hand button from that status. onCreate parses
 * the status before initView because both the fragment constructor and the title logic use it; the
 * activity registers with AppContext afterwards. The title bar back controls finish the screen and
 * open AppMainActivity, and the back key goes through AppContext.finishActivityByName. The
 * right-hand button is shown only for status 1, and it opens PassengerCompleteOrderListActivity
 * with orderStatus "2".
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
import com.miralin.fragment.PassengerOrderListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class PassengerOrderListActivity extends BaseFragmentActivity implements
		OnClickListener {
	private ImageView btn_left;
	private TextView tt_base_right_text;
	private LinearLayout tt_base_left_back, tt_base_right;
	private int orderStatus;
	private TextView tv_title;
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_order_list);
		// The extra must be a numeric string; Integer.valueOf throws NumberFormatException for
		// null or for text such as "abc".
		orderStatus = Integer.valueOf(getIntent()
				.getStringExtra("orderStatus"));
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			// appContext is assigned in onCreate, which finishes before key events are delivered,
			// so it is set by the time this runs.
			appContext.finishActivityByName(this);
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
		Fragment fragment = new PassengerOrderListFragment(orderStatus);
		mFragementTransaction.replace(R.id.publish_container, fragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		// Every status sets the button's visibility explicitly. It is shown, with its label, only
		// for 1. It is hidden for 0 and for every other value, such as 2 or 5.
		if (orderStatus == 0) {
			tt_base_right.setVisibility(View.GONE);
			tv_title.setText("新订单列表");
		} else if (orderStatus == 1) {
			tv_title.setText("进行中订单列表");
			tt_base_right.setVisibility(View.VISIBLE);
			tt_base_right_text.setText("已完成的订单");
		} else {
			tv_title.setText("订单列表");
			tt_base_right.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			// AppMainActivity is opened explicitly after defaultFinish, so both back controls lead
			// to the main screen no matter which screen started this one.
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.tt_base_right:
			// The completed list is requested with the fixed string "2", not with this screen's
			// orderStatus.
			IntentUtil.start_activity(this, PassengerCompleteOrderListActivity.class,
					new BasicNameValuePair("orderStatus","2"));
			break;
		}
	}

}
