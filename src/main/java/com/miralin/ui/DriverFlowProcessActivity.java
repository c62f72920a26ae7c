/*
 * Shows the driver's processing screen for one order. onCreate parses the orderStatus extra and
 * hands it to a DriverFlowProcessFargment placed in publish_container, under a fixed title.
 * Leaving through the title bar finishes the screen and opens an order list chosen from that
 * status. The hardware back key only calls defaultFinish.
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
import com.miralin.fragment.DriverFlowProcessFargment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * 司机端订单处理
 */
public class DriverFlowProcessActivity extends BaseFragmentActivity implements View.OnClickListener {
	private int orderStatus;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_flow_process);
		// orderStatus must be a decimal string in the intent; DriverFaceActivity sends either the
		// stored property or "2". A missing or non-numeric extra makes Integer.valueOf throw
		// before the view is built.
		orderStatus = Integer
				.valueOf(getIntent().getStringExtra("orderStatus"));

		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		// The status is parsed before initView because the fragment constructor and the later back
		// navigation both depend on it.
		initView(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onPause and onResume are called from the matching lifecycle methods so
		// Umeng can time each visit to this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private AppContext appContext;

	/**
	 * 标题左盒子
	 */
	private LinearLayout tt_base_left_back;

	/**
	 * 标题左按钮
	 */
	private ImageView btn_left;

	/**
	 * 标题文本
	 */
	private TextView tv_title;

	/**
	 * 初始化View
	 */
	private void initView(Bundle savedInstanceState) {
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 得到FragmentActivity最顶层的容器View的id
		mFragementTransaction.replace(R.id.publish_container,
				new DriverFlowProcessFargment(orderStatus));
		mFragementTransaction.commit();
		// 初始化标题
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
			// Example: orderStatus 5 opens DriverCompleteOrderListActivity with "2", whose title
			// branch then shows its completed-list title. orderStatus 2, which is
			// DriverFaceActivity's fallback, instead opens DriverOrderListActivity with "1".
			if(orderStatus==0x05){		//状态为已完成，则返回到已完成列表
				IntentUtil.start_activity(this, DriverCompleteOrderListActivity.class,new BasicNameValuePair("orderStatus", "2"));
			}else{		//其他状态都返回到进行中列表
				IntentUtil.start_activity(this, DriverOrderListActivity.class,new BasicNameValuePair("orderStatus", "1"));
			}
			break;
		// The arrow repeats the box's branch, so both controls pick the same list for a given
		// status.
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			if(orderStatus==0x05){		//状态为已完成，则返回到已完成列表
				IntentUtil.start_activity(this, DriverCompleteOrderListActivity.class,new BasicNameValuePair("orderStatus", "2"));
			}else{		//其他状态都返回到进行中列表
				IntentUtil.start_activity(this, DriverOrderListActivity.class,new BasicNameValuePair("orderStatus", "1"));
			}
			break;
		}
	}

}
