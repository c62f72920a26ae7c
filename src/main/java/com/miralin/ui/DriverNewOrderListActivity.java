/*
 * Shows a DriverNewOrderListFragment for the order status read from the "orderStatus" string
 * extra, and sets the screen title from that status. For status 0 a right-hand button appears that
 * opens DriverMissOrderListActivity with status 100. Both back views finish this screen and then
 * start AppMainActivity, while the hardware back key only closes the screen through
 * appContext.finishActivityByName.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.DriverNewOrderListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class DriverNewOrderListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout tt_base_left_back;
	private ImageView btn_left;
	private TextView tv_title;
	private AppContext appContext;
	private int orderStatus;
	private LinearLayout tt_base_right;
	private TextView tt_base_right_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_order_list);
		// Parsed before initView because the fragment and the title both need it; a missing or
		// non-numeric extra makes Integer.valueOf throw.
		orderStatus = Integer.valueOf(getIntent().getStringExtra("orderStatus"));
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(DriverNewOrderListActivity.this);
		if (!appContext.isNetworkConnected()) {
			ToastUtil
					.showLong(appContext, R.string.network_not_connected);
		}
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			appContext.finishActivityByName(DriverNewOrderListActivity.this);
           return true;
        }
        else
        {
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

	/**
	 * 初始化view
	 */
	private void initView(Bundle savedInstanceState) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = fragmentManager
				.beginTransaction();
		// Replaces whatever is in publish_container, so the screen holds one list fragment built
		// for this status.
		mFragementTransaction.replace(R.id.publish_container,
				new DriverNewOrderListFragment(orderStatus));
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		//错过的订单
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		// Status 0 is the only value that makes the right-hand button visible, which is the route
		// to onClick's tt_base_right case. The values 0, 1, 2 and 100 get their own titles, and
		// any other value gets the generic one.
		if(orderStatus==0){
			tt_base_right.setVisibility(View.VISIBLE);
			tt_base_right_text.setText("错过的订单");
			tv_title.setText("新订单列表");
		}else if(orderStatus==1){
			tv_title.setText("进行中订单列表");
		}else if(orderStatus==2){
			tv_title.setText("已完成订单列表");
		}else if(orderStatus==100){
			tv_title.setText("错过的订单");
		}else{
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
			// Unlike the hardware back key, the on-screen back views start AppMainActivity after
			// finishing this screen.
			defaultFinish();
			IntentUtil.start_activity(DriverNewOrderListActivity.this,
					AppMainActivity.class);
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			IntentUtil.start_activity(DriverNewOrderListActivity.this,
					AppMainActivity.class);
			break;
		case R.id.tt_base_right:
			// Passes orderStatus "100", which DriverMissOrderListActivity parses with
			// Integer.valueOf to give its fragment and title the missed-orders status.
			IntentUtil.start_activity(DriverNewOrderListActivity.this,
					DriverMissOrderListActivity.class, new BasicNameValuePair("orderStatus","100"));
			break;
		}
	}
}
