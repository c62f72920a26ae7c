/*
 * Shows a driver's orders filtered to one address in a pull-to-refresh list, and lets the driver
 * complete all of them in one request. onCreate reads the orderStatus and address extras, and
 * initView wires the header, the list and the reload control. A delayed setRefreshing(true) then
 * starts the first load. Pull-down runs initData and pull-up runs loadMoreData; each launches a
 * PageTask whose onPostExecute fills or extends the adapter and shows or hides the complete-all
 * button. The tasks share errorCode, appException, updateTime and isRefreshing with the activity,
 * and isRefreshing stops a second PageTask from starting while one runs.
 */
package com.miralin.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.DriverOrderByAdressListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.StringUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 按地址查看的司机订单列表
 */
public class DriverOrderListByAddressActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView btn_left;
	private TextView tt_base_right_text;
	private TextView tv_title;
	private LinearLayout tt_base_right, tt_base_left_back;
	private AppContext appContext;
	private Button btn_order_complete_all;

	private PullToRefreshListView listView;
	private LinearLayout request_layout, loading_nodata_layout,
			loading_failure_layout;
	private ImageView reload_data;

	/**
	 * Holds the exception caught by the last failed background call; it is read only when
	 * errorCode is "200".
	 */
	private AppException appException;
	/**
	 * Result code written by each background task: "100" after the server call returns and "200"
	 * after it throws AppException; each onPostExecute branches on it.
	 */
	private String errorCode;
	/**
	 * Page counter advanced by loadMoreData; initData resets it to 1 while sending 0 to PageTask
	 * as the refresh marker.
	 */
	private int currentPage = 1;
	private boolean isCanPost = true;
	private String orderStatus;
	private String address;
	private CustomProgressDialog progressDialog;

	private List<Order> driverOrderList = new ArrayList<Order>();
	private DriverOrderByAdressListAdapter driverOrderListAdapter = null;

	/**
	 * Refresh date from the last successful first-page response, sent with every order request;
	 * while it is empty, a refresh replaces the list instead of adding to its top.
	 */
	private String updateTime = "";

	/**
	 * True from a PageTask's onPreExecute until the end of its onPostExecute; the pull handlers
	 * start no new task while it is set.
	 */
	private boolean isRefreshing = false;

	/**
	 * Builds the dialog lazily and reuses it until stopProgressDialog clears the field.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在处理，请稍后...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next startProgressDialog builds a fresh dialog.
			progressDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default result code, the same value a successful task call writes.
		this.errorCode = "100";
		setContentView(R.layout.activity_driver_order_address_list);
		this.orderStatus = getIntent().getStringExtra("orderStatus");
		this.address = getIntent().getStringExtra("address");
		appContext = (AppContext) getApplication();
		initView(savedInstanceState);
		appContext.addActivity(this);
		// Only warns; initView has already scheduled its delayed refresh, which will then take the
		// offline branch of the pull handler.
		if (appContext.isNetworkConnected() == false) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and closes through the application's activity list instead of the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appContext.finishActivityByName(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	private void initView(Bundle savedInstanceState) {
		// 头部
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		// The right header action stays hidden, and the complete-all button stays hidden until a
		// PageTask returns orders.
		tt_base_right.setVisibility(View.GONE);
		tv_title.setText("订单列表");

		btn_order_complete_all = (Button) findViewById(R.id.btn_order_complete_all);
		btn_order_complete_all.setOnClickListener(this);
		btn_order_complete_all.setVisibility(View.GONE);
		// 中部
		listView = (PullToRefreshListView) findViewById(R.id.driver_order_list);

		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		loading_nodata_layout = (LinearLayout) findViewById(R.id.loading_nodata_layout);
		loading_failure_layout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		reload_data = (ImageView) findViewById(R.id.reload_data);
		reload_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the refreshing state so that the load runs through the same pull-down
				// listener as a user gesture.
				if (appContext.isNetworkConnected()) {
					// 设置手动刷新
					listView.setRefreshing(true);
				} else {
					ToastUtil.showLong(appContext,
							R.string.network_not_connected);
				}
			}
		});

		// 为listView设置上拉下拉事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					// A pull while a task runs only shows a toast; the running task ends the
					// refresh animation when it finishes.
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					if (!isRefreshing) {
						initData();
					}
				} else {
					// Ends the refresh animation that the pull started, since no task will run to
					// end it.
					if (listView.isRefreshing() == true) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends the next page, with the same busy and offline handling as
				// pull-down.
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					if (!isRefreshing) {
						loadMoreData();
					}
				} else {
					if (listView.isRefreshing() == true) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}

			}
		});

		initIndicator();
		// setRefreshing(true) calls the pull-down listener, so the first page loads 500 ms after
		// the views are set up.
		new Handler().postDelayed(new Runnable() {
            public void run() {
                listView.setRefreshing(true);
            }
        }, 500);// 延时500毫秒执行
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			// Page 0 tells PageTask.onPostExecute to treat the result as a refresh; the activity
			// counter is set to 1 so the first pull-up afterwards sends 2.
			currentPage = 1;
			new PageTask(0, true, orderStatus).execute();
		} catch (Exception e) {
			new PageTask(currentPage, true, orderStatus).cancel(true);
		}
	}

	/**
	 * 初始化listview 指示器信息
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");
		startLabels.setRefreshingLabel("正在努力加载...");
		startLabels.setReleaseLabel("松开更新...");
		ILoadingLayout endLabels = listView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");
		endLabels.setRefreshingLabel("正在努力加载...");
		endLabels.setReleaseLabel("松开更新...");
	}

	/**
	 * Shows updateTime in friendly form as the pull-down header's last-updated label; called right
	 * after updateTime is replaced.
	 */
	private void onLoad() {
		// 设置最后更新时间
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				StringUtil.getFriendlyTime(updateTime));
	}

	// 上拉加载更多
	private void loadMoreData() {
		try {
			// Incremented before the request, e.g. from 1 to 2 on the first pull-up after a
			// refresh; any page other than 0 takes the append branch.
			currentPage++;
			new PageTask(currentPage, true, orderStatus).execute();
		} catch (Exception e) {
			new PageTask(currentPage, true, orderStatus).cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back_arrow:
		case R.id.tt_base_left_back:
			appContext.finishActivityByName(this);
			break;
		case R.id.btn_order_complete_all:
			if (appContext.isNetworkConnected()) {
				// Nothing to complete when no adapter exists yet or it holds no orders.
				if (driverOrderListAdapter == null
						|| (driverOrderListAdapter != null && driverOrderListAdapter
								.getCount() == 0)) {
					ToastUtil.showLong(DriverOrderListByAddressActivity.this,
							"当前已无需要处理的订单");
					break;
				}
				// The address from the launching intent selects which orders the request
				// completes.
				new PostCompleteAllOrderTask(address).execute();
			} else {
				ToastUtil.showLong(DriverOrderListByAddressActivity.this,
						R.string.network_not_connected);
			}
			break;
		default:
			break;
		}
	}

	// 获取订单列表
	public class PageTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result> {
		/**
		 * Own page value that shadows the activity's counter; only 0 versus non-zero matters in
		 * onPostExecute, because the request sends updateTime rather than a page number.
		 */
		private int currentPage = 0;
		private boolean isRefresh = false;
		private String orderStates;

		public PageTask(int currentPage, boolean isRefresh, String orderStates) {
			this.currentPage = currentPage;
			this.isRefresh = isRefresh;
			this.orderStates = orderStates;
		}

		@Override
		protected com.miralin.bean.Result doInBackground(String... params) {
			int _pageIndex = currentPage;
			com.miralin.bean.Result response = null;
			isCanPost = false;
			try {
				// Runs off the UI thread; the request carries the device id, the stored user
				// phone, the status, the address and updateTime.
				response = AppContext.GetOrderByStateAndAddress(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),orderStates, address, updateTime);
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}
			return response;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(com.miralin.bean.Result result) {
			// Only a call that returned reaches the list logic; a thrown AppException goes to the
			// "200" branch below.
			if (errorCode.equals("100")) {
				listView.setVisibility(View.VISIBLE);

				if (result != null && result.isSuccess()) {
					// Parses the JSON result data into orders, then keeps only those that match
					// this activity's address.
					List<Order> orderList = new Gson().fromJson(
							result.getResultData(),
							new TypeToken<List<Order>>() {
							}.getType());
					orderList = AppContext.getFilterOrderListByAddress(orderList, address);
					// Refresh: a non-empty result replaces the adapter on the first load, when
					// updateTime is empty, and on later refreshes is inserted at the top of the
					// existing list.
					if (currentPage == 0) {
						if (!CommonUtil.listIsEmpty(orderList)) {
							btn_order_complete_all.setVisibility(View.VISIBLE);
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								if (driverOrderListAdapter == null) {
									driverOrderListAdapter = new DriverOrderByAdressListAdapter(
											DriverOrderListByAddressActivity.this,orderList,
											listView);
									listView.setAdapter(driverOrderListAdapter);
								} else {
									driverOrderListAdapter
											.addMoreDataFirst(orderList);
									driverOrderListAdapter
											.notifyDataSetChanged();
								}
							} else {
								driverOrderListAdapter = new DriverOrderByAdressListAdapter(
										DriverOrderListByAddressActivity.this,orderList,
										listView);
								listView.setAdapter(driverOrderListAdapter);
							}
							// Stored after the adapter update, so the next request sends this
							// date.
							updateTime = result.getRefreshDate();

							listView.onRefreshComplete();
							// 更新当前时间
							onLoad();
						} else {
							btn_order_complete_all.setVisibility(View.GONE);
							// An empty refresh after earlier data means nothing new; on the very
							// first load it shows the no-data layout instead.
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								ToastUtil.showLong(
										DriverOrderListByAddressActivity.this, "目前已是最新数据");
							} else {
								loading_nodata_layout.setVisibility(View.VISIBLE);
							}

							if (listView.isRefreshing() == true) {
								listView.onRefreshComplete();
							}
						}

					} else {

						// Load more: the button follows what the adapter already holds, because an
						// empty page adds nothing.
						if (driverOrderListAdapter != null
								&& driverOrderListAdapter.getCount() != 0) {
							btn_order_complete_all.setVisibility(View.VISIBLE);
						} else {
							btn_order_complete_all.setVisibility(View.GONE);
						}

						if (CommonUtil.listIsEmpty(orderList)) {
							ToastUtil.showLong(
									DriverOrderListByAddressActivity.this, "已无更多数据");

						}

						if (!CommonUtil.listIsEmpty(orderList)) {
							if (driverOrderListAdapter == null) {
								driverOrderListAdapter = new DriverOrderByAdressListAdapter(
										DriverOrderListByAddressActivity.this,orderList,
										listView);
								listView.setAdapter(driverOrderListAdapter);
							} else {
								// Appends below the current rows.
								driverOrderListAdapter.addMoreData(orderList);
							}
						}

						listView.onRefreshComplete();
					}
				} else {
					btn_order_complete_all.setVisibility(View.GONE);
					if (listView.isRefreshing() == true) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, "系统异常："+result.getErrorMessage());
				}
			} else if (errorCode.equals("200")) {
				btn_order_complete_all.setVisibility(View.GONE);
				if (listView.isRefreshing() == true) {
					listView.onRefreshComplete();
				}
				appException.makeToast(appContext);
			}
			// Cleared on every outcome so the next pull can start a task.
			isRefreshing = false;

		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, and also hides the request, no-data and
			// failure layouts.
			isRefreshing = true;

			request_layout.setVisibility(View.GONE);
			loading_nodata_layout.setVisibility(View.GONE);
			loading_failure_layout.setVisibility(View.GONE);

		}

	}



	public class PostCompleteAllOrderTask extends
	AsyncTask<String, Integer, com.miralin.bean.Result> {

		/**
		 * Address whose orders are completed; the activity passes in its own field.
		 */
		private String address;
		
		public PostCompleteAllOrderTask(String address){
			this.address = address;
		}
		
		@Override
		protected com.miralin.bean.Result doInBackground(String... params) {
			// Starts as an empty Result, so a thrown AppException still returns a non-null value,
			// and errorCode then routes onPostExecute to the exception toast.
			com.miralin.bean.Result response = new com.miralin.bean.Result();
			try {
				response = AppContext
						.CompleteOrderList(DriverOrderListByAddressActivity.this.appContext,
								CommonUtil.getDeviceId(appContext),
								appContext.getProperty("user_phone"), address);
				errorCode = "100";
			} catch (AppException e) {
				appException = e;
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(com.miralin.bean.Result result) {
			// Dismisses the dialog shown in onPreExecute before any outcome is reported.
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {

						ToastUtil.showLong(
								DriverOrderListByAddressActivity.this,
								"批量完成订单成功");
						// On success the activity closes instead of reloading the list.
						appContext
								.finishActivityByName(DriverOrderListByAddressActivity.this);
					} else {
						ToastUtil.showLong(
								DriverOrderListByAddressActivity.this,
								result.getErrorMessage());
					}
				} else {
					ToastUtil.showLong(
							DriverOrderListByAddressActivity.this,
							"批量完成订单失败");
				}
			} else {
				appException.makeToast(DriverOrderListByAddressActivity.this);
			}

		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}

}
