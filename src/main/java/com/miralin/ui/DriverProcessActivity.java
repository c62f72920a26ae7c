/*
 * Hosts a DriverProcessFragment built for the order status passed in the intent; the header back
 * controls close this screen and open an order list chosen by that status.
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
import com.miralin.fragment.DriverProcessFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 司机处理订单
 */
public class DriverProcessActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;
	private int orderStatus;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_process);
		// The orderStatus extra must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException for null or other text.
		orderStatus =Integer.valueOf(getIntent().getStringExtra("orderStatus"));
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		initView(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key only closes the screen; unlike the header back controls, it
			// opens no list.
			defaultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	private void initView(Bundle savedInstanceState) {
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
		// Replaces whatever is in the container with a fragment built for the parsed status.
		mFragementTransaction.replace(R.id.passenger_dliver_container, new DriverProcessFragment(orderStatus));
		mFragementTransaction.commit();
		//头部
        btn_left = (ImageView)findViewById(R.id.tt_base_left_back_arrow);
        tv_title = (TextView)findViewById(R.id.tt_base_title);
        tv_title.setText("订单处理");
        btn_left.setOnClickListener(this);
        tt_base_left_back = (LinearLayout)findViewById(R.id.tt_base_left_back);
        tt_base_left_back.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back_arrow:
		case R.id.tt_base_left_back:
			defaultFinish();
			// Status 5 opens the completed-order list with orderStatus "2"; every other status
			// opens the pending order list with "1".
			if(this.orderStatus == 5){
				BasicNameValuePair completPair = new BasicNameValuePair(
						"orderStatus", "2");
				IntentUtil.start_activity(DriverProcessActivity.this,
						DriverCompleteOrderListActivity.class, completPair);
			}else{
				BasicNameValuePair completPair = new BasicNameValuePair(
						"orderStatus", "1");
				IntentUtil.start_activity(DriverProcessActivity.this,
						DriverOrderListActivity.class, completPair);
			}
			break;
		default:
			break;
		
		}
		
	}
	
}
