/*
 * Shows the delivery handover state of one order, read from the stored property
 * "<orderNumber>_orderStatus". Each onStart starts a continueTask thread. Every two seconds it
 * reads that property and posts updateUITask to the main-thread handler, and initData draws the
 * view for status "2", "7" or "3". Tapping the button runs PostEnsureSendGoodsTask; on success it
 * shows the waiting view and writes "7" to the property, so later polls draw the same state.
 * onStop detaches and interrupts the thread and drops queued UI updates.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class PassengerFaceFragment extends Fragment implements View.OnClickListener {

	private AppContext appContext;
	private ImageView passenger_face_state_iv;// 图标
	private LinearLayout passenger_face_state_layout;// 背景
	private TextView passenger_face_state_tv, income;// 状态
	private Button passenger_face_state_btn;// 按钮
	/** 用户点击的订单号 **/
	private String orderNumber, orderStatus;
	private CustomProgressDialog progressDialog = null;
	private String errorCode = "";// 错误代码
	/**
	 * Polling gate shared with the thread. initData sets it to false on status "3", and nothing
	 * here sets it back to true, so any thread started after that exits at once.
	 */
	private boolean isRun = true;
	/** The polling thread started by the latest onStart; cleared in onStop. */
	private volatile continueTask pollTask;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("货主订单处理页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主订单处理页");
	}

	/* 初始化上下文 */
	private void initHelper() {
		// The order number comes from the hosting activity's intent extra "orderNumber"; it is the
		// prefix of the status property key that is polled and written.
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
		appContext = AppContext.getInstance();
	}

	/* 每两秒读取一次订单状态并刷新界面 */
	public class continueTask extends Thread {
		@Override
		public void run() {
			// Two exits: status "3" was drawn, or this thread is no longer the current pollTask
			// because onStop cleared it or a later onStart replaced it. pollTask is volatile, so
			// the cleared value is seen here.
			while (isRun && pollTask == this) {
				try {
					// orderStatus is written on this thread and read in initData on the main
					// thread via the posted runnable.
					orderStatus = appContext.getProperty(orderNumber + "_orderStatus");
					handler.post(updateUITask);
					// An interrupt is only printed; the loop condition then decides whether to
					// carry on.
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Built when the fragment is constructed, so posts run on that thread's looper; initData
	 * touches views and must run there.
	 */
	private Handler handler = new Handler();
	private Runnable updateUITask = new Runnable() {
		@Override
		public void run() {
			initData();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_passenger_face, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every onStart starts a new polling thread. It leaves its loop after status "3" has been
		// read or once onStop has replaced it.
		pollTask = new continueTask();
		pollTask.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		continueTask task = pollTask;
		pollTask = null;
		if (task != null) {
			// Interrupting breaks the two-second sleep, so the thread rechecks its loop condition
			// and ends now instead of after the sleep.
			task.interrupt();
		}
		// Drops a refresh that was posted but has not yet run, so initData does not run after the
		// fragment has stopped.
		handler.removeCallbacks(updateUITask);
	}

	private void initView(View rootView) {
		passenger_face_state_iv = (ImageView) rootView.findViewById(R.id.passenger_face_state_iv);
		passenger_face_state_layout = (LinearLayout) rootView
				.findViewById(R.id.passenger_face_state_layout);
		passenger_face_state_tv = (TextView) rootView.findViewById(R.id.passenger_face_state_tv);
		passenger_face_state_btn = (Button) rootView.findViewById(R.id.passenger_face_state_btn);
		passenger_face_state_btn.setOnClickListener(this);
	}

	/**
	 * Maps a status string to the view: "2" shows the deliver button, "7" hides it and shows the
	 * waiting state, "3" shows completion and stops polling. Any other value leaves the views as
	 * they are.
	 */
	private void initData() {
		/** 等待交付货物 **/
		if (orderStatus.equals("2")) {
			passenger_face_state_tv.setText("您已交付货物，请当面点击交付货物");
			passenger_face_state_btn.setText("交付货物");
			passenger_face_state_iv.setImageResource(R.drawable.face_wait);
			passenger_face_state_layout.setBackgroundResource(R.drawable.passenger_face_complete);
		}
		/** 等待车主收货 **/
		else if (orderStatus.equals("7")) {
			passenger_face_state_tv.setText("正在等待车主点击收货");
			passenger_face_state_btn.setVisibility(View.GONE);
			passenger_face_state_iv.setImageResource(R.drawable.face_car);
			passenger_face_state_layout.setBackgroundResource(R.drawable.passenger_face_wait);
		}
		/** 交付货物 **/
		else if (orderStatus.equals("3")) {
			passenger_face_state_tv.setText("货物交付成功");
			passenger_face_state_btn.setVisibility(View.GONE);
			passenger_face_state_iv.setImageResource(R.drawable.face_complete);
			passenger_face_state_layout.setBackgroundResource(R.drawable.passenger_face_complete);
			isRun = false;
		}
		
	}
	
	/**
	 * Draws the same view as the "7" branch of initData. It is used right after a successful
	 * submit, before the next poll reads the new status.
	 */
	private void initWaitView(){
		passenger_face_state_tv.setText("正在等待车主点击收货");
		passenger_face_state_btn.setVisibility(View.GONE);
		passenger_face_state_iv.setImageResource(R.drawable.face_car);
		passenger_face_state_layout.setBackgroundResource(R.drawable.passenger_face_wait);
	}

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
			// Clearing the reference makes the next startProgressDialog build a new dialog instead
			// of showing a dismissed one.
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passenger_face_state_btn:
			new PostEnsureSendGoodsTask(orderNumber).execute();
			break;
		}
	}

	/** 交付货物 **/
	public class PostEnsureSendGoodsTask extends AsyncTask<String, Integer, Result> {

		private String orderNumber;

		public PostEnsureSendGoodsTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				response = AppContext.CustomerEnsureSendGoods(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderNumber);
				// errorCode is a fragment field set here on the worker thread and read in
				// onPostExecute: "100" means the call returned, "200" means it threw AppException.
				errorCode = "100";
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
				if (result != null) {
					if (result.isSuccess()) {
						initWaitView();
						// Stores "7" so the polling thread keeps showing the waiting view. Without
						// it, the next poll would still read "2" and draw the deliver button
						// again.
						appContext.setProperty(orderNumber + "_orderStatus", "7");
					} else {
						// Two server messages get their own toasts: status [3] means the driver
						// has already received the goods, and [7] means delivery was already
						// submitted. Any other message is shown as it came.
						if(result.getErrorMessage().equals("订单状态错误[3]")){
							ToastUtil.showLong(appContext, "车主已收货");
						}else if(result.getErrorMessage().equals("订单状态错误[7]")){
							ToastUtil.showLong(appContext, "您已交付货物，请勿重复提交");
						}else{
							ToastUtil.showLong(appContext, result.getErrorMessage());
						}
						
					}
				} else {
					ToastUtil.showLong(appContext, "交付货物失败");
				}
			} else {
				ToastUtil.showLong(appContext, "交付货物失败");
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
