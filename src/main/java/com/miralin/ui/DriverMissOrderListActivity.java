/*
 * Shows a DriverMissOrderListFragment for the order status read from the "orderStatus" string
 * extra, and sets the screen title from that status. onCreate parses the extra before calling
 * initView, because initView passes the number to the fragment and uses it to choose the title.
 * The hardware back key and both back views close the screen through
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
import com.miralin.fragment.DriverMissOrderListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class DriverMissOrderListActivity extends BaseFragmentActivity implements View.OnClickListener {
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
		// The extra must be present and numeric, because Integer.valueOf throws otherwise; for
		// example, "100" gives the title for missed orders.
		orderStatus = Integer.valueOf(getIntent().getStringExtra("orderStatus"));
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(DriverMissOrderListActivity.this);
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
			// Returning true consumes the key, so the base class's back handling does not also
			// run.
			appContext.finishActivityByName(DriverMissOrderListActivity.this);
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
				new DriverMissOrderListFragment(orderStatus));
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		//错过的订单
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		// Only status 0 makes the right-hand button visible and labels it. The values 0, 1, 2 and
		// 100 each get their own title, and any other value gets the generic order-list title.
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
			appContext.finishActivityByName(DriverMissOrderListActivity.this);
			break;
		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(DriverMissOrderListActivity.this);
			break;
		}
	}
}
