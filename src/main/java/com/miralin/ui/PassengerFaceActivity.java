/*
 * Shows the face-to-face handover screen for one order, putting PassengerFaceFragment in
 * passenger_dliver_container under the title "当面交货". Tapping the back arrow or its row calls
 * defaultFinish and then opens PassengerFlowProcessActivity. That screen receives the order number
 * from the incoming intent and a stored or default order status. The hardware back key only calls
 * defaultFinish and opens nothing.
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
import com.miralin.fragment.PassengerFaceFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class PassengerFaceActivity extends BaseFragmentActivity implements View.OnClickListener{

	private AppContext appContext;
	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back; //返回按钮的父LinearLayout
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_face);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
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
		mFragementTransaction.replace(R.id.passenger_dliver_container, new PassengerFaceFragment());
		mFragementTransaction.commit();
		btn_left=(ImageView)findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView)findViewById(R.id.tt_base_title);
		tv_title.setText("当面交货");
		btn_left.setOnClickListener(this);
		tt_base_left_back=(LinearLayout)findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			// Both taps run the same two steps in the same order; the hardware key path stops
			// after the first.
			goBakckProcess();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			goBakckProcess();
			break;
		}
	}

	private void goBakckProcess(){
		/***
		 * 返回流程页，带上订单号和已保存的订单状态（默认为2）
		 */
		String orderNumber = getIntent().getStringExtra("orderNumber");
		String orderStatus = "2";
		// The key joins the order number and a suffix, so order "A100" reads "A100_orderStatus".
		// An empty or missing value keeps "2", and a null orderNumber gives the key
		// "null_orderStatus".
		if (!CommonUtil.stringIsEmpty(appContext.getProperty(orderNumber + "_orderStatus"))) {
			orderStatus = appContext.getProperty(orderNumber + "_orderStatus");
		}
		// Both values travel as string extras, so the flow page receives the status as a string
		// such as "2", not as a number.
		IntentUtil.start_activity(this, PassengerFlowProcessActivity.class,new BasicNameValuePair("orderNumber", orderNumber),new BasicNameValuePair("orderStatus", orderStatus));
	}
}
