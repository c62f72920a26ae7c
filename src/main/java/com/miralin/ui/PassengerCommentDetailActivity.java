/*
 * Shows the details of a shipper's rating through PassengerCommentDetailFragment under the title
 * "评价详情". onCreate builds the views, registers with AppContext and shows a warning toast once if
 * the network is disconnected at that moment. The back key and both title-bar controls all close
 * it through defaultFinish(). Analytics tracking follows onResume and onPause.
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
import com.miralin.fragment.PassengerCommentDetailFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 货主评价详情
 */
public class PassengerCommentDetailActivity extends BaseFragmentActivity implements OnClickListener {

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;// 全局Context
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_comment_detail);
		initView(savedInstanceState);
		// Registration happens after initView, so appContext is null during view setup and only
		// valid from here on.
		appContext=(AppContext)PassengerCommentDetailActivity.this.getApplication();
		appContext.addActivity(PassengerCommentDetailActivity.this);
		/*网络状态监听*/
		if(!appContext.isNetworkConnected()){
			ToastUtil.showLong(appContext, R.string.network_not_connected);//网络已断开！
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A handled back press returns true so the event stops here; other keys defer to the
		// superclass.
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
		PassengerCommentDetailFragment passengerCommentDetailFragment = new PassengerCommentDetailFragment();
		// A new fragment instance replaces whatever passenger_comment_container holds on each
		// onCreate, including after recreation.
		mFragementTransaction.replace(R.id.passenger_comment_container, passengerCommentDetailFragment);
		mFragementTransaction.commit();
		
		btn_left = (ImageView) this.findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView) this.findViewById(R.id.tt_base_title);
		tv_title.setText("评价详情");
		btn_left.setOnClickListener(this);
		tt_base_left_back=(LinearLayout) this.findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		/*--------end--------*/
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back area and the arrow share one action, so changing the exit behaviour means
		// editing both cases.
		case R.id.tt_base_left_back:
			PassengerCommentDetailActivity.this.defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			PassengerCommentDetailActivity.this.defaultFinish();
			break;
		}
	}

}
