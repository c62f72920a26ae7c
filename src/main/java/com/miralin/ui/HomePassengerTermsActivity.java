/*
 * Static screen showing the points rules under the title "积分细则", with two back controls that close
 * it.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.ui.base.BaseFragmentActivity;

public class HomePassengerTermsActivity extends BaseFragmentActivity implements OnClickListener {
	private ImageView btn_left;

	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_terms);
		
		this.initView();
	}
	
	private void initView() {
		btn_left = (ImageView) this.findViewById(R.id.tt_base_left_back_arrow);
		btn_left.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tt_base_title);
		tv_title.setText("积分细则");
		tt_base_left_back = (LinearLayout) this.findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			// The back area goes through the base class's defaultFinish(), while the arrow calls
			// finish() directly and so skips anything extra that defaultFinish() does.
			finish();
			break;
		
		}
	}
}
