/*
 * Shows a passenger's orders for one status filter in a pull-to-refresh list, fetching pages from
 * the server in a background PageTask and patching single rows when a status broadcast arrives. A
 * pull-down calls initData, which resets the page and starts a task with page 0. A pull-up calls
 * loadMoreData, which advances currentPage first. onPostExecute uses the task's own page number to
 * choose between building the adapter, prepending fresh rows and appending a page, and it steps
 * currentPage back when a later page fails. The isRefreshing flag runs from onPreExecute to the
 * end of onPostExecute, and while it is set a pull only shows a toast.
 */
package com.miralin.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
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
import com.miralin.adapter.PassengerNewOrderListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.app.PassengerListViewBroadcastReceiver;
import com.miralin.bean.DriverRelOrder;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the constructor that takes an argument; a fragment the framework
 * rebuilds goes through the no-argument constructor, which sets status 100.
 */
@SuppressLint("ValidFragment")
public class PassengerNewOrderListFragment extends Fragment implements View.OnClickListener {
    /**
     * Broadcast action the receiver registered in onStart listens for; its pushes end up in
     * refreshLocalData.
     */
    private static final String ACTION = "com.country.passenger.list.action";
    private AppContext appContext;
    private PullToRefreshListView listView;
    private LinearLayout request_layout;
    private LinearLayout loading_nodata_layout;
    private LinearLayout loading_failure_layout;
    private ImageView reload_data;
    /**
     * One-based page of the last requested later page; initData resets it to 1, and loadMoreData
     * raises it before requesting, so after the first load a pull-up asks for page 2.
     */
    private int currentPage = 1;
    private boolean isCanPost = true;
    /**
     * Holds only the most recently parsed page, and the adapter is built from it on the first
     * load.
     */
    private List<Order> orderList = new ArrayList<Order>();
    private PassengerNewOrderListAdapter passengerOrderListAdapter = null;
    private AppException appException;
    /**
     * Outcome handed from doInBackground to onPostExecute: "100" after the request returns, "200"
     * after an AppException, which is kept in appException for the toast.
     */
    private String errorCode = "100";
    /**
     * Refresh date from the server, empty until a first refresh returns rows; it is sent with
     * every request, shown as the last-updated label, and its emptiness tells onPostExecute
     * whether a refresh is the first load.
     */
    private String updateTime = "";
    private PassengerListViewBroadcastReceiver listViewBroadcastReceiver;
    private int orderStatus;//订单状态，0等待接单，1已接单，2已完成，100全部状态
    /**
     * Set in onPreExecute and cleared at the end of onPostExecute; both pull handlers check it so
     * only one PageTask runs from a pull at a time.
     */
    private boolean isRefreshing = false;//是否正在刷新

    /**
     * Without an argument the fragment shows every status, which initData maps to the longest
     * state list.
     */
    public PassengerNewOrderListFragment() {
        this.orderStatus = 100;
    }

