/*
 * Shows a pull-to-refresh list of orders whose states depend on the orderStatus given at
 * construction. Pulling down calls initData, which runs PageTask for page 0. Pulling up calls
 * loadMoreData, which runs PageTask for the next page. PageTask fetches in the background through
 * AppContext.GetOrderByState and leaves the outcome in the shared errorCode and appException
 * fields. Its onPostExecute parses the JSON into Order objects, filters them by the stored user
 * phone, and then replaces, prepends to or appends to the adapter's data. The isRefreshing flag,
 * set in onPreExecute and cleared in onPostExecute, keeps pull gestures from starting a second
 * task.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miralin.R;
import com.miralin.adapter.DriverNewOrderListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.StringUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DriverMissOrderListFragment extends Fragment implements View.OnClickListener {
	/**
	 * Page counter for pull-up loads. PageTask sends page 0 as page 1, so the first load asks for
	 * page 1 and the first pull-up (1 becomes 2) asks for page 2.
	 */
	private int currentPage = 1;

	private List<Order> driverOrderList = new ArrayList<Order>();
	private PullToRefreshListView listView;
	private DriverNewOrderListAdapter driverOrderListAdapter = null;
	private AppContext appContext;
	private AppException appException;
	/**
	 * Written by PageTask.doInBackground and read by onPostExecute: "100" means the request
	 * returned and "200" means an AppException was caught and stored in appException.
	 */
	private String errorCode = "100";
	/**
	 * Stays empty until a refresh returns orders, then holds the server's refresh date. It is sent
	 * with every request, decides whether a later refresh prepends or rebuilds the list, and feeds
	 * the last-updated label.
	 */
	private String updateTime = "";

	private LinearLayout request_layout;
	private LinearLayout loading_nodata_layout;
	private LinearLayout loading_failure_layout;

	private ImageView reload_data;

	/**
	 * Picks the comma-separated state list sent to the server. Only 100, 0, 1 and 2 are mapped, so
	 * any other value starts no request.
	 */
	private int orderStatus = 100;

	private boolean isCanPost = true;
	/**
	 * True while a PageTask is between onPreExecute and onPostExecute. Both pull callbacks check
	 * it, so a gesture during a load only shows a toast.
	 */
	private boolean isRefreshing = false;

	public DriverMissOrderListFragment() {
	};

	public DriverMissOrderListFragment(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	// 初始化帮助类相关
	private void initHelper() {
		this.appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主新订单页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主新订单页");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// appContext must be set before initView, because the listeners installed there call
		// appContext.isNetworkConnected.
		initHelper();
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
		reload_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting the list to refreshing gives the same state as a pull-down, so a retry
				// takes the normal refresh path.
				if (appContext.isNetworkConnected()) {
					listView.setRefreshing(true);
				} else {
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext,
								"正在加载，请稍后");
					}
					if (!isRefreshing) {
						initData();
					}
				} else {
					// When offline, the indicator is closed so the list does not stay stuck in its
					// loading state.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext,
								"正在加载，请稍后");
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

		// Starts the first load automatically 500 ms after the views are built, through the same
		// refresh state a user pull produces.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
			}
		}, 500);
	}

	private void initIndicator() {
		// The flags select the header proxy (pull-down labels) and then the footer proxy (pull-up
		// labels).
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

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * Page 0 tells PageTask this is a refresh rather than a load of more orders. The same state
	 * list is chosen as in loadMoreData.
	 */
	private void initData() {
		try {
			if (orderStatus == 100) {
				new PageTask(0, true, "-1,-2,-3,-6,-7").execute(new String[0]);
			} else if (orderStatus == 0) {
				new PageTask(0, true, "0,1").execute(new String[0]);
			} else if (orderStatus == 1) {
				new PageTask(0, true, "2,3,4,7").execute(new String[0]);
			} else if(orderStatus==2){
				new PageTask(0, true, "5,6").execute(new String[0]);
			}
		} catch (Exception e) {
			if (orderStatus == 100) {
				new PageTask(0, true, "-1,-2,-3,-6,-7").cancel(true);
			} else if (orderStatus == 0) {
				new PageTask(0, true, "0,1").cancel(true);
			} else if (orderStatus == 1) {
				new PageTask(0, true, "2,3,4,7").cancel(true);
			} else if(orderStatus==2){
				new PageTask(0, true, "5,6").cancel(true);
			}
		}
	}

	/**
	 * Turns the stored updateTime into a friendly time string for the header's last-updated label.
	 */
	private void onLoad() {
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtil.getFriendlyTime(updateTime));
	}

	private void loadMoreData() {
		try {
			// Incremented before the request. onPostExecute decrements it on any failure, so page
			// 3 that fails returns the counter to 2 and the next pull-up retries page 3.
			currentPage++;
			if (orderStatus == 100) {
				new PageTask(currentPage, true, "-1,-2,-3,-6,-7").execute(new String[0]);
			} else if (orderStatus == 0) {
				new PageTask(currentPage, true, "0,1").execute(new String[0]);
			} else if (orderStatus == 1) {
				new PageTask(currentPage, true, "2,3,4,7").execute(new String[0]);
			} else if(orderStatus==2){
				new PageTask(currentPage, true, "5,6").execute(new String[0]);
			}
		} catch (Exception e) {
			if (orderStatus == 100) {
				new PageTask(currentPage, true, "-1,-2,-3,-6,-7").cancel(true);
			} else if (orderStatus == 0) {
				new PageTask(currentPage, true, "0,1").cancel(true);
			} else if (orderStatus == 1) {
				new PageTask(currentPage, true, "2,3,4,7").cancel(true);
			} else if(orderStatus==2){
				new PageTask(currentPage, true, "5,6").cancel(true);
			}
		}
	}

	/**
	 * Loads one page of orders for the given state list; a page value of 0 means refresh. Its
	 * currentPage field hides the fragment's own counter, so the rollbacks below name the outer
	 * one explicitly.
	 */
	public class PageTask extends AsyncTask<String, Integer, com.miralin.bean.Result> {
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
			// Runs off the UI thread, so it only calls the service and records the outcome. All
			// view work waits for onPostExecute.
			isCanPost = false;
			int _pageIndex = currentPage;
			// Refreshes (page 0) and any non-positive page are requested as page 1.
			if (_pageIndex <= 0) {
				_pageIndex = 1;
			}
			com.miralin.bean.Result response = null;
			try {
				response = AppContext.GetOrderByState(
						appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderStates, _pageIndex, Constants.Page.PageSize,
						updateTime);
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
		protected void onPostExecute(com.miralin.bean.Result result) {
			// If the fragment is no longer attached, the result is dropped, because the views and
			// getActivity() are unusable.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				listView.setVisibility(View.VISIBLE);
				if (result != null && result.isSuccess()) {
					Gson gson = new Gson();
					List<Order> orderList = gson.fromJson(
							result.getResultData(),
							new TypeToken<List<Order>>() {
							}.getType());
					// Refresh branch: the orders either start a new adapter or are put in front of
					// the existing rows.
					if (currentPage == 0) {
						orderList = AppContext.getFilterOrderListByUserPhone(orderList, appContext.getProperty("user_phone"));
						if (!CommonUtil.listIsEmpty(orderList)) {
							// A non-empty updateTime means an earlier refresh already filled the
							// list, so the newer orders go on top through addMoreDataFirst.
							// Otherwise a new adapter is built from this page alone.
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								if (driverOrderListAdapter == null) {
									driverOrderListAdapter = new DriverNewOrderListAdapter(
											DriverMissOrderListFragment.this.getActivity(),
											orderList, listView);
									listView.setAdapter(driverOrderListAdapter);
								} else {
									driverOrderListAdapter
											.addMoreDataFirst(orderList);
									driverOrderListAdapter
											.notifyDataSetChanged();
								}
							} else {
								driverOrderListAdapter = new DriverNewOrderListAdapter(
										DriverMissOrderListFragment.this.getActivity(),
										orderList, listView);
								listView.setAdapter(driverOrderListAdapter);
							}
							// The server's refresh date is kept only when a refresh returned
							// orders. It is sent with the next request.
							updateTime = result.getRefreshDate();
							listView.onRefreshComplete();
							onLoad();
						} else {
							// An empty refresh after earlier data only shows a toast. With no
							// earlier data, the empty-state layout is shown instead.
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								ToastUtil.showLong(DriverMissOrderListFragment.this
												.getActivity(), "目前已是最新数据");
							} else {
								loading_nodata_layout.setVisibility(View.VISIBLE);
							}
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
						}
					} else {
						// Load-more branch: the filtered orders are appended to the end. An empty
						// page shows a toast and leaves the list as it is.
						orderList = AppContext.getFilterOrderListByUserPhone(orderList, appContext.getProperty("user_phone"));
						if (CommonUtil.listIsEmpty(orderList)) {
							ToastUtil.showLong(
									DriverMissOrderListFragment.this.getActivity(),
									"已无更多数据");
						}
						if (!CommonUtil.listIsEmpty(orderList)) {
							if (driverOrderListAdapter == null) {
								driverOrderListAdapter = new DriverNewOrderListAdapter(
										DriverMissOrderListFragment.this.getActivity(),
										orderList, listView);
								listView.setAdapter(driverOrderListAdapter);
							} else {
								driverOrderListAdapter.addMoreData(orderList);
							}
						}
						listView.onRefreshComplete();
					}
				} else {
					// A response that is null or not successful still ends the indicator and rolls
					// back the page counter, so the same page is asked for again next time.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					if (currentPage != 0) {
						DriverMissOrderListFragment.this.currentPage--;
					}
					ToastUtil.showLong(appContext,
							"系统异常：" + result.getErrorMessage());
				}
			} else if (errorCode.equals("200")) {
				// An exception ends the load the same way, then shows the stored AppException's
				// own toast.
				if (currentPage != 0) {
					DriverMissOrderListFragment.this.currentPage--;
				}
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				appException.makeToast(appContext);
			}
			// Cleared on every path through onPostExecute, so the next pull gesture can start a
			// load.
			isRefreshing = false;
		}

		@Override
		protected void onPreExecute() {
			// Marks the load as running and hides all three status layouts before the request
			// starts. The empty-state layout is shown again only by an empty first refresh.
			isRefreshing = true;
			request_layout.setVisibility(View.GONE);
			loading_nodata_layout.setVisibility(View.GONE);
			loading_failure_layout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

}
