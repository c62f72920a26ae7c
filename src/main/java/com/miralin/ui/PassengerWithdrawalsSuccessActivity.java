/*
 * Shows a withdrawal-success screen whose back views and confirm button both lead to
 * AppMainActivity. onCreate inflates the layout and wires the title-bar views and the confirm
 * button to onClick. It then fetches the shared AppContext, which the confirm button uses as the
 * Intent context.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;

public class PassengerWithdrawalsSuccessActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private LinearLayout tt_base_left_back;
	private TextView tv_title;
	private ImageView btn_left;

	private LinearLayout tt_base_right;
	private TextView tt_base_right_text;

	private AppContext appContext;

	private Button mWithdrawaslsSuccessBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_withdrawals_successed);
		initView();
		initHelper();
	}

	private void initHelper() {
		// Taken from AppContext.getInstance, not from getApplication; it runs after initView, and
		// appContext is read only when the confirm button is clicked.
		appContext = AppContext.getInstance();
	}

	private void initView() {
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		// onClick has no case for this view's id, so a tap on the right title-bar area does
		// nothing.
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		tv_title.setText("提现成功");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

		mWithdrawaslsSuccessBtn = (Button) findViewById(R.id.passenger_withdrawasls_success_btn);
		mWithdrawaslsSuccessBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*
		 * this is a left button
		 */
		case R.id.tt_base_left_back_arrow:
		case R.id.tt_base_left_back:
			// The back views finish first and then start AppMainActivity, while the confirm button
			// starts it first and finishes afterwards; both paths end on the main screen.
			defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;

		case R.id.passenger_withdrawasls_success_btn:
			Intent intent = new Intent();
			intent.setClass(appContext, AppMainActivity.class);
			startActivity(intent);
			defaultFinish();
			break;
		}

	}

}
