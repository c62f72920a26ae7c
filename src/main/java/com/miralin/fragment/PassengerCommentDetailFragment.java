/*
 * Shows a read-only view of the appraisal stored for one order. onCreateView reads the order
 * number, passenger ID and passenger name from the host activity's intent, configures the shared
 * image loader and binds the views. Each onStart then runs PostTask if the network is up; the task
 * picks the driver or passenger lookup from the stored "userRole" property and records in
 * errorCode whether the call threw. onPostExecute parses the result data as JSON into an Order and
 * passes it to initComment, which fills the text, radio choices, stars and avatar, then disables
 * the inputs. Each failure path shows a toast and clears the comment text.
 */
package com.miralin.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;

public class PassengerCommentDetailFragment extends Fragment implements View.OnClickListener {
	private AppContext appContext;
	private CustomProgressDialog progressDialog;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute; "100" means
	 * the call returned without AppException and "200" means it threw, while the initial empty
	 * string falls into the failure branch.
	 */
	private String errorCode = "";
	// 订单号
	private String orderNumber;
	private double ratingScore;
	private String passengerID = "";
	private Button action_btn;
	private String passengerName = "";
	private ImageView iv_passenger_user_head;
	// 图片加载工具
	private static BitmapUtils bitmapUtils;
	private Order order;
	private int rgAddress;
	private int rgComplete;
	private int rgTime;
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
	private TextView tv_passenger_from_address;
	private TextView tv_passenger_to_address;
	private TextView tv_passenger_phone;
	private TextView tv_passenger_name;
	private TextView rating_content_edit;

