/*
 * Submits the driver's registration for validation when the fragment starts, and on a successful
 * reply shows the stored name, car type and car number. PostTask shows a progress dialog in
 * onPreExecute and calls AppContext.SubmitValid in the background. In onPostExecute it dismisses
 * the dialog and fills the text views. The submitted flag and errorCode are shared by onStart and
 * the task, and onDestroy dismisses any dialog still open.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 车主注册发车:发车完成
 * 
 */
public class DriverPublishCompleteFragment extends Fragment implements
		View.OnClickListener {

	private TextView d_name, d_carbranch, d_carnumber;
	/**
	 * Created lazily and set back to null when dismissed, so the next start builds a new dialog
	 * from the current activity.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Set by doInBackground: "100" after the call returns, "200" after it throws AppException.
	 */
	private String errorCode = "100";
	private AppContext appContext;
	private boolean submitted = false;

	private void initHelper() {
		// 初始化AppConext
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
		View rootView = inflater.inflate(
				R.layout.fragment_driver_identity_checking, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主注册完成页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主注册完成页");
	}

	@Override
	public void onStart() {
		// The submit request runs on the first onStart of this fragment instance, and again after
		// a failed one.
		if (!submitted) {
			// Set before the task starts, so another onStart while the task runs does not submit
			// twice.
			submitted = true;
			initData();
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

	private void initView(View rootView) {
		d_name = (TextView) rootView.findViewById(R.id.d_name);
		d_carbranch = (TextView) rootView.findViewById(R.id.d_carbranch);
		d_carnumber = (TextView) rootView.findViewById(R.id.d_carnumber);
	}

	private void initData() {
		new PostTask().execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(this.getActivity());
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

	public class PostTask extends AsyncTask<String, Integer, Result> {
		@Override
		protected Result doInBackground(String... arg0) {
			// Starts non-null, so onPostExecute receives this fresh Result if the call throws.
			Result response = new Result();
			try {
				// Reset on each run, so a retry after a failure is not read as failed again.
				errorCode = "100";
				response = AppContext.SubmitValid(appContext, CommonUtil
						.getDeviceId(appContext), appContext
						.getProperty("user_phone"));
			} catch (AppException e) {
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
				if (result != null && result.isSuccess()) {
					// The honorific follows the stored user_sex: "1" appends 先生 and any other
					// non-empty value appends 女士. With no stored value the name view is left
					// unset.
					if (!CommonUtil.stringIsEmpty(appContext
							.getProperty("user_sex"))) {
						if (appContext.getProperty("user_sex").equals("1"))
							d_name.setText(appContext.getProperty("user_name")
									+ "先生");
						else
							d_name.setText(appContext.getProperty("user_name")
									+ "女士");
					}
					d_carbranch.setText(appContext
							.getProperty("driver_register_car_cattype"));
					d_carnumber.setText(appContext
							.getProperty("driver_register_car_carnumber"));
				}
			} else if (errorCode.equals("200")) {
				// Only a thrown AppException clears the flag; an unsuccessful Result leaves it
				// set, so that case is not resubmitted.
				submitted = false;
				// The fragment may be detached when the task finishes, so the toast is shown only
				// while an activity is attached.
				if (getActivity() != null) {
					ToastUtil.showLong(getActivity(), "提交失败，请稍后重试");
				}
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

}
