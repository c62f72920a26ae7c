/*
 * Edits an existing driver route and sends the changed route to the server. onCreateView reads the
 * route id, addresses, cities and the return and enabled flags from the host activity's intent,
 * and onStart copies them into two address views and two checkboxes. Tapping an address opens
 * PublishPositionActivity, and onActivityResult stores the picked address and city. Submitting
 * checks the inputs and network, then PostSaveDriverLineTask builds a DriverLine, serializes it
 * with Gson and passes it to AppContext.CombineLine in the background. The task records the
 * outcome in errorCode, and onPostExecute reads it to open DriverPublishedRouteActivity or show a
 * failure toast.
 */
package com.miralin.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.DriverLine;
import com.miralin.bean.Result;
import com.miralin.ui.DriverPublishedRouteActivity;
import com.miralin.ui.PublishPositionActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 编辑线路Fragment
 * 
 */
public class DriverPublishRouteEditingFragment extends Fragment implements OnClickListener {
	private AppContext appContext;// 全局Context
	private Intent currentIntent;
	private CustomProgressDialog progressDialog;

	private Button publish_driver_next;
	private TextView publish_driver_come;
	private TextView publish_driver_go;
	private EditText publish_driver_car_weight;
	private EditText publish_driver_memo;
	private CheckBox cb_wangfan;
	private CheckBox cb_enable;
	private DriverLine driverLine;
	private String fromCity;
	private String toAddress;
	private String fromAddress;
	private String toCity;
	private String name;
	private String district;
	private String districtDetail;
	/**
	 * Set to "100" when CombineLine returns without an AppException and to "200" when it throws.
	 * onPostExecute treats any value other than "100" as failure.
	 */
	private String errorCode = "";

	private String isReturnAble;// 是否回程(1回程 0不回程)
	private String isEnable;// 是否可用(1可用 0不可用)
	private String Id;// 线路ID

	private void initHelper() {
		appContext = AppContext.getInstance();
		// The route data comes from the host activity's intent, so it must arrive as extras on
		// that activity. initIntentData reads this field and needs it set first.
		currentIntent = getActivity().getIntent();
	}

