/*
 * Lists the passenger's orders of one status. The caller passes the status as the string extra
 * "orderStatus", which onCreate parses and then uses both to build
 * PassengerCompleteOrderListFragment and to pick the title. The activity registers with AppContext
 * and shows a long toast when there is no network, but it still opens the list. Every back path
 * calls appContext.finishActivityByName(this) rather than the base class finish.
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
import com.miralin.fragment.PassengerCompleteOrderListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerCompleteOrderListActivity extends BaseFragmentActivity implements View.OnClickListener{

	private AppContext appContext;
	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back; //返回按钮的父LinearLayout
	/**
	 * Parsed status: 0, 1 and 2 select the pending, in-progress and completed titles in initView,
	 * and any other value gets the generic "订单列表".
	 */
	private int orderStatus;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_order_list);
		// This must be parsed before initView, which reads it. A missing or non-numeric extra
		// makes Integer.valueOf throw NumberFormatException, while "2" yields 2 and the title
		// "已完成订单列表".
		orderStatus = Integer.valueOf(getIntent().getStringExtra("orderStatus"));
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appContext.finishActivityByName(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	
	private void initView(Bundle savedInstanceState){
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		// The fragment receives the status through its constructor, so the list it shows is fixed
		// when the activity is created.
		mFragementTransaction.replace(R.id.publish_container, new PassengerCompleteOrderListFragment(orderStatus));
		mFragementTransaction.commit();
		btn_left=(ImageView)findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView)findViewById(R.id.tt_base_title);
		
		if (orderStatus == 0) {
			tv_title.setText("待处理订单列表");
		}else if(orderStatus == 1){
			tv_title.setText("进行中订单列表");
		}else if (orderStatus == 2) {
			tv_title.setText("已完成订单列表");
		}else{
			tv_title.setText("订单列表");
		}
		
		btn_left.setOnClickListener(this);
		tt_base_left_back=(LinearLayout)findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			appContext.finishActivityByName(this);
			break;

		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(this);
			break;
		}
	}
}
