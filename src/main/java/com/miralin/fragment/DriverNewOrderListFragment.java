/*
 * Shows a driver's orders in a pull-to-refresh list, limited to one status group chosen at
 * construction. Pulling down runs initData, which starts a PageTask for page 0. Pulling up runs
 * loadMoreData, which advances currentPage and starts a PageTask for that page. PageTask fetches
 * through AppContext.GetOrderByState off the UI thread and leaves its outcome in the shared
 * errorCode and appException fields. onPostExecute then parses the JSON, keeps only orders for the
 * logged-in phone, and either replaces or prepends the adapter data (page 0) or appends to it
 * (later pages). isRefreshing is set in onPreExecute and cleared at the end of onPostExecute, and
 * the pull listeners start no new task while it is set.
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
import com.miralin.bean.Result;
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

public class DriverNewOrderListFragment extends Fragment implements
		View.OnClickListener {

	private PullToRefreshListView listView;// 数据列表
	/**
	 * Page number for pull-up loads. Starts at 1 and is incremented before each request, so the
	 * first pull-up asks for page 2. It is decremented again when that request fails.
	 */
	private int currentPage = 1;
	private List<Order> driverOrderList = new ArrayList<Order>();
	private DriverNewOrderListAdapter driverOrderListAdapter = null;// ListView适配器
	/**
	 * Outcome of the last doInBackground: "100" after a normal return, "200" after an
	 * AppException. It is written on the background thread and read in onPostExecute.
	 */
	private String errorCode = "100";
	private AppException appException;// 异常处理类
	private AppContext appContext;
	// 上次更新时间
	private String updateTime = "";
	private int orderStatus = 100;// 订单状态(0:待处理 1:已接单 2:已完成 100:全部订单)
	private boolean isRefreshing = false;

	private LinearLayout request_layout;// 发出请求View
	private LinearLayout loading_nodata_layout;// 没有数据View
	private LinearLayout loading_failure_layout;// 加载失败View
	private ImageView reload_data;// 点击重新加载View

	public DriverNewOrderListFragment() {
		super();
	}

	/**
	 * 
	 * @param orderStatus
	 *            订单状态(0：待处理 1:已接单 2：已完成 100:全部订单)
	 */

	public DriverNewOrderListFragment(int orderStatus) {
		super();
		this.orderStatus = orderStatus;
	}

	// 初始化网络加载帮助类
		private void initHelper() {
			appContext = AppContext.getInstance();
		};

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
		// After 500 ms this puts the list into the refreshing state, which in this pull-to-refresh
		// library calls the refresh listener, so every onStart reloads the first page.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
			}
		}, 500);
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
		reload_data.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying only sets the list refreshing, so the reload goes through the same
				// listener and busy check as a manual pull.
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
					// A pull while a task runs only shows a toast, and the list stays in its
					// refreshing state until that task finishes.
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}

					if (!isRefreshing) {
						initData();
					}
				} else {
					// With no network no task runs, so the refresh animation is ended here;
					// otherwise the header would keep spinning.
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
	}

	/**
	 * Each instance carries the page to fetch and the comma-separated status codes. Its
	 * currentPage shadows the fragment's field, and 0 marks a pull-down load.
	 */
	public class PageTask extends AsyncTask<String, Integer, Result> {
		private int currentPage = 0;
		private boolean isRefresh = false;
		// 订单状态--String类型(例：0,1)
		private String orderStates;

		public PageTask(int page, boolean refresh, String orderStates) {
			this.currentPage = page;
			this.isRefresh = refresh;
			this.orderStates = orderStates;
		}

		@Override
		protected Result doInBackground(String... params) {
			int _pageIndex = currentPage;
			// Page 0 and negative values are sent as page 1. The local value is used only for the
			// request, so onPostExecute still sees 0 and takes the first-page branch.
			if (_pageIndex <= 0) {
				_pageIndex = 1;
			}
			Result response = null;
			try {
				response = AppContext.GetOrderByState(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderStates,
						_pageIndex, Constants.Page.PageSize, updateTime);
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
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Result result) {
			// The fragment is no longer attached, so the result is dropped. isRefreshing is then
			// not cleared.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				listView.setVisibility(View.VISIBLE);
				if (result != null && result.isSuccess()) {
					Gson gson = new Gson();
					List<Order> orderList = null;
					orderList = gson.fromJson(result.getResultData(),
							new TypeToken<List<Order>>() {
							}.getType());
					// First-page branch. On the first load (updateTime empty) a new adapter
					// replaces whatever the list showed. On later pull-downs the returned orders
					// are put in front of the existing ones through addMoreDataFirst.
					if (currentPage == 0) {
						// App本地按当前登录用户手机号过滤订单列表
						orderList = AppContext.getFilterOrderListByUserPhone(
								orderList, appContext.getProperty("user_phone"));
						if (!CommonUtil.listIsEmpty(orderList)) {
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								if (driverOrderListAdapter == null) {
									driverOrderListAdapter = new DriverNewOrderListAdapter(
											getActivity(), orderList, listView);
									listView.setAdapter(driverOrderListAdapter);
								} else {
									driverOrderListAdapter
											.addMoreDataFirst(orderList);
									driverOrderListAdapter
											.notifyDataSetChanged();
								}
							} else {
								driverOrderListAdapter = new DriverNewOrderListAdapter(
										getActivity(), orderList, listView);
								listView.setAdapter(driverOrderListAdapter);
							}
							// 更新刷新时间
							updateTime = result.getRefreshDate();
							listView.onRefreshComplete();
							onLoad();
						} else {
							// An empty first page means "already up to date" once a load has
							// succeeded, and "no data" before that.
							if (!CommonUtil.stringIsEmpty(updateTime))
								ToastUtil.showLong(getActivity(), "目前已是最新数据");
							else
								loading_nodata_layout.setVisibility(View.VISIBLE);
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
						}
					} else {
						// Later pages are filtered the same way and appended. An empty page only
						// shows a toast and leaves the list unchanged.
						orderList = AppContext.getFilterOrderListByUserPhone(
								orderList, appContext.getProperty("user_phone"));
						if (CommonUtil.listIsEmpty(orderList)) {
							ToastUtil.showLong(getActivity(), "已无更多数据");
						}
						if (!CommonUtil.listIsEmpty(orderList)) {
							if (driverOrderListAdapter == null) {
								driverOrderListAdapter = new DriverNewOrderListAdapter(
										getActivity(), orderList, listView);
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
					if (currentPage != 0) {
						// Rolls back the increment from loadMoreData. For example, currentPage 1
						// becomes 2 for the request and returns to 1 on failure, so the next
						// pull-up asks for page 2 again.
						DriverNewOrderListFragment.this.currentPage--;
					}
					ToastUtil.showLong(appContext, "系统异常：" + result.getErrorMessage());
				}
			} else if (errorCode.equals("200")) {
				if (currentPage != 0) {
					DriverNewOrderListFragment.this.currentPage--;
				}
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				appException.makeToast(appContext);
			}
			// Reached on both outcomes, so a later pull can start a new task.
			isRefreshing = false;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. It blocks further pulls and hides the
			// three status views until onPostExecute decides what to show.
			isRefreshing = true;
			request_layout.setVisibility(View.GONE);
			loading_nodata_layout.setVisibility(View.GONE);
			loading_failure_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Maps orderStatus to status codes: 100 sends "-1,-2,-3,-6", 0 sends "0,1", 1 sends "2,3,4,7"
	 * and 2 sends "5,6". Any other value starts no task.
	 */
	private void initData() {
		try {
			if (this.orderStatus == 100) {// 全部订单
				new PageTask(0, true, "-1,-2,-3,-6").execute();
			} else if (this.orderStatus == 0) {// 待接单
				new PageTask(0, true, "0,1").execute();
			} else if (this.orderStatus == 1) {// 已接单
				new PageTask(0, true, "2,3,4,7").execute();
			} else if (this.orderStatus == 2) {// 已完成
				new PageTask(0, true, "5,6").execute();
			}
		} catch (Exception ex) {
			if (this.orderStatus == 100) {// 全部订单
				new PageTask(0, true, "-1,-2,-3,-6").cancel(true);
			} else if (this.orderStatus == 0) {// 待接单
				new PageTask(0, true, "0,1").cancel(true);
			} else if (this.orderStatus == 1) {// 已接单
				new PageTask(0, true, "2,3,4,7").cancel(true);
			} else if (this.orderStatus == 2) {// 已完成
				new PageTask(0, true, "5,6").cancel(true);
			}
		}
	}

	private void loadMoreData() {
		try {
			// Incremented before the task is created, so the task receives the new page number.
			currentPage++;
			if (this.orderStatus == 100) {// 全部订单
				new PageTask(currentPage, true, "-1,-2,-3,-6").execute();
			} else if (this.orderStatus == 0) {// 待接单
				new PageTask(currentPage, true, "0,1").execute();
			} else if (this.orderStatus == 1) {// 已接单
				new PageTask(currentPage, true, "2,3,4,7").execute();
			} else if (this.orderStatus == 2) {// 已完成
				new PageTask(currentPage, true, "5,6").execute();
			}
		} catch (Exception ex) {
			if (this.orderStatus == 100) {// 全部订单
				new PageTask(currentPage, true, "-1,-2,-3,-6").cancel(true);
			} else if (this.orderStatus == 0) {// 待接单
				new PageTask(currentPage, true, "0,1").cancel(true);
			} else if (this.orderStatus == 1) {// 已接单
				new PageTask(currentPage, true, "2,3,4,7").cancel(true);
			} else if (this.orderStatus == 2) {// 已完成
				new PageTask(currentPage, true, "5,6").cancel(true);
			}
		}
	}

	/**
	 * Sets the texts of the top (pull-down) and bottom (pull-up) loading headers separately.
	 */
	private void initIndicator() {

		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在努力加载...");// 刷新时
		startLabels.setReleaseLabel("松开更新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在努力加载...");// 刷新时
		endLabels.setReleaseLabel("松开更新...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Called only after a first-page load that returned orders, so the label shows the refresh
	 * date just stored in updateTime.
	 */
	private void onLoad() {
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				StringUtil.getFriendlyTime(updateTime));
	}

}