    public PassengerNewOrderListFragment(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    private void initHelper() {
        appContext = AppContext.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("货主新订单列表页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("货主新订单列表页");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // appContext must be set before initView, because the reload button and pull handlers read
        // it.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after unregistering keeps the next onStart from unregistering the same
        // receiver a second time.
        if (listViewBroadcastReceiver != null) {
            this.getActivity().unregisterReceiver(listViewBroadcastReceiver);
            listViewBroadcastReceiver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is registered on every start, and the listener forwards status pushes to
        // refreshLocalData. The receiver of an earlier start is unregistered first.
        if (listViewBroadcastReceiver != null) {
            this.getActivity().unregisterReceiver(listViewBroadcastReceiver);
        }
        listViewBroadcastReceiver = new PassengerListViewBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // The highest priority puts this receiver first when the action is sent as an ordered
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        this.getActivity().registerReceiver(listViewBroadcastReceiver, intentFilter);
        listViewBroadcastReceiver.setUpdateListener(new PassengerListViewBroadcastReceiver.UpdateListener() {
            @Override
            public void onUpdate(String orderNumber, int orderStatus, String userPhone) {
                refreshLocalData(orderNumber, orderStatus, userPhone);
            }
        });
    }

    /**
     * 刷新本地数据
     *
     * @param orderNumber
     */
    private void refreshLocalData(String orderNumber, int orderStatus, String userPhone) {
        // When no row matches, tempOrder stays this new Order, and only a non-empty id lets it
        // reach the adapter.
        Order tempOrder = new Order();
        DriverRelOrder tempRelOrder = new DriverRelOrder();
        //根据订单号刷新订单状态
        if (passengerOrderListAdapter != null && !CommonUtil.listIsEmpty(passengerOrderListAdapter.getData())) {
            for (Order entity : passengerOrderListAdapter.getData()) {
                if (!CommonUtil.stringIsEmpty(entity.getOrderNumber())) {
                    if (entity.getOrderNumber().equals(orderNumber)) {
                        // The matched entry is changed in place, so the new state is visible
                        // through the adapter's list as well.
                        tempOrder = entity;
                        tempOrder.setOrderState(orderStatus);
                        break;
                    }
                }
            }
            //重新构造司机关系对象，刷新状态
            if (tempOrder != null && !CommonUtil.listIsEmpty(tempOrder.getDriverRelOrders())) {
                // One new DriverRelOrder holding only the pushed status is appended, so an order
                // with two driver relations ends up with three, the last one carrying the new
                // status.
                List<DriverRelOrder> tempList = tempOrder.getDriverRelOrders();
                tempRelOrder.setOrderState(orderStatus);
                tempList.add(tempRelOrder);
                tempOrder.setDriverRelOrders(tempList);
            } else {
                // An order without driver relations gets a one-element list, so the adapter always
                // finds the pushed status in the relation list.
                List<DriverRelOrder> tempList = new ArrayList<>();
                tempRelOrder.setOrderState(orderStatus);
                tempList.add(tempRelOrder);
                tempOrder.setDriverRelOrders(tempList);
            }
        }
        // modifyData only runs for an order with an id, which in practice means a row found in the
        // adapter.
        if (tempOrder != null&&!CommonUtil.stringIsEmpty(tempOrder.getId())) {
            //刷新UI
            passengerOrderListAdapter.modifyData(tempOrder);
        }
    }

    private void initView(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.driver_order_list);

        request_layout = (LinearLayout) rootView.findViewById(R.id.request_layout);
        loading_nodata_layout = (LinearLayout) rootView.findViewById(R.id.loading_nodata_layout);
        loading_failure_layout = (LinearLayout) rootView.findViewById(R.id.loading_failure_layout);
        reload_data = (ImageView) rootView.findViewById(R.id.reload_data);
        // The reload image only puts the list into refreshing state; the load itself runs through
        // onPullDownToRefresh.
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
        //设置监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Online, a pull-down during a running task shows a toast instead of starting a
                // second task.
                if (appContext.isNetworkConnected()) {
                    if (isRefreshing) {
                        ToastUtil.showLong(appContext, "正在加载，请稍后");
                    }
                    if (!isRefreshing) {
                        initData();
                    }
                } else {
                    // Offline, the header is taken out of refreshing state, since no task will run
                    // to call onRefreshComplete.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    ToastUtil.showLong(appContext, R.string.network_not_connected);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up follows the same rules as a pull-down but calls loadMoreData, which
                // moves to the next page.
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
        //设置上拉、下拉的提示信息
        initIndicator();
        // Half a second after the view is built, the list is put into refreshing state, which
        // starts the first load through the pull-down listener.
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
     * Each status filter is sent as a comma-separated list of server order states, and page 0
     * marks the task as a refresh. A status outside 100, 0, 1 and 2 starts no task.
     */
    private void initData() {
        try {
            currentPage = 1;
            if (orderStatus == 100) {
                new PageTask(0, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").execute();
            } else if (orderStatus == 0) {//等待接单
                new PageTask(0, true, "0,1,2,3").execute();
            } else if (orderStatus == 1) {//已接单
                new PageTask(0, true, "2,3,4,7").execute();
            } else if (orderStatus == 2) {//已完成订单
                new PageTask(0, true, "5,6").execute();
            }
        } catch (Exception e) {
            if (orderStatus == 100) {
                new PageTask(0, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").cancel(true);
            } else if (orderStatus == 0) {//等待接单
                new PageTask(0, true, "0,1,2,3").cancel(true);
            } else if (orderStatus == 1) {//已接单
                new PageTask(0, true, "2,3,4,7").cancel(true);
            } else if (orderStatus == 2) {//已完成订单
                new PageTask(0, true, "5,6").cancel(true);
            }
        }
    }

    /**
     * currentPage is raised before the request, so a list on page 1 asks for page 2. onPostExecute
     * lowers it again if that request fails.
     */
    public void loadMoreData() {
        try {
            currentPage++;
            if (orderStatus == 100) {
                new PageTask(currentPage, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").execute();
            } else if (orderStatus == 0) {
                new PageTask(currentPage, true, "0,1,2,3").execute();
            } else if (orderStatus == 1) {
                new PageTask(currentPage, true, "2,3,4,7").execute();
            } else if (orderStatus == 2) {
                new PageTask(currentPage, true, "5,6").execute();
            }
        } catch (Exception e) {
            if (orderStatus == 100) {
                new PageTask(currentPage, true, "0,1,2,3,4,5,6,7,-1,-2,-3,-4,-5").cancel(true);
            } else if (orderStatus == 0) {//等待接单
                new PageTask(currentPage, true, "0,1,2,3").cancel(true);
            } else if (orderStatus == 1) {//已接单
                new PageTask(currentPage, true, "2,3,4,7").cancel(true);
            } else if (orderStatus == 2) {//已完成订单
                new PageTask(currentPage, true, "5,6").cancel(true);
            }

        }
    }

    private void initIndicator() {
        // The first proxy sets the labels of the pull-down header and the second those of the
        // pull-up footer.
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
        // Called only after a refresh that returned rows, once updateTime has been replaced, so
        // the label shows how long ago that refresh happened.
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(StringUtil.getFriendlyTime(updateTime));
    }

    @SuppressLint("NewApi")
    public class PageTask extends AsyncTask<String, Integer, Result> {
        private int currentPage = 0;
        private boolean isRefresh = false;
        private String orderStates;//查询的订单状态，多个状态用逗号分隔

        public PageTask(int currentPage, boolean isRefresh, String orderStates) {
            this.currentPage = currentPage;
            this.isRefresh = isRefresh;
            this.orderStates = orderStates;
        }

        @Override
        protected Result doInBackground(String... params) {
            // 分页加载数据
            int _pageIndex = 1;
            // A refresh task carries page 0, which is sent as page 1; a later page is sent as
            // given.
            if (currentPage <= 0) {
                _pageIndex = 1;
            } else {
                _pageIndex = currentPage;
            }
            isCanPost = false;
            Result response = null;
            try {
                // The request sends the device id, the stored user phone, the state list, the page
                // index, the page size and updateTime. errorCode is set back to "100" so a "200"
                // from an earlier failure does not carry over.
                response = AppContext.customerGetOrderByState(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderStates, _pageIndex, Constants.Page.PageSize, updateTime);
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
            if (getActivity() == null) {
                return;
            }
            if (errorCode.equals("100")) {
                listView.setVisibility(View.VISIBLE);
                if (result != null && result.isSuccess()) {
                    //Gson解析返回的JSON数据
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Order>>() {
                    }.getType();
                    // This replaces orderList with just the page that came back; the adapter's
                    // list keeps every shown page for refreshLocalData.
                    orderList = gson.fromJson(result.getResultData(), type);
                    // The task's page decides the case: 0 is a pull-down refresh, anything else is
                    // a later page.
                    if (currentPage == 0) {
                        if (!CommonUtil.listIsEmpty(orderList)) {
                            // An empty updateTime means no refresh has returned rows yet, so a new
                            // adapter is built; otherwise the returned rows are put in front of
                            // the rows already shown.
                            if (!CommonUtil.stringIsEmpty(updateTime)) {
                                if (passengerOrderListAdapter == null) {
                                    passengerOrderListAdapter = new PassengerNewOrderListAdapter(getActivity(), orderList, listView);
                                    listView.setAdapter(passengerOrderListAdapter);
                                } else {
                                    passengerOrderListAdapter.addMoreDataFirst(orderList);
                                }
                            } else {
                                // On a first load the adapter is replaced even when one already
                                // exists.
                                passengerOrderListAdapter = new PassengerNewOrderListAdapter(getActivity(), orderList, listView);
                                listView.setAdapter(passengerOrderListAdapter);
                            }
                            //记录数据刷新的时间
                            updateTime = result.getRefreshDate();
                            listView.onRefreshComplete();
                            onLoad();
                        } else {
                            // An empty refresh after earlier data only shows a toast, while an
                            // empty first load shows the no-data layout.
                            if (!CommonUtil.stringIsEmpty(updateTime)) {
                                ToastUtil.showLong(getActivity(), "目前已是最新数据");
                            } else {
                                loading_nodata_layout.setVisibility(View.VISIBLE);
                            }
                            //停止刷新
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                        }
                    } else {
                        // An empty later page leaves currentPage raised, so the next pull-up asks
                        // for the page after it.
                        if (CommonUtil.listIsEmpty(orderList)) {
                            ToastUtil.showLong(getActivity(), "已无更多数据");
                        }
                        if (!CommonUtil.listIsEmpty(orderList)) {
                            if (passengerOrderListAdapter == null) {
                                passengerOrderListAdapter = new PassengerNewOrderListAdapter(getActivity(), orderList, listView);
                                listView.setAdapter(passengerOrderListAdapter);
                            } else {
                                passengerOrderListAdapter.addMoreData(orderList);
                            }
                        }
                        listView.onRefreshComplete();
                    }
                } else {
                    // A failed later page undoes the increment from loadMoreData: if page 3 fails,
                    // currentPage goes back to 2 and the next pull-up asks for page 3 again.
                    if (currentPage != 0) {
                        PassengerNewOrderListFragment.this.currentPage--;
                    }
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    ToastUtil.showLong(appContext, "系统异常：" + result.getErrorMessage());
                }
            } else if (errorCode.equals("200")) {
                // An AppException gets the same page rollback and stopped spinner, and the
                // exception builds its own toast.
                if (currentPage != 0) {
                    PassengerNewOrderListFragment.this.currentPage--;
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                appException.makeToast(appContext);
            }
            // Cleared once the result is handled, on success and on failure, so the next pull can
            // start a task.
            isRefreshing = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            // The flag is set on the UI thread before the background work, and the three
            // placeholder layouts are hidden until the result decides what to show.
            isRefreshing = true;
            request_layout.setVisibility(View.GONE);
            loading_nodata_layout.setVisibility(View.GONE);
            loading_failure_layout.setVisibility(View.GONE);
        }

    }
}
