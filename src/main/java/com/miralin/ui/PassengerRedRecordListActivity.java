/*
 * Shows a paged, pull-to-refresh list of records fetched for the user_phone property stored in
 * AppContext. onCreate and a pull-down each start a PostGetRedTask for page 0, and a pull-up
 * advances currentPage and starts one for the next page. Each task fetches up to 10 rows in the
 * background, then on the main thread parses the JSON array with Gson and either builds the
 * adapter or appends to it. The task shares currentPage, updateTime, isRefreshing, errorCode and
 * appException with the activity. isRefreshing is set in onPreExecute and cleared at the end of
 * onPostExecute, so no second request starts while one is running.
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
import com.miralin.adapter.PassengerRedListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.PassengerRedListEntity;
import com.miralin.bean.Result;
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
 * 乘车人抽奖明细
 */
public class PassengerRedRecordListActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	// 左侧标题按钮
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;
	// 头部标题
	private TextView tv_title;
	// 条目适配器
	private PassengerRedListAdapter adapter;
	// 抽获明细列表
	private List<PassengerRedListEntity> list = new ArrayList<PassengerRedListEntity>();
	private CustomProgressDialog progressDialog;
	// 集合显示视图
	private PullToRefreshListView listView;
	private PassengerRedListEntity historyEntity;
	private AppException appException;
	/**
	 * Holds "" before any task, "100" after a call that returned, and "200" after an AppException.
	 * onPostExecute branches on it, and when it is still "" it only clears isRefreshing.
	 */
	private String errorCode = "";
	private LinearLayout loading_nodata_layout;
	private AppContext appContext;
	private String price;

	// 当前页
	private int currentPage = 1;
	// 是否可以请求网络
	private boolean isCanPost = true;
	// 订单类型
	private int orderStatus = 2;
	// 数据最后更新时间
	private String updateTime = "";
	// 是否正在刷新
	private boolean isRefreshing = false;

	private TextView income_layout_tv, consume_layout_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_passenger_convertible_history_list);
		// initView runs before appContext is assigned. This works because nothing in initView
		// reads appContext directly: the pull listeners it installs read it only when a pull fires
		// later.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
		// Starts the first load right away, independent of the delayed refreshing indicator set up
		// in initView.
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			this.defaultFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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

	/**
	 * 初始化控件
	 */
	private void initView(Bundle savedInstanceState) {

		// 对左侧、标题块各个控件初始化
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("我的抽奖明细");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

		// 对列表显示视图初始化
		listView = (PullToRefreshListView) findViewById(R.id.driver_order_list);

		loading_nodata_layout = (LinearLayout) findViewById(R.id.loading_nodata_layout);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 如果网络已连接
				if (appContext.isNetworkConnected()) {
					// These are two separate checks. While a task runs, the user gets a toast and
					// no new task starts, and once it finishes the next pull can load.
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					// 刷新当前数据
					if (!isRefreshing) {
						initData();
					}
				} else {
					// Without a network connection the header or footer is closed at once, so its
					// spinner does not stay visible.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
					if (isRefreshing) {
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					// 加载更多数据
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

		// The Handler is created on the main thread, so the list is put into its refreshing state
		// there, 500 ms after initView.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				listView.setRefreshing(true);
			}
		}, 500);

	}

	private void initIndicator() {
		// (true, false) selects the header labels for pull-down, and (false, true) selects the
		// footer labels for pull-up.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");
		startLabels.setRefreshingLabel("正在努力加载...");
		startLabels.setReleaseLabel("松开更新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");
		endLabels.setRefreshingLabel("正在努力加载...");
		endLabels.setReleaseLabel("松开更新...");
	}

	private void initData() {
		// Page 0 marks a first-page request. doInBackground sends it as page 1, while
		// onPostExecute uses the 0 to take the first-page branch.
		new PostGetRedTask(0, true).execute();
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// The field is advanced before the request, and the failure branches in onPostExecute step
		// it back. For example, the field starts at 1, so the first pull-up requests page 2, and
		// if that fails the field returns to 1.
		currentPage = currentPage + 1;
		new PostGetRedTask(currentPage, true).execute();
	}

	/**
	 * 设置列表的最后更新时间
	 */
	private void onLoad() {
		// Uses updateTime, which was just set from the result's refresh date.
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				StringUtil.getFriendlyTime(updateTime));
	}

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
			progressDialog = null;
		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 左侧返回按钮
		case R.id.tt_base_left_back:
			this.defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			this.defaultFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取抽奖明细的异步操作
	 */
	public class PostGetRedTask extends AsyncTask<String, Integer, Result> {
		// 分页器,默认为0
		private int currentPage = 0;
		private boolean isRefresh = false;

		public PostGetRedTask(int currentPage, boolean isRefresh) {
			this.currentPage = currentPage;
			this.isRefresh = isRefresh;
		}

		@Override
		protected Result doInBackground(String... arg0) {
			// 当前页起始值
			int _pageIndex = currentPage;
			// For example, initData passes 0, which is sent as page 1, and the first loadMoreData
			// passes 2, which is sent unchanged.
			if (_pageIndex <= 0) {
				_pageIndex = 1;
			}
			isCanPost = false;
			Result response = new Result();

			try {
				// The page size is fixed at 10. updateTime is empty until a first-page load
				// succeeds, and after that it carries the server's last refresh date.
				response = AppContext.GetWelfareFlow(appContext,
						appContext.getProperty("user_phone"), _pageIndex, 10,
						updateTime);

				// errorCode is written on the background thread and read in onPostExecute on the
				// main thread. It is one field shared by every task.
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}

			// When the call threw, this is the empty Result created above. onPostExecute does not
			// read it because errorCode is "200".
			return response;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * 处理请求结果
		 */
		@Override
		protected void onPostExecute(Result result) {

			// 如果正常返回
			if (errorCode.equals("100")) {
				// 如果请求获取成功
				if (result != null && result.isSuccess()) {
					// 获取明细数据
					String gatherString = result.getResultData();
					// 如果返回数据有值
					if (!CommonUtil.stringIsEmpty(gatherString)) {
						List<PassengerRedListEntity> orderList;
						Gson gson = new Gson();
						// 解析明细列表
						orderList = gson
								.fromJson(
										gatherString,
										new TypeToken<List<PassengerRedListEntity>>() {
										}.getType());
						// 如果是第一页
						if (currentPage == 0) {

							// 如果返回列表为空
							if (CommonUtil.listIsEmpty(orderList)) {
								// For an empty first page, what happens depends on whether
								// anything has loaded before. With no updateTime yet, the no-data
								// layout replaces the list. Otherwise the existing rows stay and a
								// "latest data" toast is shown.
								if (CommonUtil.stringIsEmpty(updateTime)) {
									loading_nodata_layout
											.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									ToastUtil.showLong(
											PassengerRedRecordListActivity.this,
											"目前已是最新数据");

								}
								if (listView.isRefreshing()) {
									listView.onRefreshComplete();
								}
							}
							// 如果更新时间为空
							else if (CommonUtil.stringIsEmpty(updateTime)) {
								// This is the first successful load. It creates the adapter, and
								// setting updateTime sends every later refresh to the append
								// branch below.
								adapter = new PassengerRedListAdapter(
										PassengerRedRecordListActivity.this,
										orderList, listView);
								listView.setAdapter(adapter);
								updateTime = result.getRefreshDate();
								listView.onRefreshComplete();
								onLoad();
							}
							// 更新
							else {
								// 如果适配器为空
								if (adapter == null) {
									// Rows returned by a refresh after the first are appended with
									// addMoreData, not swapped in.
									adapter = new PassengerRedListAdapter(
											PassengerRedRecordListActivity.this,
											orderList, listView);
									listView.setAdapter(adapter);
								} else {
									adapter.addMoreData(orderList);
									adapter.notifyDataSetChanged();
								}
								updateTime = result.getRefreshDate();
								listView.onRefreshComplete();

								onLoad();
							}

						}
						// 加载更多
						else {
							// An empty load-more page does not step currentPage back. For example,
							// if page 3 comes back empty, the field stays 3 and the next pull-up
							// asks for page 4.
							if (CommonUtil.listIsEmpty(orderList)) {
								ToastUtil.showLong(
										PassengerRedRecordListActivity.this,
										"已无更多数据");
							}

							// 如果返回列表不为空
							if (!CommonUtil.listIsEmpty(orderList)) {
								if (adapter == null) {
									adapter = new PassengerRedListAdapter(
											PassengerRedRecordListActivity.this,
											orderList, listView);
									listView.setAdapter(adapter);
								} else {
									adapter.addMoreData(orderList);
								}
							}

							listView.onRefreshComplete();
						}
					} else if (listView.isRefreshing()) {
						// Empty result data only closes the indicator. There is no toast, and
						// currentPage is left as it was.
						listView.onRefreshComplete();
					}

				} else {
					// Only load-more tasks carry a page above 0, so only they undo the increment
					// made in loadMoreData.
					if (currentPage > 0) {
						PassengerRedRecordListActivity.this.currentPage--;
					}
					ToastUtil.showLong(PassengerRedRecordListActivity.this,
							"系统异常：" + result.getErrorMessage());
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
				}
			}
			// 如果返回异常，显示异常信息，提醒用户
			else if (errorCode.equals("200")) {
				if (currentPage > 0) {
					PassengerRedRecordListActivity.this.currentPage--;
				}
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				// The exception saved by doInBackground shows its own message.
				appException.makeToast(appContext);
			}
			// This runs for every outcome, including an errorCode still "", so the next pull can
			// start a task.
			isRefreshing = false;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground, so the flag is already
			// set when the next pull is handled.
			isRefreshing = true;
			loading_nodata_layout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
