/*
 * Shows the signed-in passenger's exchange history as a pull-to-refresh list, fetched four records
 * per page from AppContext.GetFindHistoryList on a background task. Half a second after the views
 * are built the list is put into its refreshing state. A pull down runs PostGetHistoryListTask
 * with page 0, and a pull up bumps currentPage and runs it with that page. The task sets the
 * shared isRefreshing flag when it starts and clears it when it finishes, and both listeners
 * refuse a new request while it is set. Results either replace or extend the adapter, and
 * updateTime, taken from the server's refresh date, drives the last-updated label and chooses
 * between the empty-state view and a "no newer data" toast.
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
import com.miralin.adapter.PassengerFindHistoryListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.PassengerFindHistoryListEntity;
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
 * 乘客我的兑换记录
 *
 */
public class PassengerFindHistoryListActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	// 错误码
	private String errorCode = "";

	// 上下文
	private AppContext appContext;
	// 异常
	private AppException appException;
	private PullToRefreshListView listView;

	/**
	 * Created by the first non-empty result. After that, a repeat refresh or a further page goes
	 * through addMoreData, while a first-time refresh always builds a new adapter.
	 */
	private PassengerFindHistoryListAdapter adapter;
	// 当前页码
	private int currentPage = 1;
	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;
	private TextView consume_layout_tv;
	private TextView income_layout_tv;
	/**
	 * Stays empty until a refresh returns rows, then holds the server's refresh date. It is sent
	 * with every later request and is how onPostExecute tells a first load from a repeat refresh.
	 */
	private String updateTime = ""; // 更新时间
	private LinearLayout loading_nodata_layout;
	private boolean isCanPost = true;
	private PassengerFindHistoryListEntity historyEntity;

	// progressDialog
	private CustomProgressDialog progressDialog = null;
	/**
	 * True from a task's onPreExecute until the end of its onPostExecute; both pull listeners
	 * check it so only one history request runs at a time.
	 */
	private boolean isRefreshing = false;
	private List<PassengerFindHistoryListEntity> list = new ArrayList<PassengerFindHistoryListEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_passenger_convertible_history_list);
		// initView runs before appContext is assigned. The listeners and the delayed refresh only
		// read appContext later, from the main thread's queue after onCreate has returned, so the
		// order is safe.
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (appContext.isNetworkConnected() == false)
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true is returned) and closes the screen through defaultFinish; every
		// other key gets the default handling.
		boolean isCanBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
		} else {
			isCanBack = super.onKeyDown(keyCode, event);
		}
		return isCanBack;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so Umeng analytics records the time this screen was in the
		// foreground.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView(Bundle savedInstanceState) {
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("我的兑换记录");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.driver_order_list);
		loading_nodata_layout = (LinearLayout) findViewById(R.id.loading_nodata_layout);
		// OnRefreshListener2 gives one callback per end: the top reloads from page 0 and the
		// bottom fetches the next page.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected() == true) {
					// While a task is running, a pull only shows a toast and no request is sent.
					if (isRefreshing)
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					if (!isRefreshing)
						initData();
				} else {
					// Without a network no task runs to end the pull, so the refreshing indicator
					// is closed here; otherwise it would keep spinning.
					if (listView.isRefreshing())
						listView.onRefreshComplete();
					ToastUtil.showLong(appContext,
							R.string.network_not_connected);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected() == true) {
					if (isRefreshing)
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					if (!isRefreshing)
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
		// Puts the list into its refreshing state after 500 ms, once the screen is up, so the
		// first load does not wait for a manual pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 执行自动刷新
				listView.setRefreshing(true);
			}
		}, 500);
	}

	private void initIndicator() {
		// getLoadingLayoutProxy(true, false) targets only the header and (false, true) only the
		// footer, so each end gets its own labels.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在努力加载...");// 刷新时
		startLabels.setReleaseLabel("松开更新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在努力加载...");// 刷新时
		endLabels.setReleaseLabel("松开更新...");// 上拉达到一定距离时，显示的提示
	}

	private void initData() {
		// Page 0 marks a refresh: doInBackground sends it as page 1, and onPostExecute takes its
		// reload branch. currentPage itself is left unchanged.
		new PostGetHistoryListTask(0, true).execute();
	}

	private void loadMoreData() {
		// Incremented before the request so the task asks for the next page. For example, the
		// first pull-up after start requests page 2; on failure onPostExecute steps the counter
		// back so a retry asks for page 2 again.
		currentPage++;
		new PostGetHistoryListTask(currentPage, true).execute();
	}

	private void onLoad() {
		// Shows updateTime in the header as a friendly relative time; it is called only right
		// after updateTime has been set.
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				StringUtil.getFriendlyTime(updateTime));
	}

	/**
	 * 获取兑换记录列表AsyncTask
	 */
	public class PostGetHistoryListTask extends
			AsyncTask<String, Integer, Result> {

		/**
		 * Shadows the activity's counter. It holds the page this task asked for, where 0 means a
		 * refresh.
		 */
		private int currentPage = 0;
		private boolean isRefresh = false;

		public PostGetHistoryListTask(int page, boolean isRefresh) {
			currentPage = page;
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the calling thread inside execute(), before doInBackground starts, so a pull
			// made right afterwards already sees the flag.
			isRefreshing = true;
			loading_nodata_layout.setVisibility(View.GONE);
		}

		@Override
		protected Result doInBackground(String... params) {
			// Page 0 and any negative value go to the server as page 1. The task's own currentPage
			// keeps 0, so onPostExecute still takes the refresh path.
			int _pageIndex = currentPage;
			if (_pageIndex <= 0)
				_pageIndex = 1;
			isCanPost = false;
			Result response = new Result();
			try {
				// Requests four records per page for the phone stored under "user_phone", passing
				// updateTime. The outcome goes into the shared errorCode field, "100" on return
				// and "200" with the exception kept in appException, for onPostExecute to read.
				response = AppContext.GetFindHistoryList(appContext, appContext
						.getProperty("user_phone"), _pageIndex,
						4, updateTime);
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Result result) {
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					String gatherString = result.getResultData();
					if (!CommonUtil.stringIsEmpty(gatherString)) {
						// The TypeToken subclass keeps the List element type at runtime so Gson
						// builds PassengerFindHistoryListEntity objects rather than untyped maps.
						List<PassengerFindHistoryListEntity> orderList = new Gson()
								.fromJson(
										gatherString,
										new TypeToken<List<PassengerFindHistoryListEntity>>() {
										}.getType());
						// Refresh branch. If there are rows and updateTime is already set, they go
						// to the existing adapter, or to a new one if none exists. If updateTime
						// is empty, this is the first load and a new adapter replaces any current
						// one.
						if (currentPage == 0) {
							if (!CommonUtil.listIsEmpty(orderList)) {
								if (!CommonUtil
										.stringIsEmpty(PassengerFindHistoryListActivity.this.updateTime)) {
									if (PassengerFindHistoryListActivity.this.adapter == null) {
										PassengerFindHistoryListActivity.this.adapter = new PassengerFindHistoryListAdapter(
												PassengerFindHistoryListActivity.this,
												orderList,
												listView);
										listView
												.setAdapter(PassengerFindHistoryListActivity.this.adapter);
									} else {
										adapter.addMoreData(orderList);
									}

								} else {
									adapter = new PassengerFindHistoryListAdapter(
											PassengerFindHistoryListActivity.this,
											orderList, listView);
									listView.setAdapter(adapter);
								}
								updateTime = result.getRefreshDate();
								listView.onRefreshComplete();
								onLoad();
							} else {
								// An empty refresh after data was shown only reports that nothing
								// is newer; an empty first load swaps the list for the no-data
								// layout.
								if (!CommonUtil
										.stringIsEmpty(updateTime)) {
									ToastUtil.showLong(
											PassengerFindHistoryListActivity.this,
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
							// Load-more branch: an empty page only shows a toast, and currentPage
							// keeps its increased value.
							if (CommonUtil.listIsEmpty(orderList)) {
								ToastUtil.showLong(
										PassengerFindHistoryListActivity.this,
										"已无更多数据");
							}
							if (!CommonUtil.listIsEmpty(orderList)) {
								if (adapter == null) {
									adapter = new PassengerFindHistoryListAdapter(
											PassengerFindHistoryListActivity.this,
											orderList, listView);
									listView.setAdapter(adapter);
								} else {
									adapter.addMoreData(orderList);
								}
							}
							listView.onRefreshComplete();
						}
					}
				} else {
					ToastUtil.showLong(
							PassengerFindHistoryListActivity.this, "系统异常："
									+ result.getErrorMessage());
					// Undoes the increment made by loadMoreData so the failed page is requested
					// again; refresh tasks (page 0) never changed the counter.
					if (currentPage != 0)
						PassengerFindHistoryListActivity.this.currentPage--;
				}

			} else if (errorCode.equals("200")) {
				if (listView.isRefreshing())
					listView.onRefreshComplete();
				appException.makeToast(appContext);
				if (currentPage != 0)
					PassengerFindHistoryListActivity.this.currentPage--;
			}
			// Every path reaches this point, so the pull is ended and isRefreshing cleared even
			// after an error or an unset errorCode.
			if (listView.isRefreshing())
				listView.onRefreshComplete();
			isRefreshing = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 开启动画
	private void startProgressDialog() {
		// The dialog is built once and reused until stopProgressDialog drops it; the next call
		// after that builds a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在处理，请稍后...");
		}

		progressDialog.show();
	}

	// 关闭动画
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void onClick(View v) {
		// Both the arrow image and the surrounding back area close the screen the same way the
		// hardware back key does.
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		default:
			break;
		}
	}
}
