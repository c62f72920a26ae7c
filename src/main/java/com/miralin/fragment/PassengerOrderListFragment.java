/*
 * Shows the orders of the user whose phone is stored under user_phone in a pull-to-refresh list,
 * filtered by the status group given at construction. A pull down, the reload image, or the
 * automatic refresh half a second after the view is built calls initData for the first page; a
 * pull up calls loadMoreData for the next page. Each PageTask fetches a page through AppContext in
 * the background, then on the UI thread parses the JSON into Orders and builds, prepends to or
 * appends to the adapter. The fragment and its tasks share currentPage, updateTime, errorCode and
 * the isRefreshing flag, which stops a second pull from starting a request while one runs.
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
import com.miralin.adapter.PassengerOrderListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.PassengerOrder;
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

/**
 * 货主订单列表
 */
public class PassengerOrderListFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView listView; // 滑动listview
	private AppContext appContext; // 全局Context
	/**
	 * Next page the fragment will ask for. initData resets it to 1 and each pull up increments it
	 * before a task starts, so pages go 1, 2, 3. A failed load-more task decrements it so the same
	 * page is requested again.
	 */
	private int currentPage = 1; // 当前页数
	private boolean isCanPost = true; // 是否可以加载数据
	private List<PassengerOrder> driverOrderList = new ArrayList<PassengerOrder>();
	private PassengerOrderListAdapter passengerOrderListAdapter = null;
	/**
	 * Written by doInBackground and read in onPostExecute: "100" means the request call returned,
	 * "200" means it threw an AppException, which is kept in appException.
	 */
	private String errorCode = "100";
	private AppException appException;
	/**
	 * Refresh date returned by the last non-empty first page and sent with every request. While it
	 * is empty, a first page replaces the adapter and an empty first page shows the no-data
	 * layout; once it is set, a non-empty first page is prepended instead.
	 */
	private String updateTime = "";
	/** 网络请求layout*/
	private LinearLayout request_layout;
	/** 网络加载失败layout */
	private LinearLayout loading_failure_layout;
	/** 网络加载无数据layout */
	private LinearLayout loading_nodata_layout;
	private ImageView reload_data;
	/**
	 * Chooses which comma-separated state list is sent: 100 by default, or 0, 1 or 2 from the
	 * second constructor. Any other value makes initData and loadMoreData start no task.
	 */
	private int orderStatus = 100;
	/** 是否正在刷新  */
	private boolean isRefreshing = false;

	/**
	 * 构造函数
	 *
	 */
	public PassengerOrderListFragment() {

	}

	/**
	 * 构造函数
	 * @param orderStatus 订单状态分类（0、1、2），默认100为全部
	 *
	 */
	public PassengerOrderListFragment(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	private void initHelper() {
		// Must run before initView, because every listener installed there reads appContext.
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_passenger_order_list, container, false);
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
		// Paired with onPageStart in onResume, so the analytics page span covers only the time the
		// fragment is visible.
		MobclickAgent.onPageEnd("货主进行中订单列表页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主进行中订单列表页");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * @Title: initView
	 * @Description: init PullToRefreshListView
	 */
	private void initView(View rootView) {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.driver_order_list);
		request_layout = (LinearLayout) rootView.findViewById(R.id.request_layout);
		loading_nodata_layout = (LinearLayout) rootView.findViewById(R.id.loading_nodata_layout);
		loading_failure_layout = (LinearLayout) rootView.findViewById(R.id.loading_failure_layout);
		reload_data = (ImageView) rootView.findViewById(R.id.reload_data);
		// The reload image only starts the refresh animation; setRefreshing(true) fires
		// onPullDownToRefresh, which does the actual load.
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
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					// A pull while a task is in flight only shows a wait toast, so a second task
					// is not started on top of the running one.
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					if (!isRefreshing) {
						initData();
					}
				} else {
					// With no network no task runs, so the spinner started by the pull is stopped
					// here; otherwise it would keep spinning.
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
		// Starts the first load half a second after the view is built, through the same pull-down
		// path as a user pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
			}
		},500);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * @Title: initData
	 * @Description: performa first request data
	 * @return void
	 */
	private void initData() {
		try {
			// The task is given page 0, which marks it as a first-page refresh, and PageTask maps
			// 0 to request page 1. The counter is reset to 1 so the next pull up asks for page 2.
			currentPage = 1; // 当前是第一页
			// Each status group maps to a fixed comma-separated state string sent to the server,
			// and 100 sends the longest list.
			if (orderStatus == 100) {
				new PageTask(0, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").execute();
			} else if (orderStatus == 0) {
				new PageTask(0, true, "0,1").execute();
			} else if (orderStatus == 1) {
				new PageTask(0, true, "2,3").execute();
			} else if (orderStatus == 2) {
				new PageTask(0, true, "5,6").execute();
			}
		} catch (Exception e) {
			if (orderStatus == 100) {
				new PageTask(0, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").cancel(true);
			} else if (orderStatus == 0) {
				new PageTask(0, true, "0,1").cancel(true);
			} else if (orderStatus == 1) {
				new PageTask(0, true, "2,3").cancel(true);
			} else if (orderStatus == 2) {
				new PageTask(0, true, "5,6").cancel(true);
			}
		}

	}

	/**
	 * load more Data from netWrok
	 */
	public void loadMoreData() {
		try {
			// Incremented before the task starts, so 1 becomes 2 and page 2 is requested. The task
			// decrements this field again if the load fails.
			currentPage++;
			if (orderStatus == 100) {
				new PageTask(currentPage, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").execute();
			} else if (orderStatus == 0) {
				new PageTask(currentPage, true, "0,1").execute();
			} else if (orderStatus == 1) {
				new PageTask(currentPage, true, "2,3").execute();
			} else if (orderStatus == 2) {
				new PageTask(currentPage, true, "5,6").execute();
			}
		} catch (Exception e) {
			if (orderStatus == 100) {
				new PageTask(currentPage, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").cancel(true);
			} else if (orderStatus == 0) {
				new PageTask(currentPage, true, "0,1").cancel(true);
			} else if (orderStatus == 1) {
				new PageTask(currentPage, true, "2,3").cancel(true);
			} else if (orderStatus == 2) {
				new PageTask(currentPage, true, "5,6").cancel(true);
			}
		}
	}

	/**
	 * @Title: initIndicator
	 * @Description: init pulltorefreshlistview
	 * @return void
	 */
	private void initIndicator() {
		// Labels for the header shown when pulling down from the top.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在努力加载...");// 刷新时
		startLabels.setReleaseLabel("松开更新...");// 下来达到一定距离时，显示的提示

		// Labels for the footer shown when pulling up from the bottom.
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在努力加载...");// 刷新时
		endLabels.setReleaseLabel("松开更新...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * @Title: onLoad
	 * @Description: 显示上次更新时间
	 * @return void
	 */
	private void onLoad() {
		// Shows updateTime, just set by onPostExecute from the result, as a friendly time under
		// the header.
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(StringUtil.getFriendlyTime(updateTime));
	}

	/**
	 * 按订单状态分页加载订单
	 */
	public class PageTask extends AsyncTask<String, Integer, Result> {
		/**
		 * Page as passed in: 0 for a first-page refresh, otherwise the load-more page number.
		 * onPostExecute tells the two cases apart by this value, not by isRefresh.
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
		protected Result doInBackground(String... params) {
			// Zero or negative pages become 1, so the request always carries a page index of at
			// least 1.
			int _pageIndex = currentPage;
			if (_pageIndex <= 0) {
				_pageIndex = 1; // 重置当前页数为第1页
			}
			isCanPost = false;
			Result response = null;
			try {
				// Runs off the UI thread. The phone comes from the stored properties and the page
				// size is fixed by Constants.
				response = AppContext.customerGetOrderByState(appContext, CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderStates, _pageIndex,
						Constants.Page.PageSize, updateTime);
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
		protected void onPostExecute(Result result) {
			// The fragment may have been detached while the request ran, and then there is no
			// activity to update.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				listView.setVisibility(View.VISIBLE);
				if (result != null && result.isSuccess()) {
					// resultData holds a JSON array that Gson parses into Order objects for the
					// adapter.
					List<Order> orderList = new Gson().fromJson(result.getResultData(), new TypeToken<List<Order>>() {
					}.getType());
					if (currentPage == 0) { // 第一页
						if (!(CommonUtil.listIsEmpty(orderList))) {
							// With an earlier refresh date the new orders are prepended and the
							// existing rows stay; without one, a new adapter replaces the list.
							if (!CommonUtil.stringIsEmpty(updateTime)) { // 有更新时调用 addMoreDataFirst(orderList);
								if (passengerOrderListAdapter == null) {
									passengerOrderListAdapter = new PassengerOrderListAdapter(getActivity(), orderList, listView);
									listView.setAdapter(passengerOrderListAdapter);
								} else {
									passengerOrderListAdapter.addMoreDataFirst(orderList);
								}
							} else {
								passengerOrderListAdapter = new PassengerOrderListAdapter(getActivity(), orderList, listView);
								listView.setAdapter(passengerOrderListAdapter);
							}
							updateTime = result.getRefreshDate(); // 记录当前更新时间
							listView.onRefreshComplete();
							onLoad();
						} else {
							// An empty first page means nothing newer if a refresh has already
							// succeeded, or no orders at all if none has.
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								ToastUtil.showLong(getActivity(), "目前已是最新数据");
							} else {
								loading_nodata_layout.setVisibility(View.VISIBLE);
							}
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
						}
					} else { // 更多
						// An empty further page leaves the adapter unchanged and only shows a
						// toast.
						if (CommonUtil.listIsEmpty(orderList)) {
							ToastUtil.showLong(getActivity(), "已无更多数据");
						}
						if (!CommonUtil.listIsEmpty(orderList)) {
							if (passengerOrderListAdapter == null) {
								passengerOrderListAdapter = new PassengerOrderListAdapter(getActivity(), orderList, listView);
								listView.setAdapter(passengerOrderListAdapter);
							} else {
								passengerOrderListAdapter.addMoreData(orderList);
							}
						}
						listView.onRefreshComplete();
					}
				} else {
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					// Undoes loadMoreData's increment so the next pull up retries this page.
					// First-page tasks skip this because initData already reset the counter.
					if (currentPage != 0) {
						PassengerOrderListFragment.this.currentPage--;
					}
					ToastUtil.showLong(appContext, "系统异常：" + result.getErrorMessage());
				}
			} else if (errorCode.equals("200")) {
				if (currentPage != 0) {
					PassengerOrderListFragment.this.currentPage--;
				}
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				appException.makeToast(appContext);
			}
			// Clearing the flag lets the pull listeners start the next request.
			isRefreshing = false;
		}

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the background work, so a pull that arrives while this
			// task runs is refused.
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
