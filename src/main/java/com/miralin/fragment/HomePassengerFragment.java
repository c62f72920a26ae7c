/*
 * Shows the cargo owner's home screen: an auto-rotating image banner with page dots,
 * login-dependent panels, shortcut tiles that open order and publishing screens, and badges filled
 * from server order counts. Creating the view inflates the layout, binds widgets, then builds
 * banner pages from the URL array. Each onStart reloads data and starts a background count
 * request. Resume and pause start and stop the banner timer through one Handler message. The
 * background tasks write the shared errorCode field on their worker thread and read it in
 * onPostExecute to decide whether the reply is usable.
 */
package com.miralin.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.TopViewPagerAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Driver;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.ui.PassengerCompleteOrderListActivity;
import com.miralin.ui.PassengerDliverActivity;
import com.miralin.ui.PassengerFindListActivity;
import com.miralin.ui.PassengerNewOrderListActivity;
import com.miralin.ui.PassengerOrderListActivity;
import com.miralin.ui.PassengerPublishInfoActivity;
import com.miralin.ui.PassengerRedActivity;
import com.miralin.ui.PublishActivity;
import com.miralin.ui.UserLoginActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.LoopViewPager;
import com.miralin.utils.ScreenUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HomePassengerFragment extends Fragment implements View.OnClickListener {

	private FragmentTransaction mFragementTransaction;
	private AppContext appContext;
	private LinearLayout mPassengerFind;
	private LinearLayout mPassengerRed;
	private LinearLayout mPassengerTerms;
	private LinearLayout home_passenger_unlogin, home_passenger_login;
	// 去发布
	private TextView home_passenger_now;
	private TextView home_passenger_after;
	private TextView home_passenger_need_handle;
	private TextView home_passenger_unfinished;
	private TextView home_passenger_back;
	private TextView home_passenger_come;

	private LinearLayout hd_new_order;
	private LinearLayout hd_published;
	private LinearLayout hd_ordering;
	private LinearLayout hd_publish_new;

	private TextView passenger_message_1;
	private TextView passenger_message_2;
	private TextView passenger_message_3;

	private Dialog dialog;
	private CustomProgressDialog progressDialog;
	
	/**
	 * Set to "100" when a request returns normally and to "200" when it throws AppException; every
	 * task writes the same field, so a result check reads whichever value was written last.
	 */
	private String errorCode = "";

	/**
	 * 广告轮播所需
	 */
	private LinearLayout pointGroup;
	/**
	 * Delay in milliseconds between automatic banner advances, used both when starting on resume
	 * and when rescheduling.
	 */
	private static final int AD_TIME = 8000;
	/**
	 * Banner pages, one ImageView per URL; the adapter, the Handler and the page listener all
	 * index into this list, so it must be filled before any of them run.
	 */
	private ArrayList<ImageView> imageList1;
	/**
	 * Index of the dot currently enabled; starts at 0, matching the first dot enabled in
	 * initViewPager.
	 */
	protected int lastPosition;
	private LoopViewPager viewPager;
	private TopViewPagerAdapter topViewPagerAdapter;
	private List<String> imageList = null;
	String[] imageID = {
			"http://api.freight-app.example/HuoYunWeb/image/test/1.jpg",
			"http://api.freight-app.example/HuoYunWeb/image/test/2.jpg",
			"http://api.freight-app.example/HuoYunWeb/image/test/3.jpg",
			"http://api.freight-app.example/HuoYunWeb/image/test/4.jpg",
			"http://api.freight-app.example/HuoYunWeb/image/test/5.jpg",
			"http://api.freight-app.example/HuoYunWeb/image/test/6.jpg",
			"http://api.freight-app.example/HuoYunWeb/image/test/7.jpg",
			"http://api.freight-app.example/HuoYunWeb/image/test/8.jpg" };
	/**
	 * Gates rescheduling so that after onPause a handled message does not queue another.
	 */
	private boolean isRunning = false;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Advances one page and wraps: with 8 pages, current item 7 gives 8, which equals the
			// size, so it goes back to 0.
			int item = viewPager.getCurrentItem() + 1;
			if (item == imageList1.size())
				item = 0;
			viewPager.setCurrentItem(item);
			// Re-posts itself only while running, which forms a loop of one pending message at a
			// time.
			if (isRunning) {
				handler.sendEmptyMessageDelayed(0, AD_TIME);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initHelper();

		View rootView = inflater.inflate(R.layout.fragment_home_passenger,
				container, false);
		initView(rootView);

		/**
		 * 广告轮播实现
		 */
		initViewPager();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Runs before super.onStart, so the badge request is issued every time the fragment
		// becomes visible again, not just once.
		initData();
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		// Removes the pending advance so a later onResume does not leave two loops posting
		// messages.
		handler.removeMessages(0);
		MobclickAgent.onPageEnd("货主首页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主首页");
		isRunning = true;
		// Starts the loop; onPause must balance this call, otherwise the message is posted again
		// on every resume.
		handler.sendEmptyMessageDelayed(0, AD_TIME);
	}

	private void initHelper() {
		appContext = AppContext.getInstance();
	}

	private void initViewPager() {

		imageList1 = new ArrayList<ImageView>();

		// Builds one page and one indicator dot for each of the 8 URLs in imageID; only the first
		// dot starts enabled so the selector background marks page 0.
		for (int i = 0; i < 8; i++) {
			ImageView image = new ImageView(getActivity());
			ImageLoader.getInstance().displayImage(imageID[i], image);
			imageList1.add(image);
			ImageView point = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 20 pixel right margin spaces the dots apart inside pointGroup.
			params.rightMargin = 20;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);
		}

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int selected) {
				// Maps the selected page back into the list range, e.g. selected 9 with 8 pages
				// gives dot 1, then moves the enabled state from lastPosition to it.
				int position = selected % imageList1.size();
				pointGroup.getChildAt(position).setEnabled(true);
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void initView(View rootView) {

		viewPager = (com.miralin.utils.LoopViewPager) rootView
				.findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) rootView.findViewById(R.id.point_group);
		// 动态设置广告条高度
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		// Banner height is half the screen width, e.g. 1080 pixels wide gives a 540 pixel banner;
		// the params object is edited in place before layout.
		layoutParams.height = ScreenUtil.getScreenWidthPix(getActivity()) / 2;

		mPassengerFind = (LinearLayout) rootView
				.findViewById(R.id.home_passenger_find);
		mPassengerRed = (LinearLayout) rootView
				.findViewById(R.id.home_passenger_red);
		mPassengerTerms = (LinearLayout) rootView
				.findViewById(R.id.home_passenger_terms);
		mPassengerFind.setOnClickListener(this);
		mPassengerRed.setOnClickListener(this);
		mPassengerTerms.setOnClickListener(this);

		home_passenger_unlogin = (LinearLayout) rootView
				.findViewById(R.id.home_passenger_unlogin);
		home_passenger_login = (LinearLayout) rootView
				.findViewById(R.id.home_passenger_login);

		home_passenger_now = (TextView) rootView
				.findViewById(R.id.home_passenger_now);
		home_passenger_now.setOnClickListener(this);

		home_passenger_after = (TextView) rootView
				.findViewById(R.id.home_passenger_after);
		home_passenger_after.setOnClickListener(this);

		hd_publish_new = (LinearLayout) rootView
				.findViewById(R.id.hd_publish_new);
		hd_publish_new.setOnClickListener(this);
		hd_published = (LinearLayout) rootView.findViewById(R.id.hd_published);
		hd_published.setOnClickListener(this);
		hd_new_order = (LinearLayout) rootView.findViewById(R.id.hd_new_order);
		hd_new_order.setOnClickListener(this);
		hd_ordering = (LinearLayout) rootView.findViewById(R.id.hd_ordering);
		hd_ordering.setOnClickListener(this);

		// Null or the literal "false" shows the logged-out panel; any other value, including an
		// empty string, shows the logged-in panel.
		if (appContext.getProperty("is_login") == null
				|| appContext.getProperty("is_login").equals("false")) {
			home_passenger_unlogin.setVisibility(View.VISIBLE);
			home_passenger_login.setVisibility(View.GONE);
		} else {
			home_passenger_unlogin.setVisibility(View.GONE);
			home_passenger_login.setVisibility(View.VISIBLE);
		}

		passenger_message_1 = (TextView) rootView
				.findViewById(R.id.passenger_message_1);
		passenger_message_2 = (TextView) rootView
				.findViewById(R.id.passenger_message_2);
		passenger_message_3 = (TextView) rootView
				.findViewById(R.id.passenger_message_3);
	}

	/**
	 * Builds a fixed two-name image list and a banner adapter from it, then requests only the
	 * first badge count when the network is up; without a network it shows a toast and the badges
	 * keep their previous state.
	 */
	private void initData() {
		imageList = new ArrayList<String>();
		imageList.add("aa.png");
		imageList.add("bb.png");
		topViewPagerAdapter = new TopViewPagerAdapter(getActivity(), imageList,
				"passenger");

		if (appContext.isNetworkConnected()) {
			new PostGatherNewOrderTask().execute();
		} else {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}

	}

	/**
	 * 开通车主
	 */
	private void showKaiTongDialog() {
		dialog = new Dialog(getActivity(), R.style.custom_dialog);
		dialog.setContentView(R.layout.custom_dialog_layout);
		// 标题
		TextView title = (TextView) dialog.findViewById(R.id.title);
		// 内容
		TextView message = (TextView) dialog.findViewById(R.id.message);
		// 确认
		TextView positiveButton = (TextView) dialog
				.findViewById(R.id.positiveButton);
		// 取消
		TextView negativeButton = (TextView) dialog
				.findViewById(R.id.negativeButton);

		// The dialog is created anew on each call and stored in the dialog field, so the task
		// started from it can close it later.
		title.setText("开通车主");
		message.setText("您还没有开通车主，确认开通吗？");

		message.setVisibility(View.VISIBLE);

		positiveButton.setText("确认");
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open while the task runs; PostKaiTongTask dismisses it only
				// after a successful reply.
				new PostKaiTongTask().execute();
			}

		});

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
		case R.id.hd_new_order:
			// Unlike initView, this treats any value other than "true" (including null or empty)
			// as logged out, sends the user to login and skips the target screen.
			if (CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
					|| !appContext.getProperty("is_login").equals("true")) {
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
				return;
			} 
			IntentUtil.start_activity(getActivity(), PassengerDliverActivity.class);
			break;
		case R.id.hd_publish_new:
			if (CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
					|| !appContext.getProperty("is_login").equals("true")) {
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
				return;
			} 
			// The orderStatus extra picks which list the next screen loads; each tile passes its
			// own value ("2", "1" or "0").
			BasicNameValuePair pair2 = new BasicNameValuePair("orderStatus", "2");
			IntentUtil.start_activity(getActivity(), PassengerCompleteOrderListActivity.class, pair2);
			break;
		case R.id.hd_published:
			if (CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
					|| !appContext.getProperty("is_login").equals("true")) {
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
				return;
			} 
			BasicNameValuePair pair1 = new BasicNameValuePair("orderStatus", "1");
			IntentUtil.start_activity(getActivity(), PassengerOrderListActivity.class, pair1);
			break;
		case R.id.hd_ordering:
			if (CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
					|| !appContext.getProperty("is_login").equals("true")) {
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
				return;
			} 
			BasicNameValuePair pair = new BasicNameValuePair("orderStatus", "0");
			IntentUtil.start_activity(getActivity(), PassengerNewOrderListActivity.class, pair);
			break;
		case R.id.home_passenger_now:
			// Opens the publish screen without a login check, unlike the other tiles.
			IntentUtil.start_activity(getActivity(), PassengerPublishInfoActivity.class);
			break;
		case R.id.home_passenger_after:
			// Only swaps the two panels on screen; the stored is_login property stays unchanged,
			// so the login checks in other cases still apply.
			home_passenger_unlogin.setVisibility(View.GONE);
			home_passenger_login.setVisibility(View.VISIBLE);
			break;
		case R.id.home_passenger_find:
			if (CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
					|| !appContext.getProperty("is_login").equals("true")) {
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
				return;
			}
			IntentUtil.start_activity(getActivity(), PassengerFindListActivity.class);
			break;
		case R.id.home_passenger_red:
			if (CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
					|| !appContext.getProperty("is_login").equals("true")) {
				ToastUtil.showLong(getActivity(), "您还未登录");
				IntentUtil.start_activity(getActivity(), UserLoginActivity.class);
				return;
			}
			IntentUtil.start_activity(getActivity(), PassengerRedActivity.class);
			break;
		}
	}

	/**
	 * Serves the ImageViews from imageList1; the same instance is returned for a given page index,
	 * which isViewFromObject relies on through identity comparison.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList1.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// Positions past the list size wrap with modulo; adding a view that already has a
				// parent throws, and the catch lets the existing instance be returned anyway.
				container
						.addView(imageList1.get(position % imageList1.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageList1.get(position % imageList1.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	private void startProgressDialog() {
		// Created lazily on first use; stopProgressDialog clears the field, so each later start
		// builds a fresh dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(getActivity());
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
	 * Fetches the order count for states "0,1,2,3" and shows it in the first badge.
	 */
	public class PostGatherNewOrderTask extends
			AsyncTask<String, Integer, Result> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result doInBackground(String... params) {

			Result response = new Result();
			try {
				// The device id and the stored user_phone property identify the caller; a normal
				// return marks errorCode "100" even when the Result itself reports failure.
				response = AppContext.CustomerGetOrderCountByState(
						appContext, CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), "0,1,2,3");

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
					String gatherString = result.getResultData();
					// Only a non-empty count other than "0" is shown, e.g. "3" displays 3 while
					// "0" hides the badge; a thrown error or a failed Result also hides it.
					if (!CommonUtil.stringIsEmpty(gatherString)&&!gatherString.equals("0")) {
						passenger_message_1.setVisibility(View.VISIBLE);
						passenger_message_1.setText(gatherString);
					} else {
						passenger_message_1.setVisibility(View.GONE);
					}
				} else {
					passenger_message_1.setVisibility(View.GONE);
				}

			} else {
				passenger_message_1.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Same request and handling as PostGatherNewOrderTask, but the count goes into the second
	 * badge.
	 */
	public class PostGatherProcessOrderTask extends
			AsyncTask<String, Integer, Result> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result doInBackground(String... params) {

			Result response = new Result();
			try {
				response = AppContext.CustomerGetOrderCountByState(
						appContext, CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), "0,1,2,3");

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
					String gatherString = result.getResultData();
					if (!CommonUtil.stringIsEmpty(gatherString)&&!gatherString.equals("0")) {
						passenger_message_2.setVisibility(View.VISIBLE);
						passenger_message_2.setText(gatherString);
					} else {
						passenger_message_2.setVisibility(View.GONE);
					}
				} else {
					passenger_message_2.setVisibility(View.GONE);
				}

			} else {
				passenger_message_2.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fetches the order list itself for states "5,6" and shows how many orders remain after
	 * filtering, in the third badge.
	 */
	public class PostGatherCompleteOrderTask extends
			AsyncTask<String, Integer, Result> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result doInBackground(String... params) {

			Result response = new Result();
			try {
				response = AppContext.customerGetOrderByState(
						appContext, CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), "5,6", 0, 1000,"");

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
					String gatherString = result.getResultData();
					if (!CommonUtil.stringIsEmpty(gatherString)) {
						Gson gson = new Gson();
						// Parses the JSON array into Order objects and passes them through
						// getFilterExpirationOrderList; the badge shows the size of the returned
						// list, e.g. 4 orders filtered down to 3 shows "3".
						List<Order> orderList = gson.fromJson(gatherString,
								new TypeToken<List<Order>>() {
								}.getType());
						orderList= AppContext.getFilterExpirationOrderList(orderList);
						if (!CommonUtil.listIsEmpty(orderList)) {
							passenger_message_3.setVisibility(View.VISIBLE);
							passenger_message_3.setText(""+orderList.size());
						} else {
							passenger_message_3.setVisibility(View.GONE);
						}
					} else {
						passenger_message_3.setVisibility(View.GONE);
					}
				} else {
					passenger_message_3.setVisibility(View.GONE);
				}

			} else {
				passenger_message_3.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 开通车主
	 */
	public class PostKaiTongTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the progress dialog is visible for the
			// whole background call.
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {

			Result response = new Result();
			try {

				Driver driver = new Driver();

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

			// Dismissed first so it closes on every outcome, including failure.
			stopProgressDialog();

			if (errorCode.equals("100")) {

				if (result != null && result.isSuccess()) {

					if (dialog != null) {
						dialog.dismiss();
					}

					// The success path records user_state "3" locally before leaving the screen.
					appContext.setProperty("user_state", "3");

					// The fragment may already be detached when the task finishes, and starting an
					// activity then would fail, so the launch is skipped.
					if (getActivity() != null) {
						IntentUtil.start_activity(getActivity(), PublishActivity.class);
					}
				}

			} else if (errorCode.equals("200")) {

				if (getActivity() != null) {
					ToastUtil.showLong(getActivity(), "开通失败！");
				}

			}
		}
	}
	
}
