/*
 * Screen where a shipper fills in information, hosted by PassengerCertificateFragment under the
 * title "填写信息". onCreate builds the views and registers with AppContext. It then warns with a long
 * toast when no network is connected, but the warning does not stop the screen from opening. The
 * back key closes it through defaultFinish(), while the title-bar controls ask AppContext to
 * finish this activity by name, a different path from the key.
 */
package com.miralin.ui;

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
import com.miralin.fragment.PassengerCertificateFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 货主填写信息界面
 */
public class PassengerCertificateActivity extends BaseFragmentActivity implements OnClickListener {

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;// 全局Context
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_driver_info);
		initView(savedInstanceState);
		// appContext is assigned after initView, so initView must not use it; onClick can, because
		// clicks only arrive after onCreate returns.
		appContext=(AppContext)PassengerCertificateActivity.this.getApplication();
		appContext.addActivity(PassengerCertificateActivity.this);
		/*网络状态监听*/
		if(!appContext.isNetworkConnected()){
			ToastUtil.showLong(appContext, R.string.network_not_connected);//网络已断开！
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	private void initView(Bundle savedInstanceState) 
	{
		/* --------begin 修改标题栏资源--------*/
		FragmentManager mFragementManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = mFragementManager
				.beginTransaction();
		PassengerCertificateFragment passengerCertificateFragment = new PassengerCertificateFragment();
		mFragementTransaction.replace(R.id.publish_container, passengerCertificateFragment);
		mFragementTransaction.commit();
		
		btn_left = (ImageView) this.findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView) this.findViewById(R.id.tt_base_title);
		tv_title.setText("填写信息");
		btn_left.setOnClickListener(this);
		tt_base_left_back=(LinearLayout) this.findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		/*--------end--------*/
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			// Closing goes through the same AppContext this activity was added to in onCreate,
			// rather than through defaultFinish() as the back key does.
			appContext.finishActivityByName(PassengerCertificateActivity.this);
			break;
		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(PassengerCertificateActivity.this);
			break;
		}
	}

}
