/*
 * Lets the user rate a driver-service order. The action button starts PostAppraiseOrderTask with
 * the intent's order number, the rating bar value and the trimmed comment text. The task shows a
 * progress dialog, sends the rating in the background with the device id and the stored user
 * phone, and records "100" or "200" in the fragment's errorCode. It then dismisses the dialog and
 * finishes the activity only when the call succeeded and the activity is still attached.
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
import android.widget.RatingBar;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.widgets.CustomProgressDialog;

/**
 * @description: 代驾乘客评论Fragment
 */
public class DriverCommentFragment extends Fragment implements View.OnClickListener {

	private String orderNumber = "";

	private String errorCode = "";

	private AppContext appContext;

	private Button action_btn;

	private RatingBar rating;

	private EditText rating_content_edit;

	private CustomProgressDialog progressDialog;

	private void initHelper() {
		appContext = AppContext.getInstance();
		// Overwrites the empty default; getStringExtra returns null when the extra is absent.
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
		View rootView = inflater.inflate(R.layout.fragment_driver_comment,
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
		initData();
		super.onStart();
	}

	private void initView(View rootView) {
		action_btn = (Button) rootView.findViewById(R.id.action_btn);
		action_btn.setOnClickListener(this);
		rating = (RatingBar) rootView.findViewById(R.id.rating);
		rating_content_edit = (EditText) rootView
				.findViewById(R.id.rating_content_edit);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_btn: {
			// The float rating widens to a double, so 3.5 stars is sent as 3.5; trimming turns a
			// comment made only of spaces into "".
			new PostAppraiseOrderTask(orderNumber, (double) rating.getRating(),
					rating_content_edit.getText().toString().trim())
					.execute();
			break;
		}
		}
	}

	/**
	 * Created lazily; stopProgressDialog sets it to null, so each submission builds a fresh dialog
	 * for the current activity.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		// The null check makes a second dismiss, or one made before any show, do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public class PostAppraiseOrderTask extends AsyncTask<String, Integer, Result> {

		private String orderNumber;
		private double score;
		private String content;

		public PostAppraiseOrderTask(String orderNumber, double score,
				String content) {
			this.orderNumber = orderNumber;
			this.score = score;
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			// A blank Result is returned when AppraiseOrder throws, and errorCode "200" then
			// blocks the finish.
			Result response = new Result();
			try {
				response = AppContext.AppraiseOrder(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderNumber,
						score, content);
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
			stopProgressDialog();
			if (errorCode.equals("100")) {
				// The fragment may be detached while the request runs, so getActivity() is
				// checked; on failure the dialog closes and the screen stays open without a
				// message.
				if (result != null && result.isSuccess() && getActivity() != null) {
					getActivity().finish();
				}
			}
		}
	}

}
