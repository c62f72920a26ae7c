/*
 * Shows the rating already given for a driver-service order. onStart launches PostTask, which
 * fetches the order named in the host activity's intent, parses it with Gson and, on the UI
 * thread, fills the comment, address, phone and score views through initComment. initComment then
 * starts two parallel lookups keyed by the intent's driver phone: one sets the owner's name, the
 * other decodes a Base64 image, saves it locally and shows it through the static xUtils
 * BitmapUtils. Each task writes "100" or "200" to an errorCode in doInBackground and checks it in
 * onPostExecute before touching any view.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.BitmapTool;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

/**
 * @description: 代驾评价详情Fragment
 */
public class DriverCommentDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * PostTask sets this to "100" when the request returns without an AppException and to "200"
	 * when it throws; onPostExecute applies the result only when it reads "100".
	 */
	private String errorCode = "";

	private String orderNumber;

	/**
	 * Shown as the contact number, used as the key for the name and image lookups, and used as the
	 * prefix of the saved image's file name.
	 */
	private String driverPhone;// 代驾手机号

	/**
	 * Holds the last order parsed by PostTask and stays null until the first successful fetch.
	 */
	private Order order;

	private AppContext appContext;

	private Button action_btn;

	private RatingBar rating;

	private double ratingScore;

	private TextView rating_content_edit;

	private TextView tv_passenger_from_address;
	private TextView tv_passenger_to_address;
	private TextView tv_passenger_phone;
	private TextView tv_passenger_name;
	private ImageView iv_passenger_user_head;

	// 使用xUtils中的bitmap加载图片
	private static BitmapUtils bitmapUtils;

	/**
	 * Because the field is static, each new fragment replaces it with whatever BitmapHelper
	 * returns for the context and reapplies these defaults.
	 */
	private void initBitmapUtil(Context context) {
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		// 设置加载中显示的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
		// 显示出错的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.information_img_failed);
		// 设置图片的加载模式 565
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 设置图片最大尺寸
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
	}

	/**
	 * Must run before initData, because the tasks read orderNumber, driverPhone and appContext;
	 * getStringExtra returns null for an absent extra, and string concatenation then renders it as
	 * the text null.
	 */
	private void initHelper() {
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
		driverPhone = getActivity().getIntent().getStringExtra("driverPhone");
		appContext = AppContext.getInstance();
		// 初始化xUtils中的bitmap工具
		initBitmapUtil(appContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_driver_comment_detail,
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
		// Fetching in onStart reloads the order each time the fragment becomes visible again, and
		// every reload restarts the name and image tasks.
		initData();
		super.onStart();
	}

	private void initView(View rootView) {
		rating = (RatingBar) rootView.findViewById(R.id.rating);
		rating.setStepSize((float) 0.5);
		rating_content_edit = (TextView) rootView
				.findViewById(R.id.rating_content_edit);

		tv_passenger_from_address = (TextView) rootView
				.findViewById(R.id.tv_passenger_from_address);
		tv_passenger_to_address = (TextView) rootView
				.findViewById(R.id.tv_passenger_to_address);
		tv_passenger_phone = (TextView) rootView
				.findViewById(R.id.tv_passenger_phone);
		tv_passenger_name = (TextView) rootView
				.findViewById(R.id.tv_passenger_name);
		iv_passenger_user_head = (ImageView) rootView
				.findViewById(R.id.iv_passenger_user_head);
		rootView.findViewById(R.id.action_btn).setOnClickListener(this);

	}

	private void initData() {
		// Plain execute() queues this task behind other serial AsyncTasks on API 11 and later,
		// unlike the two follow-up tasks in initComment.
		new PostTask(orderNumber).execute();
	}

	/**
	 * executeOnExecutor exists only from Honeycomb, hence these annotations; the name and image
	 * lookups run side by side on the shared thread pool instead of waiting on each other.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	private void initComment(Order order) {
		rating_content_edit.setText(order.getPingJia2Content());
		tv_passenger_from_address.setText("起始地："
				+ order.getStartName());
		tv_passenger_to_address.setText("目的地："
				+ order.getEndName());
		tv_passenger_phone.setText("车主联系方式：" + driverPhone);
		// With a step size of 0.5 the bar holds two steps per star, so a score of 4.3 becomes
		// round(4.3 × 2) = 9 steps, shown as 4.5 stars.
		rating.setRating((float) order.getPingJia2Score());

		// 车主名
		new PostPassengerNameTask(driverPhone).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		// 车主头像
		new PostImageTask(driverPhone, driverPhone + "_" + order.getId()
				+ ".jpg").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_btn: {
            // Only stores the bar value and shows a toast; unlike DriverCommentFragment, it starts
            // no task.
            ratingScore = rating.getRating();
            ToastUtil.showLong(getActivity(), "评价成功");
			break;
		}
		}
	}

	/**
	 * Loads the order by order number, sending the device id and the user_phone property stored in
	 * AppContext.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {

		private String orderNumber;

		public PostTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result doInBackground(String... params) {
			// If the call throws, the blank Result is returned, and the errorCode of "200" keeps
			// onPostExecute from using it.
			Result response = new Result();
			try {
				response = AppContext.customerGetAppraiseOrder(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderNumber);
				// Writes the fragment's shared field from the worker thread; AsyncTask makes this
				// write visible to onPostExecute on the UI thread.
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
			// All four guards must pass: no exception, a success flag, a non-empty payload and a
			// non-null parsed order; any failure leaves the inflated views unchanged and shows no
			// message.
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					if (!CommonUtil.stringIsEmpty(result.getResultData())) {
						order = new Gson().fromJson(result.getResultData(),
								Order.class);
						if (order != null) {
							initComment(order);
						}
					}
				}
			}
		}
	}

	public class PostImageTask extends AsyncTask<String, Integer, Result> {

		private String driverPhone;

		private String imageName;

		/**
		 * This task has its own errorCode, so its outcome cannot be overwritten by PostTask or by
		 * the name task running at the same time.
		 */
		private String errorCode = "";

		/**
		 * initComment builds imageName as driverPhone + "_" + order id + ".jpg"; phone p and order
		 * 42, for example, give p_42.jpg, so each order gets its own file.
		 */
		public PostImageTask(String driverPhone, String imageName) {
			this.driverPhone = driverPhone;
			this.imageName = imageName;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				response = AppContext.customerGetOtherUserImage(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), driverPhone);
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
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					// The image is saved first so that BitmapUtils can load it by path; clearing
					// the cache for that path makes it read the freshly written file instead of an
					// older image cached under the same name.
					if (!CommonUtil.stringIsEmpty(result.getResultData())) {
						/**
						 * 使用BitmapUtils将图片加载出来
						 */
						Bitmap bitmap = BitmapTool.base64ToBitmap(result
								.getResultData());
						// 保存图片到本地
						String certificatePath = BitmapTool.saveToLocal(bitmap,
								imageName);
						// 更新缓存
						bitmapUtils.clearCache(certificatePath);
						// 显示图片
						bitmapUtils.display(iv_passenger_user_head,
								certificatePath);
					}
				}
			}
		}
	}

	/**
	 * 获取车主名
	 */
	public class PostPassengerNameTask extends AsyncTask<String, Integer, Result> {

		/**
		 * Kept separate from the fragment's field for the same reason as in PostImageTask.
		 */
		private String errorCode = "";

		private String driverPhone;

		public PostPassengerNameTask(String driverPhone) {
			this.driverPhone = driverPhone;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				response = AppContext.customerGetOtherUserBaseInfo(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), driverPhone);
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
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					if (!CommonUtil.stringIsEmpty(result.getResultData())) {
						// The payload is parsed as a User, and only its user name is shown.
						User user = new Gson().fromJson(result.getResultData(),
								User.class);
						if (user != null) {
							tv_passenger_name.setText("车主：" + user.getUserName());
						}
					}
				}
			}
		}
	}

}
