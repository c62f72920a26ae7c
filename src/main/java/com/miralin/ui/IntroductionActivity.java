/*
 * Shows the points guide for either drivers or shippers, chosen by the "introductionType" string
 * extra of the starting intent. onCreate registers the activity with AppContext, reads that extra,
 * then builds the view. The extra must be read first, because initView passes it to
 * IntroductionFragment and picks the title from it. Analytics sessions open in onResume and close
 * in onPause.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.IntroductionFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 积分攻略
 */
public class IntroductionActivity extends BaseFragmentActivity implements OnClickListener {

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;// 全局Context
	private Intent currentIntent;
	private String introductionType;//判断是车主攻略还是货主攻略
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		
		appContext=(AppContext)IntroductionActivity.this.getApplication();
		appContext.addActivity(IntroductionActivity.this);
		
		currentIntent = this.getIntent();
		// The expected values are "driver" and "passenger"; any other value keeps the layout's
		// default title but is still handed to the fragment.
		introductionType = currentIntent.getStringExtra("introductionType");
		initView(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true after defaultFinish() consumes the back press, so the superclass does not
		// also act on it.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			defaultFinish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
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

	private void initView(Bundle savedInstanceState) {
		/* --------begin 修改标题栏资源--------*/
		FragmentManager mFragementManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = mFragementManager.beginTransaction();
		
		// The fragment receives the same type string, so its content matches the title chosen
		// below.
		IntroductionFragment introductionFragment = new IntroductionFragment(introductionType);
		mFragementTransaction.replace(R.id.introduction_container, introductionFragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) this.findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) this.findViewById(R.id.tt_base_title);
		if (introductionType.equals("driver")) {
			tv_title.setText("车主攻略");
		}else if(introductionType.equals("passenger")){
			tv_title.setText("货主攻略");
		}
		
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) this.findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		/*--------end--------*/
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both title-bar controls end the activity exactly as the back key does.
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		}
	}

}