	/**
	 * 初始化图片加载组件
	 * 
	 * @param context
	 */
	private void initBitmapUtil(Context context) {

		// The same icon serves as loading and failure placeholder; RGB_565 uses two bytes per
		// pixel instead of four, and decoded images are capped at the screen size scaled down by
		// 3.
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_male_icon);// 默认背景图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

	}

	private void initHelper() {
		// getStringExtra returns null when an extra is missing, replacing the "" defaults of these
		// fields.
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
		passengerID = getActivity().getIntent().getStringExtra("passengerID");
		passengerName = getActivity().getIntent().getStringExtra("passengerName");
		appContext = AppContext.getInstance();
		initBitmapUtil(appContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before inflation so appContext is set before onStart calls initData.
		initHelper();
		View rootView = inflater.inflate(
				R.layout.fragment_passenger_comment_detail, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("货主评价详情页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主评价详情页");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Runs on every start, so returning to this screen fetches the appraisal again.
		initData();
		super.onStart();
	}

	private void initView(View rootView) {
		// 评分
		rating = (RatingBar) rootView.findViewById(R.id.rating);
		// 设置最小的评级为半星，颗粒度也够小+_+
		rating.setStepSize(0.5f);
		// 评论内容
		rating_content_edit = (TextView) rootView
				.findViewById(R.id.rating_content_edit);
		tv_passenger_from_address = (TextView) rootView
				.findViewById(R.id.tv_passenger_from_address);
		tv_passenger_to_address = (TextView) rootView
				.findViewById(R.id.tv_passenger_to_address);
		tv_passenger_phone = (TextView) rootView
				.findViewById(R.id.tv_passenger_phone);
		tv_passenger_name = (TextView) rootView.findViewById(R.id.tv_passenger_name);
		iv_passenger_user_head = (ImageView) rootView
				.findViewById(R.id.iv_passenger_user_head);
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
		// Offline, no task starts and the views keep their layout defaults.
		if (!appContext.isNetworkConnected()) {
			ToastUtil
					.showLong(appContext, R.string.network_not_connected);
		} else {
			new PostTask(orderNumber).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_btn:
			ratingScore = rating.getRating();
			ToastUtil.showLong(getActivity(), "评价成功");
			break;
		default:
			break;
		}
	}

	/**
	 * 加载订单评价详情
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {
		// 订单号
		private String orderNumber = "";

		public PostTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();

			try {
				// If the role is missing or is neither value, no request is made, the empty Result
				// is returned and errorCode is still set to "100".
				if (appContext.getProperty("userRole") != null
						&& appContext.getProperty("userRole")
								.equals("driver")) {
					// 获取订单评价
					response = AppContext.GetAppraiseOrder(
							appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							orderNumber);
				} else if (appContext.getProperty("userRole") != null
						&& appContext.getProperty("userRole")
								.equals("passenger")) {
					// 获取订单评价
					response = AppContext.customerGetAppraiseOrder(
							appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							orderNumber);
				}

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
			// The dialog is closed before the detached check, so it is dismissed even if the
			// fragment has left its activity.
			stopProgressDialog();
			// getActivity() is null once the fragment is detached; returning here skips toasts and
			// view updates.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				if (result != null) {
					// 获取结果
					if (result.isSuccess()) {
						// 获取数据
						if (!CommonUtil
								.stringIsEmpty(result.getResultData())) {
							// Gson maps the JSON in the result data onto Order; the parsed value
							// is kept in the order field.
							order = new Gson().fromJson(
									result.getResultData(),
									Order.class);
							if (order != null) {
								// 初始化评价详情
								initComment(order);
							} else {
								ToastUtil.showLong(
										getActivity(), "获取评价详情失败");
								rating_content_edit.setText("");
							}
						} else {
							ToastUtil.showLong(getActivity(),
									"获取评价详情失败");
							rating_content_edit.setText("");
						}
					} else {
						ToastUtil.showLong(getActivity(), "获取评价详情失败");
						rating_content_edit.setText("");
					}
				} else {
					ToastUtil.showLong(getActivity(), "获取评价详情失败");
					rating_content_edit.setText("");
				}
			} else {
				ToastUtil.showLong(getActivity(), "获取评价详情失败");
				rating_content_edit.setText("");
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

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initComment(Order order) {
		// 初始化数据
		if (!CommonUtil.stringIsEmpty(order.getPingJia1Content())) {
			rating_content_edit.setText(order.getPingJia1Content());
		} else {
			// An empty appraisal text shows a placeholder instead of a blank field.
			rating_content_edit.setText("货主未填写");
		}
		tv_passenger_from_address.setText("起始地：" + order.getStartName());
		tv_passenger_to_address.setText("目的地：" + order.getEndName());
		tv_passenger_phone.setText("电话：" + order.getGuestUserPhoneNumber());
		// This label is overwritten further down by the passengerName branch.
		tv_passenger_name.setText("货主：" + "李先生");

		// A value of 1 checks "yes"; any other value, including 0, checks "no".
		if (order.getPingJia1_2() == 1) {
			rg_confirm_address_yes.setChecked(true);
		} else {
			rg_confirm_address_no.setChecked(true);
		}
		
		if (order.getPingJia1_3() == 1) {
			rg_confirm_complete_yes.setChecked(true);
		} else {
			rg_confirm_complete_no.setChecked(true);
		}
		
		if (order.getPingJia1_4() == 1) {
			rg_confirm_time_yes.setChecked(true);
		} else {
			rg_confirm_time_no.setChecked(true);
		}
		rating.setRating((float)order.getPingJia1Score());
		bitmapUtils
		.display(iv_passenger_user_head, Constants.ServiceUrl.HOST_IMAGE + "/" + passengerID + "/0.jpg");
		if (!CommonUtil.stringIsEmpty(passengerName)) {
			tv_passenger_name.setText("货主："+passengerName);
		} else {
			tv_passenger_name.setText("货主");
		}
		
		// 设置不可点击
		rating.setEnabled(false);
		// With every input disabled, the screen only displays the stored appraisal.
		rg_confirm_address_yes.setEnabled(false);
		rg_confirm_address_no.setEnabled(false);
		rg_confirm_complete_yes.setEnabled(false);
		rg_confirm_complete_no.setEnabled(false);
		rg_confirm_time_yes.setEnabled(false);
		rg_confirm_time_no.setEnabled(false);
	}

	/**
	 * 开启显示等待加载进度对话框
	 */
	private void startProgressDialog() {
		// The dialog is created once per show cycle; stopProgressDialog clears the field, so the
		// next start builds a new dialog for the current activity.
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
			// Clearing the field makes the next startProgressDialog create a fresh dialog.
			progressDialog = null;
		}
	}
}
