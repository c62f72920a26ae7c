/*
 * Lets the user submit an appraisal for one order: a star rating, three yes/no answers and a text
 * comment. onCreateView reads the order number from the host activity's intent, binds the views
 * and registers the fragment as the action button's click listener. On click, the three radio
 * choices become numeric codes, and if the network is up PostAppraiseOrderTask sends them with the
 * rating and the trimmed comment through AppContext.customerAppraiseOrder. The activity is
 * finished only when the call returned without exception and the Result reports success; otherwise
 * the page stays open.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class PassengerCommentFragment extends Fragment implements
		View.OnClickListener {
	private AppContext appContext;
	private CustomProgressDialog progressDialog;
	private String errorCode = "";
	private RadioButton rg_confirm_address_yes;
	private RadioButton rg_confirm_address_no;
	private RadioGroup rg_confirm_address;
	private RadioButton rg_confirm_complete_yes;
	private RadioButton rg_confirm_complete_no;
	private RadioGroup rg_confirm_complete;
	private RadioButton rg_confirm_time_yes;
	private RadioButton rg_confirm_time_no;
	private RadioGroup rg_confirm_time;
	private RatingBar rating;
	private EditText rating_content_edit;
	private Button action_btn;
	// 订单号
	private String orderNumber = "";
	/**
	 * Codes sent to the server: 1 when "yes" is checked, 2 otherwise, 0 until the first click.
	 */
	private int confirm_address = 0;
	private int confirm_complete = 0;
	private int confirm_time = 0;

	private void initHelper() {
		appContext = AppContext.getInstance();
		// A missing extra replaces the "" default with null.
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_passenger_comment, container, false);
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
		MobclickAgent.onPageEnd("货主评论页");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主评论页");
	}

	@Override
	public void onStart() {
		// initData has no body, so nothing is loaded when the fragment starts.
		initData();
		super.onStart();
	}

	private void initView(View rootView) {
		action_btn = (Button)rootView.findViewById(R.id.action_btn);
		action_btn.setOnClickListener(this);
		// 评分
		rating = (RatingBar) rootView.findViewById(R.id.rating);
		// 评论内容
		rating_content_edit = (EditText) rootView
				.findViewById(R.id.rating_content_edit);
		rg_confirm_address = (RadioGroup) rootView
				.findViewById(R.id.rg_confirm_address);
		rg_confirm_complete = (RadioGroup) rootView
				.findViewById(R.id.rg_confirm_complete);
		rg_confirm_time = (RadioGroup) rootView
				.findViewById(R.id.rg_confirm_time);
		

		rg_confirm_address_yes = (RadioButton) rootView
				.findViewById(R.id.rg_confirm_address_yes);
		rg_confirm_address_no = (RadioButton) rootView
				.findViewById(R.id.rg_confirm_address_no);
		rg_confirm_complete_yes = (RadioButton) rootView
				.findViewById(R.id.rg_confirm_complete_yes);
		rg_confirm_complete_no = (RadioButton) rootView
				.findViewById(R.id.rg_confirm_complete_no);
		rg_confirm_time_yes = (RadioButton) rootView
				.findViewById(R.id.rg_confirm_time_yes);
		rg_confirm_time_no = (RadioButton) rootView
				.findViewById(R.id.rg_confirm_time_no);

	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_btn:
			// "No" also covers the case where neither button is checked, e.g. an untouched group
			// sends 2.
			if (rg_confirm_address_yes.isChecked()) {
				confirm_address = 1;
			} else {
				confirm_address = 2;
			}
			
			if (rg_confirm_complete_yes.isChecked()) {
				confirm_complete = 1;
			} else {
				confirm_complete = 2;
			}
			
			if (rg_confirm_time_yes.isChecked()) {
				confirm_time = 1;
			} else {
				confirm_time = 2;
			}
			
			// The codes are computed before this check; offline, a toast is shown and nothing is
			// sent.
			if (!appContext.isNetworkConnected()) {
				ToastUtil
						.showLong(appContext, R.string.network_not_connected);
			} else {
				// The float rating is widened to double, and the comment is trimmed, so
				// whitespace-only input is sent as "".
				new PostAppraiseOrderTask(orderNumber, (double) rating.getRating(),
						confirm_address, confirm_complete, confirm_time, rating_content_edit.getText().toString()
						.trim()).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交订单评价
	 */
	public class PostAppraiseOrderTask extends AsyncTask<String, Integer, Result> {
		// 订单号
		private String orderNumber;
		// 评分
		private double score;
		// 评论内容
		private String content;
		// 地址
		private int address;
		// 服务完成
		private int complete;
		// 时效
		private int time;

		public PostAppraiseOrderTask(String orderNumber, double score, int address, int complete, int time,
				String content) {
			this.orderNumber = orderNumber;
			this.score = score;
			this.content = content;
			this.address = address;
			this.complete = complete;
			this.time = time;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				// 完成评论
				response = AppContext.customerAppraiseOrder(appContext,
						CommonUtil.getDeviceId(appContext), appContext
								.getProperty("user_phone"), score,
						orderNumber, address, complete, time, content);
				// errorCode only marks that no exception was thrown; the server's verdict comes
				// from result.isSuccess().
				errorCode = "100";
			} catch (AppException exception) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		// 结果
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			// All failure paths are silent: no toast, the dialog is closed and the page stays open
			// for another attempt.
			if (errorCode.equals("100")) {
				if (result != null) {
					// 获取结果
					if (result.isSuccess()) {
						// 评论成功，关闭页面
						if (getActivity() != null) {
							// Guarded because the fragment may have been detached while the
							// request was running.
							getActivity().finish();
						}
					}
				}
			}
		}

		@Override
		// 任务开始
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * 开启显示等待加载进度对话框
	 */
	private void startProgressDialog() {
		// Created lazily and cleared in stopProgressDialog, so each submission shows a dialog tied
		// to the current activity.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
