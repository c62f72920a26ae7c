/*
 * Shows a passenger order list fragment for an orderStatus taken from the launching intent, and
 * titles the screen by that status. The status arrives as a string extra and is parsed to an int
 * in onCreate. Both the PassengerNewOrderListFragment constructor and the title choice in initView
 * use it, so it must be set before initView runs. The title bar back controls finish the screen
 * and open AppMainActivity, while the back key goes through AppContext.finishActivityByName. The
 * right-hand button is made visible here only for status 0, and it opens
 * PassengerCompleteOrderListActivity with orderStatus "2".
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
import com.miralin.fragment.PassengerNewOrderListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class PassengerNewOrderListActivity extends BaseFragmentActivity implements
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
		// Integer.valueOf throws NumberFormatException when the extra is absent or is not a whole
		// number, so callers must pass orderStatus as a numeric string such as "0".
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
			// appContext is set here because onCreate assigns it before any key event can reach
			// the activity.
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
		Fragment fragment = new PassengerNewOrderListFragment(orderStatus);
		mFragementTransaction.replace(R.id.publish_container, fragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		// Status 0 gets its own title and shows the right-hand button with its label. Statuses 1
		// and 2 change only the title, and any other value, such as 7, falls through to a generic
		// title. In those cases the button's visibility stays as the layout defines it.
		if (orderStatus == 0) {
			tv_title.setText("处理订单列表");
			tt_base_right.setVisibility(View.VISIBLE);
			tt_base_right_text.setText("已完成的订单");
		} else if (orderStatus == 1) {
			tv_title.setText("进行中订单列表");

		} else if (orderStatus == 2) {
			tv_title.setText("已完成订单列表");
		} else {
			tv_title.setText("订单列表");
		}
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			// AppMainActivity is started explicitly after defaultFinish, so leaving through the
			// title bar lands on the main screen instead of depending on the back stack.
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.tt_base_right:
			// The completed list is always requested with the string "2", whatever this screen's
			// own orderStatus is.
			IntentUtil.start_activity(this, PassengerCompleteOrderListActivity.class,
					new BasicNameValuePair("orderStatus","2"));
			break;
		}
	}

}
