/*
 * Lists a driver's orders for the status passed by the launching intent. Two fragments share the
 * same container: one lists orders by status and one by address. initView loads the status
 * fragment first and sets the title and the right-hand button from the status. The two tab views
 * swap the fragment in and out and trade highlight colours. The hardware back key leaves through
 * the application's finishActivityByName. The on-screen back controls finish the screen and open
 * AppMainActivity.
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
import com.miralin.fragment.DriverOrderListByAddressFragment;
import com.miralin.fragment.DriverOrderListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

//司机订单列表页面
public class DriverOrderListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;
	private int orderStatus;
	private LinearLayout tt_base_right;
	private TextView tt_base_right_text;
	private TextView driver_order_list_state, driver_order_list_address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_order_list_new);
		// Integer.valueOf throws NumberFormatException if the "orderStatus" extra is missing or
		// not numeric, so callers must pass a digit string such as "0" or "1".
		orderStatus = Integer.valueOf(getIntent().getStringExtra("orderStatus"));
		// initView runs before appContext is assigned; this works only because initView touches
		// views and fragments and never the application object.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the on-screen back controls, the hardware back key does not open
			// AppMainActivity afterwards.
			appContext.finishActivityByName(this);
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
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();// 开启fragment事务
		mFragementTransaction.replace(R.id.publish_container, new DriverOrderListFragment(orderStatus));
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);

		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);

		btn_left.setOnClickListener(this);
		driver_order_list_state = (TextView) findViewById(R.id.driver_order_list_state);
		driver_order_list_state.setOnClickListener(this);
		driver_order_list_address = (TextView) findViewById(R.id.driver_order_list_address);
		driver_order_list_address.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		// Status 0 shows the new-orders title with the right button hidden. Status 1 shows the
		// in-progress title and a visible button labelled as completed orders. Any other value
		// gets a generic title and a hidden button.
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
			// After finishing, the main screen is started explicitly, so leaving by this control
			// always lands on AppMainActivity.
			IntentUtil.start_activity(this, AppMainActivity.class);
			
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			
			break;
		case R.id.tt_base_right:
			// The completed list is always opened with status "2", whatever the status of this
			// screen.
			IntentUtil.start_activity(this, DriverCompleteOrderListActivity.class, new BasicNameValuePair("orderStatus", "2"));
			break;
		case R.id.driver_order_list_state:
			
			FragmentTransaction frangment_state=getSupportFragmentManager().beginTransaction();
			// Each tap creates a new fragment instance, and replace discards the one currently in
			// the container, so the list is rebuilt even if this tab was already showing.
			frangment_state.replace(R.id.publish_container, new DriverOrderListFragment(orderStatus)).commit();
			// The selected tab gets the style colour with white text and the other tab the
			// bottom-bar colour with black text; the address case below applies the mirror image.
			driver_order_list_state.setBackgroundColor(getResources().getColor(R.color.new_basic_style_color));
			driver_order_list_address.setBackgroundColor(getResources().getColor(R.color.new_index_buttom_color));
			driver_order_list_state.setTextColor(getResources().getColor(R.color.white));
			driver_order_list_address.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.driver_order_list_address:
			FragmentTransaction frangment_address=getSupportFragmentManager().beginTransaction();
			// The address fragment receives the same orderStatus, so both tabs filter on the
			// status this screen was opened with.
			frangment_address.replace(R.id.publish_container, new DriverOrderListByAddressFragment(orderStatus)).commit();
			driver_order_list_address.setBackgroundColor(getResources().getColor(R.color.new_basic_style_color));
			driver_order_list_state.setBackgroundColor(getResources().getColor(R.color.new_index_buttom_color));
			driver_order_list_address.setTextColor(getResources().getColor(R.color.white));
			driver_order_list_state.setTextColor(getResources().getColor(R.color.black));
			break;
		}
	}
}
