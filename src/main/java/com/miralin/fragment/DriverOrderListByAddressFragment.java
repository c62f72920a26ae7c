/*
 * Shows a pull-to-refresh list of the driver's order counts grouped by address, filtered by the
 * order-status code given to the constructor. Each onStart posts a delayed setRefreshing(true),
 * which runs the pull-down listener; that listener calls initData, which turns orderStatus into a
 * comma-separated state list and runs PageTask. PageTask fetches on a background thread and writes
 * errorCode and appException, which onPostExecute reads to show the list, show the no-data layout
 * or toast the error. The isRefreshing flag is set in onPreExecute and cleared in onPostExecute,
 * and ChildPageTask shares it, along with errorCode and appException.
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
import com.miralin.adapter.DriverOrderListByAddressAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.DriverOrderCountByAddressResult;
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

public class DriverOrderListByAddressFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * The pull-to-refresh wrapper; the adapter goes on its inner ListView, got through
	 * getRefreshableView().
	 */
	private PullToRefreshListView listView;
	
	/**
	 * 请求数据的layout
	 */
	private LinearLayout request_layout;
	
	/**
	 * 没有数据的layout
	 */
	private LinearLayout loading_nodata_layout;
	
	/**
	 * 加载数据失败的layout
	 */
	private LinearLayout loading_failure_layout;
	
	/**
	 * 重新获取数据
	 */
	private ImageView reload_data;
	
	/**
	 * Captured in onCreateView and handed to each new adapter built in PageTask.onPostExecute.
	 */
	private Activity currentActivity;
	
	/**
	 * 司机订单信息列表 
	 */
	private List<DriverOrderCountByAddressResult> driverOrderList =  new ArrayList<DriverOrderCountByAddressResult>();
	
	/** api请求异常 */
	private AppException appException;
	/** 错误的代码  */
	private String errorCode = "100";
	
	/**
	 * application context
	 */
	private AppContext appContext;
	
	/**
	 * 订单列表适配器 
	 */
	private DriverOrderListByAddressAdapter driverOrderListAdapter = null;
	
	/**
	 * Filled by ChildPageTask from the result JSON.
	 */
	private List<Order> childOrderList = null;
	
	/**
	 * Refresh date of the last non-empty PageTask result; empty until then, shown by onLoad and
	 * sent with each ChildPageTask request.
	 */
	private String updateTime = "";
	
	/** 订单状态筛选 (100:全部)  */
	private int orderStatus = 100;
	
	/**
	 * True from a task's onPreExecute until its onPostExecute; a pull-down while it is true starts
	 * no new request.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * Leaves orderStatus at 100, so initData asks for every state.
	 */
	public DriverOrderListByAddressFragment() {
		
	}

	/**
	 * 构造方法
	 * @param orderStatus 订单状态筛选 (100:全部)  
	 */
	public DriverOrderListByAddressFragment(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	private void initHelper(){
		// Must be set before any listener or task runs, since they all call through appContext.
		appContext = AppContext.getInstance();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page view begun under the same name in onResume.
		MobclickAgent.onPageEnd("车主进行中订单列表页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主进行中订单列表页");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs first so appContext is ready before the listeners installed by initView can fire.
		initHelper();
		currentActivity = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_driver_order_list_address, container, false);
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 系统调用
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 获取初始数据
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
			}
		}, 500);

	}
	
	private void initView(View rootView){
		listView = (PullToRefreshListView) rootView.findViewById(R.id.driver_order_address_list);
		request_layout = (LinearLayout)rootView.findViewById(R.id.request_layout);
		loading_nodata_layout = (LinearLayout)rootView.findViewById(R.id.loading_nodata_layout);
		loading_failure_layout = (LinearLayout)rootView.findViewById(R.id.loading_failure_layout);
		reload_data = (ImageView)rootView.findViewById(R.id.reload_data);
		reload_data.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reuses the pull-down path instead of calling initData, so the network check and
				// the isRefreshing guard both apply.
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
					// A request is already running: only a toast is shown and no second task
					// starts.
					if(isRefreshing){
						ToastUtil.showLong(appContext, "正在加载，请稍后");
					}
					if (!isRefreshing) {
						initData();
					}
				}else{
					// With no network no task will finish the refresh, so the spinner is closed
					// here.
					if(listView.isRefreshing()){
						listView.onRefreshComplete();
					}
					ToastUtil.showLong(appContext, R.string.network_not_connected);
				}
			}

			// Pull-up does nothing; only pull-down loads data.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		
		initIndicator();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 初始化订单数据
	 */
	private void initData(){
		// Maps the filter to server states: 100 gives all thirteen codes, 0 gives "0,1", 1 gives
		// "2,3", 2 gives "5,6"; any other value starts no request.
		String orderStates = "";
		try{
			if (orderStatus == 100) {
				orderStates = "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5";
				new PageTask(orderStates).execute();
			} else if (orderStatus == 0) {
				orderStates = "0,1";
				new PageTask(orderStates).execute();
			} else if (orderStatus == 1) {
				orderStates = "2,3";
				new PageTask(orderStates).execute();
			} else if (orderStatus == 2) {
				orderStates = "5,6";
				new PageTask(orderStates).execute();
			}
		}catch(Exception e){
			if (orderStatus == 100) {
				orderStates = "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5";
				new PageTask(orderStates).cancel(true);
			} else if (orderStatus == 0) {
				orderStates = "0,1";
				new PageTask(orderStates).cancel(true);
			} else if (orderStatus == 1) {
				orderStates = "2,3";
				new PageTask(orderStates).cancel(true);
			} else if (orderStatus == 2) {
				orderStates = "5,6";
				new PageTask(orderStates).cancel(true);
			}
		}
	}
	
	/**
	 * 上下拉指示器
	 */
	private void initIndicator() {
		// (true, false) selects the header labels shown on pull-down; the (false, true) call below
		// selects the footer labels.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");
		startLabels.setRefreshingLabel("正在努力加载...");
		startLabels.setReleaseLabel("松开更新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载更多...");
		endLabels.setRefreshingLabel("正在努力加载...");
		endLabels.setReleaseLabel("松开更新...");
	}

	private void onLoad() {
		// Shows updateTime as a friendly relative time under the header.
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(StringUtil.getFriendlyTime(updateTime));
	}
	
	/**
	 * 获取订单列表信息
	 */
	public class PageTask extends AsyncTask<String, Integer, Result> {
		
		/**
		 * The states come in through the constructor; doInBackground ignores its varargs, so
		 * execute() is called with none.
		 */
		private String orderStates;

		public PageTask(String states) {
			this.orderStates = states;
		}
		@Override
		protected Result doInBackground(String... params) {
			Result info = null;
			try {
				// Identifies the caller by device id and the stored user phone.
				info = AppContext.GetOrderCountByStateAndAddress(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderStates);
				errorCode = "100";// 请求正常无异常的状态码
			} catch (AppException e) {
				errorCode = "200";// api处理异常的状态码
				appException = e;
			}
			return info;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
		
		@Override
		protected void onPostExecute(Result result) {		
			 // errorCode "100" with a null result is possible when the call returns null; it falls
			 // to the toast branch with an empty message.
			 if (errorCode.equals("100")) {
				 listView.setVisibility(View.VISIBLE);
				if (result!=null&&result.isSuccess()) {
						
						// Parses the JSON array, then filters it through AppContext before
						// checking whether anything is left.
						driverOrderList = new Gson().fromJson(result.getResultData(), new TypeToken<List<DriverOrderCountByAddressResult>>(){}.getType());
						driverOrderList = AppContext.getFilterDriverOrderCountByAddressResultList(driverOrderList);
						// Non-empty: store the refresh date, bind a fresh adapter and update the
						// label. Empty: bind an adapter over a new empty list so old rows
						// disappear, and show the no-data layout.
						if(!CommonUtil.listIsEmpty(driverOrderList)){
							updateTime = result.getRefreshDate();
							driverOrderListAdapter = new DriverOrderListByAddressAdapter(currentActivity,driverOrderList,listView);
							listView.getRefreshableView().setAdapter(driverOrderListAdapter);
							listView.onRefreshComplete();
							onLoad();
						}else{
							driverOrderList = new ArrayList<DriverOrderCountByAddressResult>();
							driverOrderListAdapter = new DriverOrderListByAddressAdapter(currentActivity,driverOrderList,listView);
							listView.getRefreshableView().setAdapter(driverOrderListAdapter);
							loading_nodata_layout.setVisibility(View.VISIBLE);
							if(listView.isRefreshing()){
								listView.onRefreshComplete();
							}
						}
					
				} else {
					if(listView.isRefreshing()){
						listView.onRefreshComplete();
					}
					// The server answered but reported failure; its message follows the prefix.
					ToastUtil.showLong(appContext,"系统异常："+(result != null ? result.getErrorMessage() : ""));
				}
			} else if (errorCode.equals("200")) {
				if(listView.isRefreshing()){
					listView.onRefreshComplete();
				}
				// appException was set in the same task's doInBackground whenever errorCode is
				// "200".
				appException.makeToast(appContext);
			}
			 // Cleared on every path so the next pull-down can start a request.
			 isRefreshing = false;
		}

		@Override
		protected void onPreExecute() {
			isRefreshing = true;
			// Hides every status layout before the request, so a no-data or failure view from a
			// previous load does not stay shown.
			request_layout.setVisibility(View.GONE);
			loading_nodata_layout.setVisibility(View.GONE);
			loading_failure_layout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	/**
	 * 获取某地址下的订单列表信息
	 */
	public class ChildPageTask extends AsyncTask<String, Integer, Result> {
		
		private String orderStates;
		
		private String address;
		
		private int groupPosition;

		/**
		 * Loads the orders for one address, sending the stored updateTime with the states and
		 * address.
		 */
		public ChildPageTask(String states,String address,int groupPosition) {
			this.orderStates = states;
			this.address = address;
			this.groupPosition = groupPosition;
		}
		@Override
		protected Result doInBackground(String... params) {
			Result info = null;
			try {
				// Same caller identity as PageTask, plus the address and the last refresh date.
				info = AppContext.GetOrderByStateAndAddress(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderStates, address, updateTime);
				errorCode = "100";// 请求正常无异常的状态码
			} catch (AppException e) {
				errorCode = "200";// api处理异常的状态码
				appException = e;
			}
			return info;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
		
		@Override
		protected void onPostExecute(Result result) {		
			 if (errorCode.equals("100")) {
				if (result!=null&&result.isSuccess()) {
						
						// Parsed orders go to childOrderList; this task changes no view besides
						// error toasts.
						childOrderList = new Gson().fromJson(result.getResultData(), new TypeToken<List<Order>>(){}.getType());
						CommonUtil.listIsEmpty(childOrderList);
					
				} else {
					ToastUtil.showLong(appContext,"系统异常："+(result != null ? result.getErrorMessage() : ""));
				}
			} else if (errorCode.equals("200")) {
				appException.makeToast(appContext);
			}
			 // Cleared here too, since onPreExecute set the same flag PageTask uses.
			 isRefreshing = false;
		}

		@Override
		protected void onPreExecute() {
			// Sharing the flag means a pull-down while this task runs is refused with a toast.
			isRefreshing = true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
