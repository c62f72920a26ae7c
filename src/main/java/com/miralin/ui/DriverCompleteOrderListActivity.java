/*
 * Lists a driver's orders filtered by a status passed in the intent. onCreate parses the
 * orderStatus extra, which both picks the title and goes to DriverCompleteOrderListFragment, and
 * reads isFromUserCenter to decide where the title-bar back leads. The hardware back key only
 * calls defaultFinish. The title-bar controls instead finish through AppContext and then open
 * either the user centre or the main screen. Umeng analytics are paused and resumed with the
 * activity.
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
import com.miralin.fragment.DriverCompleteOrderListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class DriverCompleteOrderListActivity extends BaseFragmentActivity implements View.OnClickListener{
	private int orderStatus;
	private String isFromUserCenter="false";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_order_list);
		// The intent must carry orderStatus as a decimal string; a missing or non-numeric value
		// makes Integer.valueOf throw. For example, DriverFlowProcessActivity sends "2", giving
		// orderStatus 2.
		orderStatus = Integer.valueOf(getIntent().getStringExtra("orderStatus"));
		isFromUserCenter = getIntent().getStringExtra("isFromUserCenter");
		// Falling back to "false" when CommonUtil.stringIsEmpty reports the extra empty leaves a
		// string for the equals check in onClick, so only the exact text "true" routes to the user
		// centre.
		if (CommonUtil.stringIsEmpty(isFromUserCenter)) {
			isFromUserCenter = "false";
		}
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		
		// The network warning is only a toast; the fragment and title are already set up by then.
		if(!appContext.isNetworkConnected()){
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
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
	
	
	/** 标题左盒子 */
	 private LinearLayout tt_base_left_back;
	 
	 /** 标题左按钮 */
	 private ImageView btn_left;
	 
	     /** 标题文本  */
	   private TextView tv_title;
	   
	   
	/** 
	* 初始化View 
	*/ 
	private void initView(Bundle savedInstanceState) {
		FragmentTransaction mFragementTransaction=getSupportFragmentManager().beginTransaction(); 
		//得到FragmentActivity最顶层的容器View的id 
		mFragementTransaction.replace(R.id.publish_container, new DriverCompleteOrderListFragment(orderStatus));
		mFragementTransaction.commit();
		//初始化标题
		
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		// Status 0, 1 and 2 each get their own title; any other value, such as 5, gets the generic
		// order list title.
		if (orderStatus==0) {
			tv_title.setText("待处理订单列表");
		}else if (orderStatus==1) {
			tv_title.setText("进行中订单列表");
		}else if (orderStatus==2) {
			tv_title.setText("已完成订单列表");
		}else {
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
			// This path finishes through AppContext.finishActivityByName rather than
			// defaultFinish, then starts the target screen chosen by isFromUserCenter.
			appContext.finishActivityByName(this);
			if (isFromUserCenter.equals("true")) {	//从用户中心过来
				IntentUtil.start_activity(this, UserCenterAcitvity.class);
			}else {
				IntentUtil.start_activity(this, AppMainActivity.class);
			}
			break;
		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(this);
			if (isFromUserCenter.equals("true")) {	//从用户中心过来
				IntentUtil.start_activity(this, UserCenterAcitvity.class);
			}else {
				IntentUtil.start_activity(this, AppMainActivity.class);
			}
			break;
		}
	}
}
