/*
 * Shows one of the driver's published routes from the values passed in the launching intent. From
 * here the driver can open the route on a map, hand it to an editing screen, or delete it.
 * onCreate binds the views and copies the intent extras into string fields, and onStart writes the
 * two addresses into labels. Deletion runs as confirmation dialog, network check, then a
 * background task that calls AppContext.DeleteLine. The task passes its outcome to onPostExecute
 * through the shared errorCode and appException fields, with a progress dialog shown around it.
 */
package com.miralin.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * 路线编辑
 */
public class DriverPublishedRouteEditActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView btn_left, btn_right, driver_route_to, driver_route_from,
			tv_title,tv_iswangfan,tv_isEnable;
	private LinearLayout ll_left,driver_route_map;

	private AppContext appContext;

	private Intent currentIntent;
	private CustomProgressDialog progressDialog;
	private AppException appException;

	private Dialog dialog;
	private String Id;
	/**
	 * Set in doInBackground to "100" when DeleteLine returns and "200" when it throws
	 * AppException; onPostExecute reads it on the main thread to pick the branch.
	 */
	private String errorCode = "";
	/**
	 * All kept as the raw extra strings; an extra that was not supplied leaves its field null.
	 */
	private String fromAddress,toAddress,fromCity,toCity,isReturnAble,isEnable,fromlatX,fromlonY,tolatX,tolonY,carWeight;

	private Button driver_route_modify;
	private TextView driver_route_weight;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_route);
		// Views are bound here so the labels exist when onStart later calls initData; the intent
		// values are also loaded in onCreate, so they are set before that first onStart.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		currentIntent = getIntent();
		initIntendData();

		// Only a warning: the screen still opens, and the delete confirmation repeats the check
		// before any request is sent.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	/**
	 * 获得上一个页面传递过来的数据
	 */
	private void initIntendData(){
		Id = currentIntent.getStringExtra("Id");
		fromAddress = currentIntent.getStringExtra("fromAddress");
		toAddress = currentIntent.getStringExtra("toAddress");
		fromCity = currentIntent.getStringExtra("fromCity");
		toCity = currentIntent.getStringExtra("toCity");
		isReturnAble = currentIntent.getStringExtra("isReturnAble");
		isEnable = currentIntent.getStringExtra("isEnable");
		fromlatX = currentIntent.getStringExtra("fromlat");
		fromlonY = currentIntent.getStringExtra("fromlon");
		tolatX = currentIntent.getStringExtra("tolat");
		tolonY = currentIntent.getStringExtra("tolon");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit as btn_left and returns true so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Paired with onPageStart in onResume so the analytics page time covers exactly the
		// resumed period.
		MobclickAgent.onPageEnd("路线编辑页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("路线编辑页");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs again each time the screen becomes visible, such as after returning from the map or
		// editor, but the fields are never reloaded, so the labels show the values from the
		// original intent.
		initData();
	}

	private void initData() {

		driver_route_from.setText("起始地：" + fromAddress);
		driver_route_to.setText("目的地：" + toAddress);

	}

	private void initView(Bundle savedInstanceState) {
		btn_left = (TextView) this.findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("路线查看");

		btn_left.setOnClickListener(this);
		// The right header button is not kept in a field; its click opens the delete confirmation.
		findViewById(R.id.btn_right).setOnClickListener(this);
		driver_route_from = (TextView) findViewById(R.id.driver_route_from);
		driver_route_to = (TextView) findViewById(R.id.driver_route_to);
		driver_route_map = (LinearLayout) findViewById(R.id.driver_route_map);
		driver_route_map.setOnClickListener(this);


		tv_iswangfan = (TextView) findViewById(R.id.tv_iswangfan);
		tv_isEnable = (TextView) findViewById(R.id.tv_isEnable);


		driver_route_modify = (Button) findViewById(R.id.driver_route_modify);
		driver_route_modify.setOnClickListener(this);

		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_left.setOnClickListener(this);

	}




	public class PostDeleteDriverLineTask extends
			AsyncTask<String, Integer, Result> {
		@Override
		protected Result doInBackground(String... params) {
			// If DeleteLine throws, this empty Result is returned unchanged, and onPostExecute
			// ignores it because errorCode is then "200".
			Result response = new Result();

			try {
				// The request identifies the caller by device id and the stored "user_phone"
				// property, and the route by Id.
				response = AppContext.DeleteLine(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"), Id);
				errorCode = "100";
			} catch (AppException e) {

				appException = e;
				errorCode = "200";
			}

			return response;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();

			if (errorCode.equals("100")) {
				// A call that returned normally can still report failure in its Result, which gets
				// its own toast instead of the exception message.
				if (result != null && result.isSuccess()) {
					// Opens the route list and finishes this screen.
					IntentUtil.start_activity(DriverPublishedRouteEditActivity.this, DriverPublishedRouteActivity.class);
					// Finishing after starting the list means back navigation does not return to
					// the route that was just deleted.
					finish();
				} else {
					ToastUtil.showLong(DriverPublishedRouteEditActivity.this, "删除线路失败");
				}

			} else {
				appException.makeToast(DriverPublishedRouteEditActivity.this);
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	private void deleteRoute() {
		// A new dialog is built on every call and replaces the field, so the button handlers
		// always dismiss the dialog currently shown.
		dialog = new Dialog(DriverPublishedRouteEditActivity.this,R.style.custom_dialog);
		dialog.setContentView(R.layout.custom_dialog_layout);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView positiveButton = (TextView) dialog.findViewById(R.id.positiveButton);
		TextView negativeButton = (TextView) dialog.findViewById(R.id.negativeButton);
		title.setText("信息提示");
		message.setText("您确认要删除该条线路吗？");
		message.setVisibility(View.VISIBLE);
		positiveButton.setText("确认");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					// Dismissed before the task starts so only the progress dialog remains on
					// screen while the request runs.
					dialog.dismiss();
				}
				if (!appContext.isNetworkConnected()) {
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				} else {
					new PostDeleteDriverLineTask().execute();
				}
			}
		});
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		dialog.show();
		
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_left:
				defaultFinish();
				break;

			case R.id.btn_right:
				deleteRoute();
				break;

			case R.id.driver_route_modify:
				// The editor receives the ids, addresses, cities and flags but none of the
				// coordinates.
				IntentUtil.start_activity(this,DriverPublishRouteEditingAcitivity.class,
						new BasicNameValuePair("Id", Id),
						new BasicNameValuePair("fromAddress", fromAddress),
						new BasicNameValuePair("toAddress", toAddress),
						new BasicNameValuePair("fromCity", fromCity),
						new BasicNameValuePair("toCity", toCity),
						new BasicNameValuePair("isReturnAble", isReturnAble),
						new BasicNameValuePair("isEnable", isEnable));
				break;

			case R.id.driver_route_map:
				// String.valueOf on a null String field yields the text "null", so a missing
				// coordinate reaches the map screen as that four-letter string.
				IntentUtil.start_activity(this, PublishRouteMapActivity.class,
						new BasicNameValuePair("fromAddress", fromAddress),
						new BasicNameValuePair("toAddress", toAddress),
						new BasicNameValuePair("fromCity", fromCity),
						new BasicNameValuePair("toCity", toCity),
						new BasicNameValuePair("fromlat", String.valueOf(fromlatX)),
						new BasicNameValuePair("fromlon", String.valueOf(fromlonY)),
						new BasicNameValuePair("tolat", String.valueOf(tolatX)),
						new BasicNameValuePair("tolon", String.valueOf(tolonY)));
				break;

			case R.id.ll_left:
				// Unlike btn_left, this area closes the screen through AppContext's own activity
				// bookkeeping.
				appContext.finishActivityByName(DriverPublishedRouteEditActivity.this);
				break;
		}
	}



	private void startProgressDialog() {
		// Created lazily; stopProgressDialog clears the field, so each task run gets a fresh
		// dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载，请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
