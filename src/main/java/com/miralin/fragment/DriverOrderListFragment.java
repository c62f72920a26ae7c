/*
 * Shows a driver's orders in a pull-to-refresh list that is filled page by page in the background.
 * A pull-down calls initData, which sends page 0 to a new PageTask. The same path runs once 500 ms
 * after the view is built, and again when the reload image is tapped. A pull-up calls
 * loadMoreData, which advances the page counter first. The task sends a state list chosen by
 * orderStatus to AppContext.GetOrderByState off the main thread, then merges the orders into the
 * adapter on the main thread. The fields errorCode, appException, updateTime and isRefreshing are
 * shared by the pull handlers and the task's two phases.
 */
package com.miralin.fragment;

import android.app.Activity;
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
import com.miralin.adapter.DriverOrderListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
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

/**
 * 车主订单列表
 */
public class DriverOrderListFragment extends Fragment implements
		View.OnClickListener {

	private Activity currentActivity;
	private PullToRefreshListView listView;
	private LinearLayout request_layout, loading_nodata_layout,
			loading_failure_layout;
	private ImageView reload_data;

	private int currentPage = 1;
	private boolean isCanPost = true;
	private List<Order> driverOrderList = new ArrayList<Order>();
	private DriverOrderListAdapter driverOrderListAdapter = null;
	/**
	 * Written by PageTask.doInBackground and read in onPostExecute: "100" means the request
	 * returned, and "200" means it threw an AppException, which is kept in appException.
	 */
	private String errorCode = "100";
	private AppException appException;
	private AppContext appContext;

	/**
	 * Empty until a refresh returns orders, then holds the server's refresh date. It is sent with
	 * every request, and once set it makes later refreshes prepend to the adapter instead of
	 * replacing it.
	 */
	private String updateTime = "";
	/**
	 * Chooses the state list sent by initData and loadMoreData; any value other than 100, 0, 1 or
	 * 2 starts no task.
	 */
	private int orderStatus = 100;
	/**
	 * True from PageTask.onPreExecute until the end of onPostExecute; the pull handlers check it
	 * so only one load runs at a time, and they show a wait toast otherwise.
	 */
	private boolean isRefreshing = false;

	public DriverOrderListFragment() {
	}

	public DriverOrderListFragment(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	private void initHelper() {
		// 初始化AppConext
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主进行中订单列表页");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time covers only the resumed
		// period.
		MobclickAgent.onPageStart("车主进行中订单列表页");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// appContext must be set before initView, because every listener registered there reads
		// it.
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_driver_order_list,
				container, false);
		currentActivity = this.getActivity();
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
			public void onClick(View v) {
				if (appContext.isNetworkConnected()) {
					listView.setRefreshing(true);
				} else {
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				// 下拉刷新业务
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					if (!isRefreshing) {
						initData();
					}
				} else {
					// With no network no task runs to close the indicator, so it is closed here.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// 上拉加载更多：有网络时加载下一页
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
		// 设置上拉下拉提示文字
		initIndicator();

		// 延后500毫秒开始刷新
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Entering the refreshing state fires the pull-down listener, so the first page
				// loads through the same path as a manual pull.
				listView.setRefreshing(true);
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void initData() {
		try {
			// Resets the shared counter so the next pull-up asks for page 2. The task gets 0
			// instead, which marks its result as a refresh and is sent to the server as page 1.
			currentPage = 1;
			if (orderStatus == 100) // 全部订单
				new PageTask(0, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").execute();
			else if (orderStatus == 0)
				new PageTask(0, true, "0,1").execute();
			else if (orderStatus == 1)
				new PageTask(0, true, "2,3").execute();
			else if (orderStatus == 2)
				new PageTask(0, true, "5,6").execute();
		} catch (Exception e) {
			if (orderStatus == 100) // 全部订单
				new PageTask(0, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").cancel(true);
			else if (orderStatus == 0)
				new PageTask(0, true, "0,1").cancel(true);
			else if (orderStatus == 1)
				new PageTask(0, true, "2,3").cancel(true);
			else if (orderStatus == 2)
				new PageTask(0, true, "5,6").cancel(true);
		}
	}

	private void initIndicator() {
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在努力加载...");// 刷新时
		startLabels.setReleaseLabel("松开更新...");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");
		endLabels.setRefreshingLabel("正在努力加载...");
		endLabels.setReleaseLabel("松开更新...");
	}

	/**
	 * Shows the last update time under the pull-down header, formatted from updateTime; it is
	 * called only after a refresh has stored a new date.
	 */
	private void onLoad() {
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				StringUtil.getFriendlyTime(updateTime));
	}

	// 加载更多
	private void loadMoreData() {
		try {
			// Incremented before the request, and onPostExecute decrements it on any failure so
			// the next pull-up retries the same page. For example, after a refresh the counter is
			// 1, so the first pull-up requests page 2.
			currentPage++;
			if (orderStatus == 100) // 全部订单
				new PageTask(currentPage, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5")
						.execute();
			else if (orderStatus == 0)
				new PageTask(currentPage, true, "0,1").execute();
			else if (orderStatus == 1)
				new PageTask(currentPage, true, "2,3").execute();
			else if (orderStatus == 2)
				new PageTask(currentPage, true, "5,6").execute();
		} catch (Exception e) {
			if (orderStatus == 100) // 全部订单
				new PageTask(currentPage, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5")
						.cancel(true);
			else if (orderStatus == 0)
				new PageTask(currentPage, true, "0,1").cancel(true);
			else if (orderStatus == 1)
				new PageTask(currentPage, true, "2,3").cancel(true);
			else if (orderStatus == 2)
				new PageTask(currentPage, true, "5,6").cancel(true);
		}
	}

	/**
	 * Loads one page in the background and applies it on the main thread. Its own currentPage
	 * shadows the fragment's: 0 means a pull-down refresh, and anything larger means a page
	 * appended by pull-up.
	 */
	public class PageTask extends AsyncTask<String, Integer, Result> {

		private int currentPage = 0;
		private boolean isRefresh = false;
		private String orderStates = "";

		public PageTask(int currentPage, boolean isRefresh, String orderStates) {
			this.currentPage = currentPage;
			this.isRefresh = isRefresh;
			this.orderStates = orderStates;
		}

		@Override
		protected Result doInBackground(String... arg0) {
			Result response = null;
			// A refresh (page 0) is requested as page 1.
			int _pageIndex = currentPage <= 0 ? 1 : currentPage;
			isCanPost = false;
			try {
				response = AppContext
						.GetOrderByState(appContext, CommonUtil
								.getDeviceId(appContext), appContext
								.getProperty("user_phone"),
								orderStates, _pageIndex,
								4,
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

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Result result) {
			if (errorCode.equals("100")) {
				listView.setVisibility(View.VISIBLE);
				if (result != null && result.isSuccess()) {
					Gson gson = new Gson();
					List<Order> orderList = gson.fromJson(
							result.getResultData(),
							new TypeToken<List<Order>>() {
							}.getType());
					// A refresh result builds a fresh adapter when there is no earlier refresh
					// date; otherwise it prepends the new orders to the existing adapter.
					if (currentPage == 0) {
						if (!CommonUtil.listIsEmpty(orderList)) {
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								if (driverOrderListAdapter == null) {
									driverOrderListAdapter = new DriverOrderListAdapter(
											currentActivity, orderList,
											listView);
									listView.setAdapter(driverOrderListAdapter);
								} else {
									driverOrderListAdapter
											.addMoreDataFirst(orderList);
									driverOrderListAdapter
											.notifyDataSetChanged();
								}
							} else {
								driverOrderListAdapter = new DriverOrderListAdapter(
										currentActivity, orderList, listView);
								listView.setAdapter(driverOrderListAdapter);
							}
							// Stored only when the refresh returned orders, so an empty first
							// result keeps later refreshes on the replace path.
							updateTime = result.getRefreshDate();
							// 刷新数据，动画收起
							listView.onRefreshComplete();
							onLoad();
						} else {
							// An empty refresh after earlier data only reports that nothing is
							// new; an empty first refresh shows the no-data layout instead.
							if (!CommonUtil.stringIsEmpty(updateTime))
								ToastUtil.showLong(currentActivity, "目前已是最新数据");
							else
								loading_nodata_layout.setVisibility(View.VISIBLE);
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
						}
					} else {
						// Appended pages never replace the list: an empty page only triggers a
						// toast, and the indicator is closed either way.
						if (CommonUtil.listIsEmpty(orderList))
							ToastUtil.showLong(currentActivity, "已无更多数据");
						if (!CommonUtil.listIsEmpty(orderList)) {
							if (driverOrderListAdapter == null) {
								driverOrderListAdapter = new DriverOrderListAdapter(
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
					// Rolls back the fragment counter that loadMoreData advanced, so the failed
					// page is requested again.
					if (currentPage != 0) {
						DriverOrderListFragment.this.currentPage--;
					}
					ToastUtil.showLong(appContext, "系统异常："
							+ result.getErrorMessage());
				}
			} else if (errorCode.equals("200")) {
				// Same rollback as for a failed server result, here for a thrown AppException,
				// which shows its own toast.
				if (currentPage != 0) {
					DriverOrderListFragment.this.currentPage--;
				}
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				appException.makeToast(appContext);
			}
			// Cleared on every outcome so the pull handlers accept the next load.
			isRefreshing = false;
		}

		@Override
		protected void onPreExecute() {
			// 加载为刷新状态
			isRefreshing = true;
			// Hides the empty-state and failure layouts before each load; onPostExecute may show
			// the no-data layout again.
			request_layout.setVisibility(View.GONE);
			loading_nodata_layout.setVisibility(View.GONE);
			loading_failure_layout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

}
