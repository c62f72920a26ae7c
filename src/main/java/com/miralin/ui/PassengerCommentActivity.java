/*
 * Hosts the rating screen in passenger_comment_container under the title "评价". Leaving through
 * either title-bar control finishes this activity and opens PassengerCompleteOrderListActivity
 * with "orderStatus" set to "2". The hardware back key only finishes it and does not open the
 * list. onCreate builds the views before registering with AppContext, so initView cannot use
 * appContext.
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
import com.miralin.fragment.PassengerCommentFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * 货主评价界面
 */
public class PassengerCommentActivity extends BaseFragmentActivity implements
		OnClickListener {

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private AppContext appContext;// 全局Context

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_comment);
		initView(savedInstanceState);
		appContext = (AppContext) PassengerCommentActivity.this
				.getApplication();
		appContext.addActivity(PassengerCommentActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back consumes the key and closes the screen without the list navigation that the
		// title-bar controls add.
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
		if (savedInstanceState == null) {
		FragmentManager mFragementManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = mFragementManager.beginTransaction();
		PassengerCommentFragment passengerCommentFragment = new PassengerCommentFragment();
		mFragementTransaction.replace(R.id.passenger_comment_container, passengerCommentFragment);
		mFragementTransaction.commit();
		}

		btn_left = (ImageView) this.findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) this.findViewById(R.id.tt_base_title);
		tv_title.setText("评价");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) this.findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		/*--------end--------*/

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back: {
			defaultFinish();
			// 返回已完成订单列表
			BasicNameValuePair orderPair1 = new BasicNameValuePair( "orderStatus", "2");
			// Each branch builds its own pair with the same key and value, so both controls open
			// the completed-order list with orderStatus "2".
			IntentUtil.start_activity(PassengerCommentActivity.this,PassengerCompleteOrderListActivity.class, orderPair1);
		}
			break;
		case R.id.tt_base_left_back_arrow: {
			defaultFinish();
			// 返回已完成订单列表
			BasicNameValuePair orderPair = new BasicNameValuePair("orderStatus",
					"2");
			IntentUtil.start_activity(PassengerCommentActivity.this,
					PassengerCompleteOrderListActivity.class, orderPair);
		}
			break;
		}
	}

}
