/*
 * Shows a driver's orders in a pull-to-refresh list, loading them page by page from the server
 * with an AsyncTask. After the view is built, a refresh is started programmatically 500 ms later,
 * which leads to the pull-down listener and initData; pulling up calls loadMoreData. Each PageTask
 * fetches one page in the background and stores the outcome in the shared errorCode field, which
 * onPostExecute reads to pick its branch. While a task runs, isRefreshing makes both pull
 * listeners show a toast instead of starting another request. updateTime is sent with every
 * request and is replaced by the server's refresh date after each refresh that returns orders.
 */
package com.miralin.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miralin.R;
import com.miralin.adapter.DriverCompleteOrderAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.StringUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DriverCompleteOrderListFragment extends Fragment implements
		OnClickListener {
	/**
	 * Fragment-level page counter: initData resets it to 1, loadMoreData increments it before
	 * starting a task, and a failed load-more decrements it again so the next pull-up asks for the
	 * same page.
	 */
	private int currentPage = 1;
	private AppContext appContext;
	private AppException appException;
	private Activity currentActivity;
	private boolean isCanPost = true;
	private PullToRefreshListView listView;
	private List<Order> driverOrderList = new ArrayList<Order>();
	private DriverCompleteOrderAdapter driverOrderListAdapter = null;
	/**
	 * Set to "100" after a successful call and to "200" after an AppException; written on the
	 * background thread and read in onPostExecute.
	 */
	private String errorCode = "100";
	/**
	 * Empty until the first refresh that returns orders. While it is empty, an empty refresh shows
	 * the no-data layout and a non-empty refresh replaces the adapter; once it is set, an empty
	 * refresh toasts and new orders are prepended.
	 */
	private String updateTime = "";
	/**
	 * Selects the state string that initData and loadMoreData pass to PageTask; values other than
	 * 100, 0, 1 and 2 start no task.
	 */
	private int orderStatus = 100;
	/**
	 * True from onPreExecute until the end of onPostExecute.
	 */
	private boolean isRefreshing = false;

	private LinearLayout request_layout;
	private LinearLayout loading_nodata_layout;
	private LinearLayout loading_failure_layout;
	private ImageView reload_data;

	public DriverCompleteOrderListFragment() {
	}

	// 构造函数，传入订单状态
	public DriverCompleteOrderListFragment(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	private void initHelper() {
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initView, because the listeners and tasks created there read appContext.
		initHelper();
		currentActivity = this.getActivity();
		View rootView = inflater.inflate(R.layout.fragment_driver_order_list,
				container, false);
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
		MobclickAgent.onPageEnd("车主已完成订单列表页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主已完成订单列表页");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initView(View rootView) {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.driver_order_list);
		request_layout = (LinearLayout) rootView
				.findViewById(R.id.request_layout);
		loading_nodata_layout = (LinearLayout) rootView
				.findViewById(R.id.loading_nodata_layout);
		loading_failure_layout = (LinearLayout) rootView
				.findViewById(R.id.loading_failure_layout);
		reload_data = (ImageView) rootView.findViewById(R.id.reload_data);
		reload_data.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only starts a refresh when a network is available; the refresh itself runs
				// through the pull-down listener below.
				if (appContext.isNetworkConnected()) {
					listView.setRefreshing(true);
				} else {
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					if (!isRefreshing) {
						initData();
					}
				} else {
					// Without a network, close any running refresh indicator so the list does not
					// stay in the refreshing state.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					if (!isRefreshing) {
						loadMoreData();
					}
				} else {
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}
		});
		initIndicator();
		// After 500 ms, show the header as refreshing, which triggers the first load through
		// onPullDownToRefresh.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
			}
		}, 500);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	/**
	 * Passes page 0 rather than currentPage, so onPostExecute takes the refresh branch and
	 * doInBackground requests page 1. For example, orderStatus 1 sends "2,3,4,7" with page index
	 * 1.
	 */
	private void initData() {
		try {
			currentPage = 1;
			if (orderStatus == 100) {
				new PageTask(0, true, "-1").execute();
			} else if (orderStatus == 0) {
				new PageTask(0, true, "0,1,-1,-2,-3").execute();
			} else if (orderStatus == 1) {
				new PageTask(0, true, "2,3,4,7").execute();
			} else if (orderStatus == 2) {
				new PageTask(0, true, "5,6").execute();
			}
		} catch (Exception exception) {
			if (orderStatus == 100) {
				new PageTask(0, true, "-1").cancel(true);
			} else if (orderStatus == 0) {
				new PageTask(0, true, "0,1,-1,-2,-3").cancel(true);
			} else if (orderStatus == 1) {
				new PageTask(0, true, "2,3,4,7").cancel(true);
			} else if (orderStatus == 2) {
				new PageTask(0, true, "5,6").cancel(true);
			}
		}
	}

	/**
	 * For example, after a refresh currentPage goes from 1 to 2 and page 2 is requested; if that
	 * fails, onPostExecute sets it back to 1.
	 */
	private void loadMoreData() {
		try {
			currentPage = currentPage + 1;
			if (orderStatus == 100) {
				new PageTask(currentPage, true, "-1").execute();
			} else if (orderStatus == 0) {
				new PageTask(currentPage, true, "0,1,-1,-2,-3").execute();
			} else if (orderStatus == 1) {
				new PageTask(currentPage, true, "2,3,4,7").execute();
			} else if (orderStatus == 2) {
				new PageTask(currentPage, true, "5,6").execute();
			}
		} catch (Exception exception) {
			if (orderStatus == 100) {
				new PageTask(currentPage, true, "-1").cancel(true);
			} else if (orderStatus == 0) {
				new PageTask(currentPage, true, "0,1,-1,-2,-3").cancel(true);
			} else if (orderStatus == 1) {
				new PageTask(currentPage, true, "2,3,4,7").cancel(true);
			} else if (orderStatus == 2) {
				new PageTask(currentPage, true, "5,6").cancel(true);
			}
		}
	}

	/**
	 * The start proxy labels the top header and the end proxy labels the bottom footer.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");
		startLabels.setRefreshingLabel("正在努力加载...");
		startLabels.setReleaseLabel("松开更新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");
		endLabels.setRefreshingLabel("正在努力加载...");
		endLabels.setReleaseLabel("松开更新...");
	}

	/**
	 * Called only after a refresh that returned orders, once updateTime holds the new refresh
	 * date.
	 */
	private void onLoad() {
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				StringUtil.getFriendlyTime(updateTime));
	}

	/**
	 * Fetches one page of orders. Its own currentPage hides the fragment's field: 0 means a
	 * pull-down refresh and any other value means a load-more.
	 */
	public class PageTask extends AsyncTask<String, Integer, Result> {

		private int currentPage = 0; // 当前页面
		private boolean isRefresh = false;
		private String orderStates;

		public PageTask(int paramCurrentPage, boolean isRefresh,
				String orderStates) {
			this.currentPage = paramCurrentPage;
			this.isRefresh = isRefresh;
			this.orderStates = orderStates;
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = null;
			// Page 0, or any lower value, is sent as page 1.
			int _pageIndex = this.currentPage;
			if (_pageIndex <= 0) {
				_pageIndex = 1;
			}

			isCanPost = false;
			try {
				// Sends the device id, the stored user phone, the state string, the page index,
				// the configured page size and the last refresh date.
				response = AppContext.GetOrderByState(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),this.orderStates,
						_pageIndex, Constants.Page.PageSize, updateTime);
				errorCode = "100";
			} catch (AppException exception) {
				errorCode = "200";
				appException = exception;
			}
			return response;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Result result) {
			if (errorCode.equals("100")) {
				listView.setVisibility(View.VISIBLE);
				if (result != null && result.isSuccess()) {
					List<Order> orderList = new Gson().fromJson(
							result.getResultData(),
							new TypeToken<List<Order>>() {
							}.getType());
					// Refresh branch: the task was started with page 0 by initData.
					if (currentPage == 0) {
						// 下拉刷新
						if (CommonUtil.listIsEmpty(orderList)) {
							// 如果请求的返回数据为空
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								ToastUtil.showLong(currentActivity, "目前已是最新数据");
							} else {
								loading_nodata_layout
										.setVisibility(View.VISIBLE);
							}

							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
						} else {
							// Once an earlier refresh has set updateTime, the returned orders are
							// prepended to the existing adapter; otherwise a new adapter replaces
							// the list contents.
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								if (driverOrderListAdapter == null) {
									driverOrderListAdapter = new DriverCompleteOrderAdapter(
											currentActivity, orderList,
											listView);
									listView
											.setAdapter(driverOrderListAdapter);
								} else {
									driverOrderListAdapter
											.addMoreDataFirst(orderList);
									driverOrderListAdapter
											.notifyDataSetChanged();
								}
							} else {
								driverOrderListAdapter = new DriverCompleteOrderAdapter(
										currentActivity, orderList, listView);
								listView.setAdapter(driverOrderListAdapter);
							}
							// updateTime changes only here, so an empty refresh keeps the previous
							// date for the next request.
							updateTime = result.getRefreshDate();
							listView.onRefreshComplete();
							onLoad();
						}
					} else {
						// 上拉加载更多
						if (CommonUtil.listIsEmpty(orderList)) {
							ToastUtil.showLong(currentActivity, "已无更多数据");
						}

						// Load-more branch: the orders are appended, and an adapter is created
						// from this page if none exists yet.
						if (!CommonUtil.listIsEmpty(orderList)) {
							if (driverOrderListAdapter == null) {
								driverOrderListAdapter = new DriverCompleteOrderAdapter(
										currentActivity, orderList, listView);
								listView.setAdapter(driverOrderListAdapter);
							} else {
								driverOrderListAdapter.addMoreData(orderList);
							}
						}
						listView.onRefreshComplete();
					}
				} else {
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					// On an unsuccessful result, only a load-more gives back the page it used; a
					// refresh leaves the counter unchanged.
					if (currentPage != 0) {
						DriverCompleteOrderListFragment.this.currentPage--;
					}
					ToastUtil.showLong(appContext, "系统异常："
							+ result.getErrorMessage());
				}
			} else if (errorCode.equals("200")) {
				// After an AppException, the same rollback is applied and the exception shows its
				// own toast.
				if (currentPage != 0) {
					DriverCompleteOrderListFragment.this.currentPage--;
				}
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				appException.makeToast(appContext);
			}
			// Cleared on every path, so the next pull can start a new task.
			isRefreshing = false;
		}

		protected void onPreExecute() {
			// Hides the request, no-data and failure layouts before each request; onPostExecute
			// may show the no-data layout again.
			isRefreshing = true;
			request_layout.setVisibility(View.GONE);
			loading_nodata_layout.setVisibility(View.GONE);
			loading_failure_layout.setVisibility(View.GONE);
		}

		protected void onProgressUpdate(Integer... values) {
		}
	}
}
