/*
 * Hosts DriverFaceFragment for one order. onCreate puts the fragment into
 * passenger_dliver_container, sets the title bar and registers the activity with AppContext.
 * Leaving through the title bar finishes the screen and then reopens DriverFlowProcessActivity for
 * the same order. That call passes the order number from this intent and a status looked up in
 * AppContext properties. The hardware back key only calls defaultFinish and does not reopen that
 * screen.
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
import com.miralin.fragment.DriverFaceFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class DriverFaceActivity extends BaseFragmentActivity implements View.OnClickListener{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_face);
		initView(savedInstanceState);
		// appContext is set after initView but before any click can reach goBakckProcess, which
		// reads properties through it.
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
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
		FragmentTransaction mFragementTransaction=getSupportFragmentManager().beginTransaction(); 
		//得到FragmentActivity最顶层的容器View的id 
		mFragementTransaction.replace(R.id.passenger_dliver_container, new DriverFaceFragment());
		mFragementTransaction.commit();
		//初始化标题
		
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("当面收货");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		
	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			// Both title-bar views close this screen and then open the process screen for the
			// order.
			defaultFinish();
			goBakckProcess();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			goBakckProcess();
			break;
		}
	}
	
	private void goBakckProcess() {
		// If the orderNumber extra is absent, the string concatenation below builds the key
		// "null_orderStatus".
		String orderNumber = getIntent().getStringExtra("orderNumber");
		
		// "2" is the status sent on when AppContext has no non-empty stored value for this order.
		String orderStatus = "2";
		
		// The key is the order number plus "_orderStatus"; for example, order "A1" reads property
		// "A1_orderStatus", and a non-empty stored value overrides the fallback.
		if (!CommonUtil.stringIsEmpty(appContext.getProperty(orderNumber+"_orderStatus"))) {
			orderStatus = appContext.getProperty(orderNumber+"_orderStatus");
		}
		
		Class<DriverFlowProcessActivity> targetClass = DriverFlowProcessActivity.class;
		BasicNameValuePair param_orderNumber = new BasicNameValuePair("orderNumber",
				orderNumber);
		BasicNameValuePair param_orderStatus = new BasicNameValuePair("orderStatus",
				orderStatus);
		// DriverFlowProcessActivity reads orderStatus as a string and parses it with
		// Integer.valueOf, so the value sent must be a decimal number.
		IntentUtil.start_activity(this, targetClass, param_orderNumber,param_orderStatus);
	}
}
