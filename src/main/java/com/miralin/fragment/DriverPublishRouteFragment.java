/*
 * Creates a new driver route and submits it to the server. The user picks a start and a
 * destination through PublishPositionActivity, and onActivityResult stores each picked address and
 * city in fields while updating the matching view. Submitting checks that both addresses are shown
 * and the network is up, then runs PostSaveDriverLineTask. The task builds a DriverLine without an
 * id, serializes it with Gson and sends it through AppContext.CombineLine. It records the outcome
 * in errorCode, which onPostExecute reads to navigate or show a message.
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

/**
 * 又货添加线路UI
 * 
 */
public class DriverPublishRouteFragment extends Fragment implements OnClickListener {
	private AppContext appContext;// 全局Context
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
	 * "100" means CombineLine returned without an AppException and "200" means it threw.
	 * onPostExecute treats anything other than "100" as failure.
	 */
	private String errorCode = "";

	private void initHelper() {
		// No intent data is read, so the address and city fields stay null until the user picks a
		// location.
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		final View rootView = inflater.inflate(
				R.layout.fragment_driver_route_edit_view,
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
		// initData does nothing here, so the views keep whatever onActivityResult last wrote into
		// them.
		initData();
		super.onStart();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code 300 sets the start and 400 sets the destination. Other codes leave both
		// unchanged.
		if (resultCode == 300) {
			fromAddress = data.getStringExtra("searchAddress");
			fromCity = data.getStringExtra("city");
			publish_driver_come.setText(fromAddress);
		} else if (resultCode == 400) {
			toAddress = data.getStringExtra("searchAddress");
			toCity = data.getStringExtra("city");
			publish_driver_go.setText(toAddress);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(View rootView) {
		publish_driver_next = (Button) rootView.findViewById(R.id.publish_driver_next);
		// Unlike the edit screen, the button keeps its label from the layout.
		publish_driver_next.setOnClickListener(this);
		publish_driver_come = (TextView) rootView.findViewById(R.id.publish_driver_come);
		publish_driver_come.setOnClickListener(this);
		publish_driver_go = (TextView) rootView.findViewById(R.id.publish_driver_go);
		publish_driver_go.setOnClickListener(this);
		// Only the return checkbox is looked up, because the enabled flag is fixed when the task
		// builds the line.
		cb_wangfan = (CheckBox) rootView.findViewById(R.id.cb_wangfan);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_driver_come:
			Intent fromintent = new Intent(getActivity(),
					PublishPositionActivity.class);
			fromintent.putExtra("fromActivity", "routefrom");
			// Request codes 300 and 400 match the result codes tested in onActivityResult.
			startActivityForResult(fromintent, 300);
			break;
		case R.id.publish_driver_go:
			Intent tointent = new Intent(getActivity(),
					PublishPositionActivity.class);
			tointent.putExtra("fromActivity", "routeto");
			startActivityForResult(tointent, 400);
			break;
		case R.id.publish_driver_next:
			// Checks the trimmed displayed text, so a blank or whitespace-only address blocks the
			// submit with a toast.
			if (CommonUtil.stringIsEmpty(publish_driver_come.getText()
					.toString().trim())) {
				ToastUtil.showLong(getActivity(), "请选择您的起始地");
				return;
			}
			if (CommonUtil
					.stringIsEmpty(publish_driver_go.getText().toString().trim())) {
				ToastUtil.showLong(getActivity(), "请选择您的目的地");
				return;
			}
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
		// The dialog is created once and reused while shown. stopProgressDialog nulls it, so the
		// next call builds a fresh one.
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
			// The dialog is dismissed before the detached check, which stops any toast or
			// navigation once the fragment has no activity.
			stopProgressDialog();
			if (getActivity() == null) {
				return;
			}
			// There are three outcomes. Success opens the published-route list. A server error
			// code 201 shows the server's own message. Any other failure, including an
			// AppException, shows a generic failure toast.
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					IntentUtil.start_activity(getActivity(),
							DriverPublishedRouteActivity.class);
				} else if (result != null && !result.isSuccess() && result.getErrorCode() == 201) {
					ToastUtil.showLong(getActivity(), result.getErrorMessage());
				} else {
					ToastUtil.showLong(getActivity(), "发布线路失败");
				}
			} else {
				ToastUtil.showLong(getActivity(), "发布线路失败");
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
				// New routes are always sent as enabled (1).
				driverLine.setIsEnabled(1);

				// Sends the line as Gson JSON with the device id and the stored "user_phone"
				// property. If the call throws, the empty Result created above is returned.
				response = AppContext.CombineLine(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						new Gson().toJson(driverLine));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}
	}

}
