/*
 * Shows a driver's account and vehicle details in a form and saves edits back to the server. When
 * the view is created, it reads the "isOnlyView" extra, inflates and wires the form, and, if the
 * device is online, starts two background loads at once: one fills the account fields and one
 * fills the car model and plate fields. The province and car model pickers write their choice into
 * the form. Submit checks the required fields and then starts three uploads. The loaded user and
 * driver objects are kept, changed with the form values and sent back, and the driver load and
 * driver save share one progress dialog.
 */
package com.miralin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.CarPrivanceAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.CarPrivance;
import com.miralin.bean.Driver;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.ui.DriverCarImageViewActivity;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.ui.PublishCarSortActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

public class DriverUserCenterInfoFragment extends Fragment implements
		View.OnClickListener {
	private CustomProgressDialog progressDialog;
	private Driver driver;
	private User user;
	private AppContext appContext;
	private TextView user_info_unfinished_ttid;
	private TextView user_info_unfinished_phone;
	private TextView user_car_unfinished_branch;
	private RadioButton sex_male;
	private RadioButton sex_femal;
	private EditText user_info_unfinished_name;
	private EditText user_car_unfinished_number;
	private TextView user_info_personal;
	private TextView user_car_unfinished_province;
	private TextView user_info_audit_status;
	private TextView user_info_carimg;
	private Button user_info_submit;
	private Button get_code;
	private Button publish_driver_next;
	private int secondTotal = 60;
	/**
	 * Only PostUpdateUserIdTask writes this field; the other tasks declare their own errorCode,
	 * which hides it. "100" means the call ran and "200" means it was skipped or threw.
	 */
	private String errorCode = "100";
	private Dialog dialog;
	/**
	 * First character of the loaded plate, set by PostDriverTask.
	 */
	private String userCarPrivance;
	/**
	 * Filled from the car model picker's result. Only carBland is shown in the form; carSeries and
	 * carColor are just kept here.
	 */
	private String carBland = "";
	private String carSeries = "";
	private String carColor = "";
	/**
	 * Only the exact string "true" hides the submit button; any other value, or a missing extra,
	 * leaves the form editable.
	 */
	private String isOnlyView="false";
	/**
	 * Must run before initView, which calls equals on isOnlyView.
	 */
	private void initHelper() {
		appContext = AppContext.getInstance();
		
		isOnlyView=getActivity().getIntent().getStringExtra("isOnlyView");
		// getStringExtra returns null when the extra is absent, so the value is normalized to
		// "false" here and initView never calls equals on null.
		if(CommonUtil.stringIsEmpty(isOnlyView))
		{
			isOnlyView = "false";
		}
	}

	public DriverUserCenterInfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView reads isOnlyView, so initHelper comes first, and initData comes last because
		// the task callbacks write into the views that initView looks up.
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_driver_user_info,
				container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the same analytics page name that onResume starts, so each visible period is
		// counted once.
		MobclickAgent.onPageEnd("车主用户信息编辑页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主用户信息编辑页");
	}

	private void initView(View rootView) {
		user_info_audit_status = (TextView) rootView
				.findViewById(R.id.user_info_audit_status);
		user_info_unfinished_ttid = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_ttid);
		user_info_unfinished_phone = (TextView) rootView
				.findViewById(R.id.user_info_unfinished_phone);
		user_car_unfinished_branch = (TextView) rootView
				.findViewById(R.id.user_car_unfinished_branch);
		user_car_unfinished_branch.setOnClickListener(this);
		user_info_unfinished_name = (EditText) rootView
				.findViewById(R.id.user_info_unfinished_name);
		user_car_unfinished_number = (EditText) rootView
				.findViewById(R.id.user_car_unfinished_number);
		sex_male = (RadioButton) rootView.findViewById(R.id.sex_male);
		sex_femal = (RadioButton) rootView.findViewById(R.id.sex_femal);
		user_info_personal = (TextView) rootView
				.findViewById(R.id.user_info_personal);
		user_info_personal.setOnClickListener(this);
		user_info_submit = (Button) rootView
				.findViewById(R.id.user_info_submit);
		user_info_submit.setOnClickListener(this);
		user_car_unfinished_province = (TextView) rootView
				.findViewById(R.id.user_car_unfinished_province);
		user_car_unfinished_province.setOnClickListener(this);
		if(isOnlyView.equals("true"))
		{
			user_info_submit.setVisibility(View.GONE);
		}else {
			user_info_submit.setVisibility(View.VISIBLE);
		}
		user_info_carimg = (TextView) rootView
				.findViewById(R.id.user_info_carimg);
		user_info_carimg.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initData() {
		// When offline the form stays empty with only a toast; nothing retries the load later.
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		else {
			// The thread-pool executor lets the user load and the driver load run at the same time
			// instead of one after the other.
			new PostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new PostDriverTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The adapter and the click handler both read AppContext.getAllCarPrivance(), so a clicked
	 * position maps to the row shown only while that list keeps the same order.
	 */
	private void showCarPrivanceDialog(String userCarPrivance) {
		dialog = new Dialog(getActivity(), R.style.custom_dialog);
		dialog.setContentView(R.layout.customer_dialog_car_privance);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView negativeButton = (TextView) dialog
				.findViewById(R.id.negativeButton);

		ListView dialog_car_privance_list = (ListView) dialog
				.findViewById(R.id.dialog_car_privance_list);
		CarPrivanceAdapter carPrivanceAdapter = new CarPrivanceAdapter(
				appContext, AppContext.getAllCarPrivance(),
				dialog_car_privance_list);
		dialog_car_privance_list.setAdapter(carPrivanceAdapter);
		dialog_car_privance_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CarPrivance entity = AppContext.getAllCarPrivance()
								.get(position);
						// A null entry leaves the province label unchanged, but the dialog is
						// still dismissed.
						if (entity != null)
							user_car_unfinished_province.setText(entity
									.getSimpleName());
						if (dialog != null)
							dialog.dismiss();
					}
				});
		title.setText("车牌选择");
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker is told it was opened from this screen, and its answer comes back through
		// onActivityResult.
		case R.id.user_car_unfinished_branch: {
			Intent carintent = new Intent(getActivity(),
					PublishCarSortActivity.class);
			carintent.putExtra("from", "driverEidt");
			startActivityForResult(carintent, 400);
			break;
		}
		case R.id.user_car_unfinished_province:
			showCarPrivanceDialog(userCarPrivance);
			break;
		case R.id.user_info_personal: {
			BasicNameValuePair linence = new BasicNameValuePair("photoType",
					"driver_user_cion");
			IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class,
					linence);
		}
			break;
		case R.id.user_info_carimg:
			IntentUtil.start_activity(getActivity(),
					DriverCarImageViewActivity.class);
			break;
		case R.id.user_info_submit:
			// Checks run in order: name, then car model, then plate number, and the first empty
			// one shows its toast and stops the submit. The province label is not checked, so a
			// plate can be saved with only the number part.
			if (CommonUtil.stringIsEmpty(user_info_unfinished_name.getText()
					.toString().trim()))
				ToastUtil.showLong(getActivity(), "请输入您的姓名");
			else if (CommonUtil
					.stringIsEmpty(user_car_unfinished_branch.getText()
							.toString().trim()))
				ToastUtil.showLong(getActivity(), "请选择您的车型");
			else if (CommonUtil.stringIsEmpty(user_car_unfinished_number
					.getText().toString().trim()))
				ToastUtil.showLong(getActivity(), "请输入您的车牌号");
			else if (!appContext.isNetworkConnected())
				ToastUtil.showLong(appContext, R.string.network_not_connected);
			else {
				// The three uploads start together and each reports on its own. Only
				// PostSaveDriverTask shows a success toast, and only PostSaveUserTask and
				// PostSaveDriverTask show failure toasts.
				new PostUpdateUserIdTask().execute();
				new PostSaveUserTask().execute();
				new PostSaveDriverTask().execute();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker signals a choice through result code 400, not the request code, and the
		// extras are read from data without a null check.
		if (resultCode == 400) {

			carBland = data.getStringExtra("carBland");
			carSeries = data.getStringExtra("carSeries");
			carColor = data.getStringExtra("carColor");
			user_car_unfinished_branch.setText(carBland);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reuses the existing dialog if one is open. Because stopProgressDialog sets the field to
	 * null, whichever of PostDriverTask or PostSaveDriverTask finishes first dismisses the dialog
	 * for both.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Loads the account record. It shows no progress dialog, so only PostDriverTask's dialog
	 * covers the initial load.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {
		private String errorCode = "100";
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				// If AppException is thrown, the empty Result created above is returned and
				// errorCode "200" stops onPostExecute from using it.
				response = AppContext.GetUser(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(
				com.miralin.bean.Result result) {
			// The form is filled only when the call did not throw, the server reported success and
			// the payload is non-empty. Otherwise the fields keep their layout defaults.
			if (errorCode.equals("100")) {
				if (result != null
						&& result.isSuccess()
						&& !CommonUtil.stringIsEmpty(result.getResultData())) {
					user = new Gson().fromJson(result.getResultData(),
							User.class);
					if (user != null) {
						if (!CommonUtil.stringIsEmpty(user.getUserNumber()))
							user_info_unfinished_ttid.setText(user
									.getUserNumber());
						if (!CommonUtil.stringIsEmpty(user.getPhoneNumber()))
							user_info_unfinished_phone.setText(user
									.getPhoneNumber());
						if (!CommonUtil.stringIsEmpty(user.getUserName()))
							user_info_unfinished_name.setText(user
									.getUserName());
						// Gender 1 checks male; any other value, including 0 for an unset field,
						// checks female.
						if (user.getGender() == 1)
							sex_male.setChecked(true);
						else
							sex_femal.setChecked(true);
						// The status reads approved only when driver info is present and its valid
						// flag is 1. A missing driver record shows not approved.
						if (user.getDiverInfo() != null&&user.getDiverInfo().getValid() == 1)
							user_info_audit_status.setText("审核通过");
						else
							user_info_audit_status.setText("审核未通过");
					}
				}
			}
		}
	}

	public class PostDriverTask extends AsyncTask<String, Integer, Result> {
		private String errorCode = "100";

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				response = AppContext.GetDriver(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(
				com.miralin.bean.Result result) {
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null
						&& result.isSuccess()
						&& !CommonUtil.stringIsEmpty(result.getResultData())) {
					driver = new Gson().fromJson(result.getResultData(),
							Driver.class);
					if (driver != null) {
						if (!CommonUtil.stringIsEmpty(driver.getCheXing()))
							user_car_unfinished_branch.setText(driver.getCheXing());
						if (!CommonUtil.stringIsEmpty(driver.getChePai())) {
							// The stored plate is split into its first character, shown in the
							// province label, and the rest, shown in the number field: for example
							// "A12345" becomes "A" and "12345". The empty check above guarantees
							// that substring(0, 1) has a character to take.
							userCarPrivance=driver.getChePai().substring(0, 1);
							user_car_unfinished_province
									.setText(userCarPrivance);
							user_car_unfinished_number.setText(driver
									.getChePai().substring(1));
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the stored userId and channelId with the user's phone and device id. The call is
	 * skipped when either property is empty, and its result is not shown to the user.
	 */
	public class PostUpdateUserIdTask extends
			AsyncTask<String, Integer, Result> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				if (!CommonUtil.stringIsEmpty(appContext
						.getProperty("userId"))
						&& !CommonUtil.stringIsEmpty(appContext
								.getProperty("channelId"))) {
					// Set before the call, so an AppException thrown by the call switches it back
					// to "200".
					errorCode = "100";
					response = AppContext.UpdateUserID(appContext,
							CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							appContext.getProperty("userId"),
							appContext.getProperty("channelId"),
							"3");
				} else {
					errorCode = "200";
				}
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
				}
			} else {
				if (errorCode.equals("200")) {
				}
			}
		}
	}

	public class PostSaveUserTask extends AsyncTask<String, Integer, Result> {
		private String errorCode = "100";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				// Reuses the user loaded by PostTask, so server fields not on this form are sent
				// back unchanged. If that load has not finished or failed, a new User carrying
				// only the name and gender is sent.
				if (user == null)
					user = new User();
				user.setUserName(user_info_unfinished_name.getText().toString());
				// The save writes 2 for female, while PostTask treats every value other than 1 as
				// female.
				if (sex_male.isChecked())
					user.setGender(1);
				else
					user.setGender(2);

				response = AppContext.UpdateUserInfo(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						new Gson().toJson(user));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// The fragment may be detached by the time the call returns, and the toast needs a
			// live activity.
			if (getActivity() == null) {
				return;
			}
			// A successful save is silent here; the success message comes from PostSaveDriverTask.
			if (errorCode.equals("100")) {
			} else {
				if (errorCode.equals("200")) {
					ToastUtil.showLong(getActivity(), "修改用户信息失败");
				}
			}
		}
	}

	public class PostSaveDriverTask extends AsyncTask<String, Integer, Result> {
		private String errorCode = "100";
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				// As in PostSaveUserTask, the loaded driver is reused so fields not on this form
				// survive the save.
				if (driver == null)
					driver = new Driver();
				driver.setCheXing(user_car_unfinished_branch.getText()
						.toString());
				// Joins the province label and the number field back into one plate string, which
				// reverses the split done in PostDriverTask: "A" plus "12345" gives "A12345".
				driver.setChePai(user_car_unfinished_province.getText()
						.toString()
						+ user_car_unfinished_number.getText().toString());

				response = AppContext.UpdateDriverInfo(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						new Gson().toJson(driver));
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is dismissed before the detach check, so the shared reference is cleared
			// even when no toast can be shown.
			stopProgressDialog();
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				// A call that returned normally still shows the failure toast when the server
				// reports no success.
				if (result != null) {
					if (result.isSuccess())
						ToastUtil.showLong(getActivity(),"修改用户信息成功");
					else 
						ToastUtil.showLong(getActivity(), "修改用户信息失败");
				}
			} else {
				if (errorCode.equals("200")) {
					ToastUtil.showLong(getActivity(), "修改用户信息失败");
				}
			}
		}
	}
}
