/*
 * Shows a paged, pull-to-refresh list of the passenger's orders, fetched in the background and
 * filtered by a comma-separated state list that orderStatus selects. A pull down runs initData,
 * which requests the first page, and a pull up runs loadMoreData, which requests the next one;
 * each request is a PageTask. The task stores its outcome in the shared fields errorCode and
 * appException, then on the UI thread it builds or extends the adapter, advances updateTime, or
 * steps currentPage back after a failure. The isRefreshing flag spans each task from onPreExecute
 * to onPostExecute, and both pull handlers check it so requests don't overlap.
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
import com.miralin.adapter.PassengerCompleteOrderAdapter;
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

public class PassengerCompleteOrderListFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshListView listView;
    private ImageView reload_data;
    private AppContext appContext;
    private AppException appException;
    /**
     * Page counter for load-more: initData resets it to 1 and loadMoreData bumps it before
     * requesting, so the first pull-up asks for page 2.
     */
    private int currentPage = 1;
    private boolean isCanPost = true;
	private LinearLayout request_layout,loading_nodata_layout, loading_failure_layout;
	private List<Order> driverOrderList=new ArrayList<Order>();
	private PassengerCompleteOrderAdapter passengerOrderListAdapter=null;
    /**
     * Written by PageTask on its background thread and read back in onPostExecute of the same
     * task.
     */
    private String errorCode = "100"; // 是否加载成功，100加载成功，200加载失败 
    /**
     * Empty until the first non-empty refresh, then holds the server's refresh date; it is sent
     * with each request and decides whether a refresh replaces or extends the list and whether an
     * empty result shows a toast or the no-data layout.
     */
    private String updateTime="";
    /**
     * Picks the state list each request sends; only 100, 0, 1 and 2 start a task, and the no-arg
     * constructor keeps 100.
     */
    private int orderStatus=100;
    public PassengerCompleteOrderListFragment() {
    	
    }
    public PassengerCompleteOrderListFragment(int orderStatus) {
    	this.orderStatus=orderStatus;
    }
	
    /**
     * Must run before initView, because the click and pull listeners and every PageTask read
     * appContext.
     */
    private void initHelper() {
        appContext = AppContext.getInstance();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
    /**
     * Pairs with the page start in onResume, so analytics time the page only while it is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("货主已完成订单列表页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("货主已完成订单列表页");
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View view = inflater.inflate(R.layout.fragment_passenger_order_list,container, false);
		initView(view);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Set in onPreExecute and cleared at the end of onPostExecute; without it two tasks could race
	 * on errorCode and currentPage.
	 */
	private boolean isRefreshing=false;
    private void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.driver_order_list);
        request_layout = (LinearLayout)view.findViewById(R.id.request_layout); 
        loading_nodata_layout = (LinearLayout)view.findViewById(R.id.loading_nodata_layout);       
        loading_failure_layout = (LinearLayout)view.findViewById(R.id.loading_failure_layout);
        reload_data = (ImageView) view.findViewById(R.id.reload_data);
        reload_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshing the list programmatically triggers the same pull-down listener, so a
				// retry takes the normal initData path.
				if (appContext.isNetworkConnected()) {
					listView.setRefreshing(true);
				} else {
	    			ToastUtil.showLong(appContext, R.string.network_not_connected);					
				}
			}
        });
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (appContext.isNetworkConnected()) {
			        if (isRefreshing) {
			            ToastUtil.showLong(appContext, "正在加载，请稍后");
			        }
			        // While busy, the open indicator is left for the running task's onPostExecute
			        // to close.
			        if (!isRefreshing) { // 上一个请求未结束时不再发起新请求
					initData();     		
			        }
				} else {
			        // Offline, the gesture's spinner is closed here, since no task will ever close
			        // it.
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
			        // Same guard as the pull-down case; without it a second load-more would bump
			        // currentPage again and skip a page.
			        if (!isRefreshing) { // 上一个请求未结束时不再发起新请求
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
		// Starts the first load 500 ms after the view is built by showing the header as
		// refreshing, which runs onPullDownToRefresh and so initData.
		new Handler().postDelayed(new Runnable() {  
			  
       	 @Override  
       	 public void run() {  
            listView.setRefreshing(true);
       	 	}   
		}, 500);
    	
    }
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * Page 0 marks the task as a refresh, so onPostExecute takes the refresh branch and
	 * doInBackground still asks for page 1. For example, orderStatus 1 sends "2,3,4,7".
	 */
	private void initData() {
		try {
            currentPage = 1;
            if(orderStatus==100){
            	new PageTask(0, true,"0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").execute();
            }else if(orderStatus==0){
            	new PageTask(0, true,"0,1").execute();
            }else if(orderStatus==1){
            	new PageTask(0, true,"2,3,4,7").execute();
            }else if(orderStatus==2){
            	new PageTask(0, true,"5,6").execute();
            }
		} catch (Exception e) {
            if(orderStatus==100){
            	new PageTask(0, true,"0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").cancel(true);
            }else if(orderStatus==0){
            	new PageTask(0, true,"0,1").cancel(true);
            }else if(orderStatus==1){
            	new PageTask(0, true,"2,3,4,7").cancel(true);
            }else if(orderStatus==2){
            	new PageTask(0, true,"5,6").cancel(true);
            }
		}
	}
	
    /**
     * Example: after a refresh currentPage is 1, so this asks for page 2; if that fails,
     * onPostExecute steps it back to 1 so the next pull asks for page 2 again.
     */
    public void loadMoreData() {
        try {
            currentPage++;
            if(orderStatus==100){
            	new PageTask(currentPage, true,"0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").execute();
            }else if(orderStatus==0){
            	new PageTask(currentPage, true,"0,1").execute();
            }else if(orderStatus==1){
            	new PageTask(currentPage, true,"2,3,4,7").execute();
            }else if(orderStatus==2){
            	new PageTask(currentPage, true,"5,6").execute();
            }
        } catch (Exception e) {
            if(orderStatus==100){
            	new PageTask(currentPage, true,"0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").cancel(true);
            }else if(orderStatus==0){
            	new PageTask(currentPage, true,"0,1").cancel(true);
            }else if(orderStatus==1){
            	new PageTask(currentPage, true,"2,3,4,7").cancel(true);
            }else if(orderStatus==2){
            	new PageTask(currentPage, true,"5,6").cancel(true);
            }
        }
    }

	/**
	 * The proxy for (true, false) covers only the header used by pull-down, and the proxy for
	 * (false, true) covers only the footer used by pull-up.
	 */
	private void initIndicator() {
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("向下拉刷新...");
        startLabels.setRefreshingLabel("正在努力加载...");
        startLabels.setReleaseLabel("松开更新...");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("向上拉加载更多...");
        endLabels.setRefreshingLabel("正在努力加载...");
        endLabels.setReleaseLabel("松开更新...");		
	}
	
    /**
     * Called after a non-empty refresh, once updateTime has been replaced with the server's
     * refresh date.
     */
    private void onLoad() {
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                StringUtil.getFriendlyTime(updateTime));
    }	
	
	/**
	 * Inner class, so it writes the fragment's fields directly; its own currentPage hides the
	 * outer one, which it reaches through PassengerCompleteOrderListFragment.this.
	 */
	public class PageTask extends AsyncTask<String, Integer, Result> {
		private String orderStates;
		private int currentPage = 0;
        private boolean isRefresh = false;
        
		public PageTask(int currentPage, boolean isRefresh, String orderStates) {
			this.currentPage = currentPage;
			this.isRefresh = isRefresh;
			this.orderStates = orderStates;
		}
		
		@Override
        protected Result doInBackground(String... params) {
            // A refresh task carries page 0, which is clamped to 1 because the request pages start
            // at 1.
            int _pageIndex = currentPage;
            if (_pageIndex <= 0)
            	_pageIndex = 1;
            isCanPost = false;
            Result response = null;
            try {
    	        // 调用获取数据的接口
                response = AppContext.customerGetOrderByState(appContext,
                		CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderStates, _pageIndex, Constants.Page.PageSize, updateTime);                
    	        // Reaching here only means no AppException was thrown; a null or unsuccessful
    	        // result is sorted out in onPostExecute.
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
        protected void onPostExecute(Result result) {
			// The fragment may have been detached while the request ran; getActivity() is null
			// then and the result is dropped.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {  // 加载成功
				listView.setVisibility(View.VISIBLE); 
				if (result != null && result.isSuccess()) {   // 与后台交互正常
                    Gson gson = new Gson();    			
	        		List<Order> orderList = gson.fromJson(result.getResultData(), new TypeToken<List<Order>>(){}.getType());
					// Page 0 means a refresh. With no updateTime yet (first load), a fresh adapter
					// always replaces the list; later refreshes hand the rows to insertData on the
					// existing adapter.
					if (currentPage == 0) {
			    		if(!CommonUtil.listIsEmpty(orderList)){
							if (!CommonUtil.stringIsEmpty(updateTime)) {
								if(passengerOrderListAdapter == null){
									passengerOrderListAdapter = new PassengerCompleteOrderAdapter(getActivity(), orderList, listView);
									listView.setAdapter(passengerOrderListAdapter);
								} else {
									passengerOrderListAdapter.insertData(orderList);
								}
							} else {
								passengerOrderListAdapter = new PassengerCompleteOrderAdapter(getActivity(), orderList, listView);
								listView.setAdapter(passengerOrderListAdapter);
							}	
							
							// Storing the server date here sends it with the next request and
							// routes the next refresh to the insertData path.
							updateTime=result.getRefreshDate();						
				            listView.onRefreshComplete();
				            onLoad();
			    		} else { // 刷新的数据为空		
			    			// An empty refresh after data has loaded only toasts; on the first
			    			// load it reveals the no-data layout.
			    			if (!CommonUtil.stringIsEmpty(updateTime)) {
			    				ToastUtil.showLong(getActivity(), "目前已是最新数据");
			    			} else {
			    	        	loading_nodata_layout.setVisibility(View.VISIBLE);
			    			}
			                if (listView.isRefreshing()) {
			                    listView.onRefreshComplete();
			                }							
			    		}				
					} else {    // 加载更多
			    		// Load more: an empty page only toasts, a non-empty one is appended
			    		// through addMoreData, and the footer is closed either way.
			    		if (CommonUtil.listIsEmpty(orderList)) {
			    			ToastUtil.showLong(getActivity(), "已无更多数据");
			    		} 
			    		if(!CommonUtil.listIsEmpty(orderList)){
			    			if(passengerOrderListAdapter == null){
			    				passengerOrderListAdapter = new PassengerCompleteOrderAdapter(getActivity(), orderList, listView);
			    				listView.setAdapter(passengerOrderListAdapter);
			    			} else {
			    				passengerOrderListAdapter.addMoreData(orderList);
			    			}
			    		}
			            listView.onRefreshComplete();
					}
			    } else {   // 服务器异常
			    	if (listView.isRefreshing()) {
			            listView.onRefreshComplete();
			        }			    	
					// Only load-more advanced the counter, so only load-more rolls it back;
					// refresh tasks carry page 0.
					if (currentPage != 0) {
						PassengerCompleteOrderListFragment.this.currentPage--;
					}
					ToastUtil.showLong(appContext, "系统异常：" + result.getErrorMessage());  
				}
				
			} else if(errorCode.equals("200")){  // 加载失败
				// The request threw, so a load-more counter is rolled back as in the server-error
				// case, and the stored exception shows its own message.
				if (currentPage != 0) {
					PassengerCompleteOrderListFragment.this.currentPage--;
				}
		    	if (listView.isRefreshing()) {
		            listView.onRefreshComplete();
		        }	
				appException.makeToast(appContext);
			} 
			// Releases the guard so the next pull can start a task.
			isRefreshing=false;
		}
		
		@Override
        protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the guard is already set when the
			// next pull checks it, and the no-data, failure and request layouts are hidden so a
			// past outcome doesn't stay on screen.
			isRefreshing=true;
			request_layout.setVisibility(View.GONE);
        	loading_nodata_layout.setVisibility(View.GONE);       
            loading_failure_layout.setVisibility(View.GONE);
		}	
    }
}
