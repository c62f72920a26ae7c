/*
 * Shows a driver's income as a paged pull-to-refresh list of orders, with a total taken from the
 * "price" intent extra shown above it. onCreate builds the views and calls initData. Pull-down
 * goes back to the first page through initData, and pull-up asks for the next page through
 * loadMoreData. Each of these starts a PostGatherIncomeListTask, which fetches one page in the
 * background and then, on the UI thread, builds a new adapter or adds to the current one. The
 * fields isRefreshing, currentPage, updateTime and errorCode are shared between the activity and
 * its tasks; isRefreshing is set in onPreExecute and cleared at the end of onPostExecute, so no
 * pull starts a second task while one is running.
 */
package com.miralin.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.MyWalletListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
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

import java.util.List;

public class DriverIncomeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout tt_base_left_back;
	private ImageView btn_left;
	private TextView tv_title;
	private TextView consume_layout_tv;// 消费额
	private TextView income_layout_tv;// 收入
	private CustomProgressDialog progressDialog;// 正在处理中对话框
	private AppContext appContext;
	private AppException appException;
	/**
	 * Set in doInBackground to "100" when the server call returns and to "200" when it throws
	 * AppException; onPostExecute chooses its branch by this value.
	 */
	private String errorCode = "";
	/**
	 * Last page requested. initData sets it to 1 and loadMoreData increments it; a failed
	 * later-page load decrements it again, so from 1 a failed pull-up goes to 2 and back to 1, and
	 * the next pull-up asks for page 2 again.
	 */
	private int currentPage = 1;
	private boolean isCanPost = true;
	// 收入列表
	private PullToRefreshListView listView;
	private MyWalletListAdapter adapter;
	private LinearLayout loading_nodata_layout;
	/**
	 * Refresh date from the server's last successful first-page load, empty until then. It is sent
	 * with every request, and onPostExecute uses it to tell the very first load (set the total,
	 * create the adapter) from a later reload (append rows, or toast that data is current).
	 */
	private String updateTime = "";
	/**
	 * True while a task runs; both pull listeners check it so they only toast instead of starting
	 * another request.
	 */
	private boolean isRefreshing = false;
	/**
	 * Chooses which comma-separated state list initData and loadMoreData send; its value 2 selects
	 * "5,6".
	 */
	private int orderStatus = 2;
	/**
	 * Written to income_layout_tv only on a first-page load while updateTime is still empty.
	 */
	private String price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mywallet);
		price = getIntent().getStringExtra("price");
		// initView runs before appContext is assigned; its refresh listeners read appContext only
		// when they fire, after onCreate has returned.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(DriverIncomeActivity.this);
		if (!appContext.isNetworkConnected()) {
			ToastUtil
					.showLong(appContext, R.string.network_not_connected);
		}
		// The first page is requested even when the network check above has failed.
		initData();
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Uses the same page name as onPageStart in onResume so the analytics library can pair the
		// two calls.
		MobclickAgent.onPageEnd("车主收入页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("车主收入页");
	}

	/**
	 * 初始化view
	 */
	private void initView(Bundle savedInstanceState) {
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("我的收入");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		income_layout_tv = (TextView) findViewById(R.id.income_layout_tv);
		listView = (PullToRefreshListView) findViewById(R.id.driver_publish_list);
		loading_nodata_layout = (LinearLayout) findViewById(R.id.loading_nodata_layout);
		// Both directions use the same guard: when offline, they end any running pull animation
		// and show a toast. When online, a running task only causes a toast and the indicator
		// stays until that task completes. Otherwise a first-page reload or a next-page load
		// starts.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext,
								"正在加载，请稍后");
					}
					if (isRefreshing == false)
						initData();// 加载数据
				} else {
					// No task runs on this path, so the indicator has to be completed here.
					if (listView.isRefreshing())
						listView.onRefreshComplete();
					ToastUtil.showLong(appContext,
							R.string.network_not_connected);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext,
								"正在加载，请稍后");
					}
					if (isRefreshing == false)
						loadMoreData();
				} else {
					if (listView.isRefreshing())
						listView.onRefreshComplete();
					ToastUtil.showLong(appContext,
							R.string.network_not_connected);
				}
			}
		});
		initIndicator();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
			}
		}, 500);
	}

	/**
	 * 描述：初始化指示器.
	 */
	private void initIndicator() {
		// (true, false) gives the pull-down header labels and (false, true) further down gives the
		// pull-up footer labels.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("向下拉刷新...");
		startLabels.setRefreshingLabel("正在努力加载...");
		startLabels.setReleaseLabel("松开更新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");
		endLabels.setRefreshingLabel("正在努力加载...");
		endLabels.setReleaseLabel("松开更新...");
	}

	/*********
	 * 初始化refreshlistview显示数据
	 ***********/
	private void initData() {
		try {
			// The task is given page 0, not currentPage. onPostExecute treats 0 as a first-page
			// load, and doInBackground sends it to the server as page 1; resetting currentPage to
			// 1 makes the next pull-up ask for page 2.
			currentPage = 1;
			if (orderStatus == 100) {
				new PostGatherIncomeListTask(0, true, "-1").execute();// 用于刷新页面
			} else if (orderStatus == 0) {
				new PostGatherIncomeListTask(0, true, "0,1,-1,-2,-3").execute();// 用于刷新页面
			} else if (orderStatus == 1) {
				new PostGatherIncomeListTask(0, true, "2,3,4,7").execute();// 用于刷新页面
			} else if (orderStatus == 2) {
				new PostGatherIncomeListTask(0, true, "5,6").execute();// 用于刷新页面
			}
		} catch (Exception e) {
			if (orderStatus == 100) {
				new PostGatherIncomeListTask(0, true, "-1").cancel(true);
			} else if (orderStatus == 0) {
				new PostGatherIncomeListTask(0, true, "0,1,-1,-2,-3").cancel(true);
			} else if (orderStatus == 1) {
				new PostGatherIncomeListTask(0, true, "2,3,4,7").cancel(true);
			} else if (orderStatus == 2) {
				new PostGatherIncomeListTask(0, true, "5,6").cancel(true);
			}
		}
	}

	/*********
	 * 加载更多
	 ***********/
	private void loadMoreData() {
		try {
			// Incremented before the request so the task gets the new page number; onPostExecute
			// rolls it back if that load fails.
			currentPage++;
			if (orderStatus == 100) {
				new PostGatherIncomeListTask(currentPage, true, "-1")
						.execute();
			} else if (orderStatus == 0) {
				new PostGatherIncomeListTask(currentPage, true,
						"0,1,-1,-2,-3").execute();
			} else if (orderStatus == 1) {
				new PostGatherIncomeListTask(currentPage, true, "2,3,4,7")
						.execute();
			} else if (orderStatus == 2) {
				new PostGatherIncomeListTask(currentPage, true, "5,6")
						.execute();
			}
		} catch (Exception e) {
			if (orderStatus == 100) {
				new PostGatherIncomeListTask(currentPage, true, "-1")
						.cancel(true);
			} else if (orderStatus == 0) {
				new PostGatherIncomeListTask(currentPage, true,
						"0,1,-1,-2,-3").cancel(true);
			} else if (orderStatus == 1) {
				new PostGatherIncomeListTask(currentPage, true, "2,3,4,7")
						.cancel(true);
			} else if (orderStatus == 2) {
				new PostGatherIncomeListTask(currentPage, true, "5,6")
						.cancel(true);
			}
		}
	}

	// 刷新数据完成后显示更新时间
	private void onLoad() {
		// Called right after onPostExecute stores the server's refresh date, so the header shows
		// when this load happened.
		listView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(StringUtil.getFriendlyTime(updateTime));
	}

	// 启动dialog对话框
	private void startProgressDialog() {
		// The dialog is created on demand and stopProgressDialog discards it, so a show after a
		// stop builds a fresh one.
		if (this.progressDialog == null) {
			this.progressDialog = CustomProgressDialog
					.createDialog(DriverIncomeActivity.this);
			this.progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	// 关闭dialog对话框
	private void stopProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		}
	}

	/**************** AsyncTask 获取收入订单列表 *******************/
	@SuppressWarnings("unchecked")
	public class PostGatherIncomeListTask extends
			AsyncTask<String, Integer, Result> {
		/**
		 * Shadows the activity's currentPage: 0 marks a first-page load and any other value a
		 * later page. The activity's counter is reached as DriverIncomeActivity.this.currentPage.
		 */
		private int currentPage = 0;
		private boolean isRefresh = false;// 是否刷新
		private String orderStates;// 订单状态

		public PostGatherIncomeListTask(int currentPage, boolean isRefresh,
				String orderStates) {
			this.currentPage = currentPage;
			this.isRefresh = isRefresh;
			this.orderStates = orderStates;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so pulls made while the task runs are
			// ignored until onPostExecute clears the flag.
			isRefreshing = true;
			loading_nodata_layout.setVisibility(View.GONE);
		}

		@Override
		protected Result doInBackground(String... params) {
			// Page 0 from initData is sent as page 1.
			int pageIndex = this.currentPage;
			if (pageIndex <= 0)
				pageIndex = 1;
			isCanPost = false;
			Result result = new Result();
			try {
				// Sends the device id, the stored user phone, the state list, the page, the fixed
				// page size and updateTime.
				result = AppContext.GetOrderByState(
								appContext,
								CommonUtil.getDeviceId(appContext),
								appContext.getProperty("user_phone"),
								this.orderStates, pageIndex, Constants.Page.PageSize, updateTime);
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}
			// On AppException the empty Result made above is returned; onPostExecute does not read
			// it and takes the "200" branch.
			return result;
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
			// Success with data: parse the JSON into orders, then either fill the first page or
			// add a later page. Server-side failure or exception: roll back the page counter, stop
			// the indicator and show the error.
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					String gatherString = result.getResultData();
					if (!CommonUtil.stringIsEmpty(gatherString)) {
						List<Order> orderList = null;
						Gson gson = new Gson();
						orderList = gson.fromJson(gatherString,
								new TypeToken<List<Order>>() {
								}.getType());
						// First-page load. A non-empty updateTime means data was already shown, so
						// new orders are added to the current adapter; otherwise the total is set
						// and a new adapter replaces any old one.
						if (currentPage == 0) {
							if (!CommonUtil.listIsEmpty(orderList)) {
								if (!CommonUtil
										.stringIsEmpty(updateTime)) {
									if (adapter == null) {
										adapter = new MyWalletListAdapter(
												DriverIncomeActivity.this,
												orderList, listView);
										listView.setAdapter(adapter);
									} else {
										adapter.addMoreData(orderList);
										adapter.notifyDataSetChanged();
									}
								} else {
									income_layout_tv.setText(price);
									adapter = new MyWalletListAdapter(
											DriverIncomeActivity.this,
											orderList, listView);
									listView.setAdapter(adapter);
								}

								// Stored for the next request's refresh parameter and for the
								// header label set by onLoad.
								updateTime = result.getRefreshDate();
								listView.onRefreshComplete();
								onLoad();
							} else {
								// An empty first page toasts that data is current if something was
								// loaded before; otherwise it swaps the list for the no-data
								// layout.
								if (!CommonUtil
										.stringIsEmpty(updateTime)) {
									ToastUtil.showLong(
											DriverIncomeActivity.this,
											"目前已是最新数据");
								} else {
									loading_nodata_layout
											.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
								if (listView.isRefreshing())
									listView.onRefreshComplete();
							}
						} else {
							// 加载多余的数据
							if (CommonUtil.listIsEmpty(orderList))
								ToastUtil.showLong(
										DriverIncomeActivity.this,
										"已无更多数据");
							// Later page: new orders are added to the adapter, or an adapter is
							// created if none exists yet.
							if (!CommonUtil.listIsEmpty(orderList)) {
								if (adapter == null) {
									adapter = new MyWalletListAdapter(
											DriverIncomeActivity.this,
											orderList, listView);
									listView.setAdapter(adapter);
								} else {
									adapter.addMoreData(orderList);
								}
							}
							listView.onRefreshComplete();
						}
					} else if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
				} else {
					// Undoes loadMoreData's increment so the same page is requested next time; for
					// example, a failed load of page 3 sets the counter back to 2.
					if (currentPage != 0)
						DriverIncomeActivity.this.currentPage--;
					ToastUtil.showLong(
							DriverIncomeActivity.this,
							"系统异常：" + result.getErrorMessage());
					if (listView.isRefreshing())
						listView.onRefreshComplete();
				}
			} else if (errorCode.equals("200")) {
				// The exception path rolls back the page counter the same way and then shows the
				// stored AppException as a toast.
				if (currentPage != 0)
					DriverIncomeActivity.this.currentPage--;
				if (listView.isRefreshing())
					listView.onRefreshComplete();
				appException.makeToast(appContext);
			}
			// Cleared at the end of the method whatever branch ran, which lets pulls start new
			// requests again.
			isRefreshing = false;
		}
	}
}
