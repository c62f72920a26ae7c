/*
 * Hosts PassengerFindListFragment in publish_container under a header that shows the passenger's
 * point balance, a link to the points rules, and a right-hand button that opens the exchange
 * history list. At creation PageTaskGetPoints fetches the balance in the background for the phone
 * stored under "user_phone". It writes the balance into the header and stores it in the
 * "findPoints" shared preferences under "points". The task passes its outcome through the
 * errorCode and appException fields, which doInBackground writes and onPostExecute reads.
 */
package com.miralin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.fragment.PassengerFindListFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 乘客发现列表
 * 
 */
public class PassengerFindListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	// 错误码
	private String errorCode = "100";

	// 上下文
	private AppContext appContext;
	// 异常
	private AppException appException;

	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private TextView mFindPoints;
	private String points;
	private TextView mPointsRule;
	private LinearLayout tt_base_right;
	private TextView tt_base_right_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_find_list);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (appContext.isNetworkConnected() == false)
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		// Started only after appContext is assigned, because doInBackground reads it both for the
		// server call and for the phone number.
		new PageTaskGetPoints().execute();
	}

	// 退出时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCanBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key closes the screen through appContext and returns true, whereas
			// the on-screen back controls in onClick also reopen AppMainActivity.
			appContext.finishActivityByName(this);

		} else {
			isCanBack = super.onKeyDown(keyCode, event);
		}
		return isCanBack;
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
		// replace() swaps out any fragment already in publish_container for a fresh list fragment,
		// and commit() schedules the change rather than applying it at once.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragementTransaction.replace(R.id.publish_container,
				new PassengerFindListFragment());
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		tv_title.setText("发现");
		tt_base_right.setVisibility(View.VISIBLE);
		tt_base_right_text.setText("兑换记录");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		mFindPoints = (TextView) findViewById(R.id.passenger_find_my_points);
		mPointsRule = (TextView) findViewById(R.id.passenger_find_points_rule);
		mPointsRule.setOnClickListener(this);

	}

	public class PageTaskGetPoints extends AsyncTask<String, Integer, Result> {
		private boolean isRefresh = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// Stays null when getPoints throws, which is why onPostExecute checks errorCode before
			// touching result.
			Result response = null;
			try {
				response = AppContext.getPoints(appContext, appContext
						.getProperty("user_phone"));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Result result) {
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					// The balance is shown as the raw result string without parsing. It is cached
					// with commit(), which writes to disk synchronously.
					points = result.getResultData();
					mFindPoints.setText(points);
					SharedPreferences mSharedPreferences = PassengerFindListActivity.this
							.getSharedPreferences("findPoints",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("points", points);
					editor.commit();
				} else {
					ToastUtil.showLong(PassengerFindListActivity.this.appContext,
							"系统异常："+result.getErrorMessage());
				}

			} else if (errorCode.equals("200")) {
				// On an exception the header keeps whatever text it had and nothing is cached.
				appException.makeToast(appContext);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			// Both back controls finish this screen and then start AppMainActivity, unlike the
			// hardware back key.
			defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.tt_base_right:
			// Opens the exchange history on top of this screen, which stays in the back stack.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					PassengerFindHistoryListActivity.class);
			startActivity(intent);
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			IntentUtil.start_activity(this, AppMainActivity.class);
			break;
		case R.id.passenger_find_points_rule:
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(),
					HomePassengerTermsActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}
}
