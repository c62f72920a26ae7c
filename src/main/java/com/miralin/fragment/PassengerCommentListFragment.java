/*
 * Shows a pull-to-refresh list of orders that have been appraised, loaded one page at a time from
 * the server. A pull-down calls initData, which runs a PageTask with page 0 to replace the list. A
 * pull-up calls loadMoreData, which runs a PageTask with the next page number to append to it. The
 * task and the listeners share the isRefreshing flag so that requests do not overlap, and the
 * errorCode field carries the background outcome to onPostExecute. Half a second after the view is
 * built, the list is set refreshing, and this starts the first load.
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
import com.miralin.adapter.PassengerCommentListAdapter;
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

/**
 * 货主评价列表Fragment
 */
public class PassengerCommentListFragment extends Fragment implements View.OnClickListener{

    private AppContext appContext;
    /**
     * Stays null until a page with at least one kept order arrives; a refresh whose first page is
     * skipped sets it back to null so the next page builds a new one.
     */
    private PassengerCommentListAdapter passengerCommentListAdapter = null;
    private AppException appException;
    private PullToRefreshListView listView;
    private LinearLayout request_layout,loading_nodata_layout,loading_failure_layout;
    private ImageView reload_data;
    private List<Order> passengerCommentList;//货主评价列表
    /**
     * Fragment-level page counter; PageTask has its own field of the same name, which
     * onPostExecute reads unless it is qualified with PassengerCommentListFragment.this.
     */
    private int currentPage = 1;//当前页码
    /**
     * "100" means the request returned and "200" means it threw AppException; doInBackground
     * writes it and onPostExecute reads it.
     */
    private String errorCode = "100";
    /**
     * Refresh date from the last successful refresh, shown by onLoad as the header's last-updated
     * label.
     */
    private String updateTime = "";
    private int orderStatus = 100;