	private void initIntentData() {
		// A missing extra leaves its field null. initData then shows an empty address or an
		// unchecked box, because only "1" checks a box.
		this.Id = currentIntent.getStringExtra("Id");
		this.fromAddress = currentIntent.getStringExtra("fromAddress");
		this.toAddress = currentIntent.getStringExtra("toAddress");
		this.fromCity = currentIntent.getStringExtra("fromCity");
		this.toCity = currentIntent.getStringExtra("toCity");
		this.isReturnAble = currentIntent.getStringExtra("isReturnAble");
		this.isEnable = currentIntent.getStringExtra("isEnable");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onPause() {
		super.onPause();
		// Umeng page tracking pairs this end call with the onPageStart call in onResume.
		MobclickAgent.onPageEnd("路线编辑浏览页");
		// Saves the checkbox states as "1"/"0" into the same fields the intent filled. When
		// onStart runs initData again, the user's choices are restored instead of the original
		// extras.
		isReturnAble = cb_wangfan.isChecked() ? "1" : "0";
		isEnable = cb_enable.isChecked() ? "1" : "0";
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("路线编辑浏览页");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initIntentData, which reads currentIntent.
		initHelper();
		this.initIntentData();
		final View rootView = inflater.inflate(
				R.layout.fragment_driver_publish,
				container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Runs on every start, so the views are rebuilt from the fields each time.
		initData();
		super.onStart();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code: 700 updates the start, 800 updates
		// the destination, and any other code, such as a cancel, changes nothing.
		if (resultCode == 700) {
			fromAddress = data.getStringExtra("searchAddress");
			fromCity = data.getStringExtra("city");
			publish_driver_come.setText(fromAddress);
		} else if (resultCode == 800) {
			toAddress = data.getStringExtra("searchAddress");
			toCity = data.getStringExtra("city");
			publish_driver_go.setText(toAddress);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(View rootView) {
		publish_driver_next = (Button) rootView.findViewById(R.id.publish_driver_next);
		// The layout's button is relabelled to a submit caption for editing.
		publish_driver_next.setText("提交");
		publish_driver_next.setOnClickListener(this);
		publish_driver_come = (TextView) rootView.findViewById(R.id.publish_driver_come);
		publish_driver_come.setOnClickListener(this);
		publish_driver_go = (TextView) rootView.findViewById(R.id.publish_driver_go);
		publish_driver_go.setOnClickListener(this);
		cb_enable = (CheckBox) rootView.findViewById(R.id.cb_enable);
		cb_wangfan = (CheckBox) rootView.findViewById(R.id.cb_wangfan);
	}

	private void initData() {
		publish_driver_come.setText(this.fromAddress);
		publish_driver_go.setText(this.toAddress);

		// 选择是否为回程
		if (!CommonUtil.stringIsEmpty(this.isReturnAble)
				&& this.isReturnAble.equals("1")) {
			cb_wangfan.setChecked(true);
		} else {
			cb_wangfan.setChecked(false);
		}

		// 选择是否为可用
		if (!CommonUtil.stringIsEmpty(this.isEnable)
				&& this.isEnable.equals("1")) {
			cb_enable.setChecked(true);
		} else {
			cb_enable.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_driver_come:
			Intent fromintent = new Intent(getActivity(),
					PublishPositionActivity.class);
			fromintent.putExtra("fromActivity", "editroutefrom");
			// Request codes 700 and 800 match the result codes tested in onActivityResult.
			startActivityForResult(fromintent, 700);
			break;
		case R.id.publish_driver_go:
			Intent tointent = new Intent(getActivity(),
					PublishPositionActivity.class);
			tointent.putExtra("fromActivity", "editrouteto");
			startActivityForResult(tointent, 800);
			break;
		case R.id.publish_driver_next:
			// Checks the trimmed text shown in the view, not the fields. A blank or
			// whitespace-only address stops the submit with a toast.
			if (CommonUtil
					.stringIsEmpty(publish_driver_come.getText().toString()
							.trim())) {
				ToastUtil.showLong(getActivity(), "请选择您的起始地");
				return;
			}
			if (CommonUtil
					.stringIsEmpty(publish_driver_go.getText().toString()
							.trim())) {
				ToastUtil.showLong(getActivity(), "请选择您的目的地");
				return;
			}
			// Without a network the task is never started and no progress dialog appears.
			if (!appContext.isNetworkConnected()) {
				ToastUtil.showLong(appContext,
						R.string.network_not_connected);
				return;
			}
			new PostSaveDriverLineTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 启动加载提示框
	 */
	private void startProgressDialog() {
		// The dialog is created lazily. stopProgressDialog nulls it, so the next start builds a
		// new one for the current activity.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(getActivity());
			progressDialog.setMessage("正在加载，请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * 关闭加载提示框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public class PostSaveDriverLineTask extends
			AsyncTask<String, Integer, Result> {

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is dismissed first in every case. The method then returns if the fragment
			// has left its activity, because the toast and the navigation both need one.
			stopProgressDialog();
			if (getActivity() == null) {
				return;
			}
			// Success needs errorCode "100" plus a non-null result whose isSuccess is true. A call
			// that returns isSuccess false shows the same toast as an AppException.
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					IntentUtil.start_activity(getActivity(),
							DriverPublishedRouteActivity.class);
				} else {
					ToastUtil.showLong(
							getActivity(), "修改线路失败");
				}
			} else {
				ToastUtil.showLong(getActivity(), "修改线路失败");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				// 提交线路信息到服务器
				driverLine = new DriverLine();
				// Setting the id marks this as an update of an existing line. The add-route
				// fragment leaves it unset.
				driverLine.setId(DriverPublishRouteEditingFragment.this.Id);
				driverLine.setStartCityName(fromCity);
				driverLine.setStartName(fromAddress);
				driverLine.setEndCityName(toCity);
				driverLine.setEndName(toAddress);
				// 选择是否为回程
				if (cb_wangfan.isChecked()) {
					driverLine.setReturnAble(1);
				} else {
					driverLine.setReturnAble(0);
				}
				// 选择是否为可用
				if (cb_enable.isChecked()) {
					driverLine.setIsEnabled(1);
				} else {
					driverLine.setIsEnabled(0);
				}

				// Sends the line as Gson JSON together with the device id and the stored
				// "user_phone" property. The response replaces the default Result only if no
				// exception is thrown.
				response = AppContext.CombineLine(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						new Gson().toJson(driverLine));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			// After an AppException, the empty Result created at the start is returned.
			return response;
		}
	}

}