    private void initHelper(){
        appContext = AppContext.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initHelper();
        View rootView = inflater.inflate(R.layout.fragment_passenger_comment_list, container, false);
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
        MobclickAgent.onPageEnd("货主评价列表页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("货主评价列表页");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView(View rootView){
        listView = (PullToRefreshListView) rootView.findViewById(R.id.passenger_comment_list);
        request_layout = (LinearLayout) rootView.findViewById(R.id.request_layout);
        loading_nodata_layout = (LinearLayout) rootView.findViewById(R.id.loading_nodata_layout);
        loading_failure_layout = (LinearLayout) rootView.findViewById(R.id.loading_failure_layout);
        reload_data = (ImageView) rootView.findViewById(R.id.reload_data);
        // The reload button reuses the pull-down path by setting the list refreshing, but only
        // when a network is available.
        reload_data.setOnClickListener(new View.OnClickListener() {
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
                //下拉刷新
                if(appContext.isNetworkConnected()){
                    // While a task is running the pull is only answered with a toast, so two
                    // requests never overlap.
                    if(isRefreshing){
                        ToastUtil.showLong(appContext,"正在加载，请稍后");
                    }
                    if(!isRefreshing){
                        initData();
                    }
                }else{
                    // Without a network, the list's refreshing state is closed here so the
                    // indicator does not stay open.
                    if(listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    ToastUtil.showLong(appContext,R.string.network_not_connected);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                if(appContext.isNetworkConnected()){
                    if(isRefreshing){
                        ToastUtil.showLong(appContext,"正在加载，请稍后");
                    }
                    if(!isRefreshing){
                        loadMoreData();
                    }
                }else{
                    if(listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    ToastUtil.showLong(appContext,R.string.network_not_connected);
                }
            }
        });
        initIndicator();

        // The delay lets the list finish laying out before setRefreshing(true) puts it into its
        // refreshing state, which the library reports to the pull-down listener above.
        Handler handler = new Handler();
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // 在这里写上刷新操作
                listView.setRefreshing(true);
            }
        };
        // 第一个参数是Runnable对象，第二个参数是延迟的毫秒数
        handler.postDelayed(runnable, 500);
    }

    public void onClick(View v) {
        switch (v.getId()){
            default:break;
        }
    }

    /**
     * Set in onPreExecute and cleared at the end of onPostExecute; both pull listeners check it
     * before they start a task.
     */
    private boolean isRefreshing = false;
    private void initData(){
        // The counter is reset to 1 because page 0 below is sent to the server as page 1, so the
        // next pull-up goes on to page 2.
        currentPage = 1;
        try {
            // Page 0 marks the task as a refresh, which replaces the adapter instead of appending
            // to it.
            new PageTask(0, true).execute();
        }catch (Exception e){
            new PageTask(0, true).cancel(true);
        }
    }

    public class PageTask extends AsyncTask<String, Integer,Result> {
        /**
         * 0 selects the replace branch in onPostExecute; any other value appends to the existing
         * adapter.
         */
        private int currentPage = 0; // 当前页面，从0开始计数
        private boolean isRefresh = false;

        public PageTask(int currentPage, boolean isRefresh) {
            this.currentPage = currentPage;
            this.isRefresh = isRefresh;
        }


        @Override
        protected Result doInBackground(String... params) {
            Result response = null;
            int _pageIndex = currentPage;
            // A refresh (0) is mapped to server page 1, so a refresh and an explicit page 1 fetch
            // the same data.
            if(currentPage <= 0){
                _pageIndex = 1;
            }
            try {
                response = AppContext.GetAppraiseOrders(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), _pageIndex, Constants.Page.CommentPageSize, "");
                errorCode = "100";
            } catch (AppException e) {
                // The exception is kept so that onPostExecute, on the UI thread, can show its
                // message.
                errorCode = "200";
                appException = e;
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the flag is set before another pull
            // can be handled; all status overlays are hidden until the result decides which one to
            // show.
            isRefreshing = true;
            request_layout.setVisibility(View.GONE);
            loading_nodata_layout.setVisibility(View.GONE);
            loading_failure_layout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Result result) {
            // If the fragment is no longer attached, there is no activity to build an adapter
            // with, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            if(errorCode.equals("100")){
                listView.setVisibility(View.VISIBLE);
                if(result!= null && result.isSuccess()){
                    // The result data is parsed as a JSON array of Order objects.
                    List<Order> orderList = new Gson().fromJson(result.getResultData(),new TypeToken<List<Order>>(){}.getType());
                    // Only orders with guestAppraised == 1 are kept. A full page whose orders are
                    // all unappraised says nothing of the later pages, so the next one is asked
                    // for; on a refresh the list then starts again from that page.
                    boolean pageFull = orderList.size() == Constants.Page.CommentPageSize;
                    orderList = filterCommentedList(orderList);
                    if(CommonUtil.listIsEmpty(orderList) && pageFull){
                        if(currentPage == 0){
                            passengerCommentListAdapter = null;
                        }
                        // Cleared before the chained request, whose onPreExecute sets it again;
                        // the return then skips the reset at the end, which would otherwise clear
                        // the flag while that request runs.
                        isRefreshing = false;
                        loadMoreData();
                        return;
                    }
                    if(currentPage == 0){
                        if(!CommonUtil.listIsEmpty(orderList)){
                            // On a refresh, a new adapter replaces whatever the list showed
                            // before.
                            passengerCommentListAdapter = new PassengerCommentListAdapter(getActivity(),orderList,listView);
                            listView.setAdapter(passengerCommentListAdapter);
                            updateTime = result.getRefreshDate();
                            listView.onRefreshComplete();
                            onLoad();
                        }else{
                            // A refresh that keeps no orders (a short first page) shows the
                            // no-data layout instead of a list.
                            loading_nodata_layout.setVisibility(View.VISIBLE);
                            if(listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                        }
                    }else{
                      // On a later page with nothing kept: with no adapter, nothing has been shown
                      // yet, so the no-data layout appears; with one, the user is told there is no
                      // more data.
                      if(CommonUtil.listIsEmpty(orderList) && passengerCommentListAdapter == null){
                          loading_nodata_layout.setVisibility(View.VISIBLE);
                      }else if(CommonUtil.listIsEmpty(orderList)){
                          ToastUtil.showLong(getActivity(),"已无更多数据");
                      }
                      if(!CommonUtil.listIsEmpty(orderList)){
                          // The adapter is created here if no refresh has returned a kept order yet.
                          if(passengerCommentListAdapter == null){
                              passengerCommentListAdapter = new PassengerCommentListAdapter(getActivity(),orderList,listView);
                              listView.setAdapter(passengerCommentListAdapter);
                          }else{
                              passengerCommentListAdapter.addMoreData(orderList);
                          }
                      }
                      listView.onRefreshComplete();
                    }
                }else{
                    if(listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    // Rolls the fragment counter back so the next pull-up asks for the same page
                    // again; for example, a failed request for page 3 leaves the counter at 2.
                    if(currentPage != 0){
                        PassengerCommentListFragment.this.currentPage--;
                    }
                    ToastUtil.showLong(appContext,"系统异常："+result.getErrorMessage());
                }
            }else if(errorCode.equals("200")){
                if(currentPage != 0){
                    PassengerCommentListFragment.this.currentPage--;
                }
                if(listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // The exception makes its own toast from the application context.
                appException.makeToast(appContext);
            }
            isRefreshing = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void initIndicator(){
        // (true, false) selects the header labels shown when pulling down from the start.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("向下拉刷新...");
        startLabels.setRefreshingLabel("正在努力加载...");
        startLabels.setReleaseLabel("松开更新...");

        // (false, true) selects the footer labels shown when pulling up from the end.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("向上拉加载更多...");
        endLabels.setRefreshingLabel("正在努力加载...");
        endLabels.setReleaseLabel("松开更新...");
    }

    private void onLoad() {
        // Uses the refresh date stored by the last successful refresh; updateTime starts empty
        // until then.
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                StringUtil.getFriendlyTime(updateTime));
    }

    public void loadMoreData() {
        // The field starts at 1 and each refresh, which uses 0, resets it to 1. The first
        // pull-up therefore moves it to 2 and requests server page 2.
        currentPage++;
        try{
            new PageTask(currentPage, true).execute();
        }catch (Exception e){
            new PageTask(currentPage, true).cancel(true);
        }
    }


    /**
     * Builds a new list holding only the orders whose guestAppraised equals 1, in their original
     * order; an empty input gives an empty list, and the input must not be null.
     */
    public List<Order> filterCommentedList(List<Order> list)
    {
        List<Order> resultList = new ArrayList<Order>();
        for(Order entity : list){
            if(entity.getGuestAppraised() == 1){
                resultList.add(entity);
            }
        }
        return  resultList;
    }
}
