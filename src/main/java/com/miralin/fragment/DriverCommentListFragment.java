/*
 * Shows a pull-to-refresh list of Order rows in a fragment and loads them off the main thread.
 * onCreateView finds the views, and onActivityCreated starts the first PageTask; later loads come
 * from the list's refresh and load-more callbacks and from the reload icon. Each task shows the
 * loading layout, builds the list on a background thread with getDriverOrderList, and then either
 * replaces the adapter (page 0) or appends to it (any other page). The fragment fields errorCode
 * and updateTime carry the outcome from the background step to the UI step, and onLoad then ends
 * the list's refresh and load-more indicators.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.conutrytruck.listview.XListView;
import com.miralin.R;
import com.miralin.adapter.DriverCommentListAdapter;
import com.miralin.app.AppContext;
import com.miralin.bean.Order;
import com.miralin.ui.DriverCommentDetailActivity;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the XListView refresh and load-more listener. It also declares View.OnClickListener,
 * but the reload icon uses its own anonymous listener, set in initView.
 */
public class DriverCommentListFragment extends Fragment implements
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * Pull-to-refresh list. It is hidden while a task runs and shown again by onPostExecute on
     * success.
     */
    private XListView listView;
    /**
     * The loading, no-data and failure layouts share the screen with listView; onPreExecute and
     * onPostExecute switch among them so that one state shows at a time.
     */
    private LinearLayout request_layout;// 正在加载
    private LinearLayout loading_nodata_layout;// 没有数据
    private LinearLayout loading_failure_layout;// 加载失败
    private ImageView reload_data;// 重新加载数据
    /**
     * Page counter for load-more. It starts at 1, onRefresh sets it back to 1, and each onLoadMore
     * raises it by one before passing it to the task.
     */
    private int currentPage = 1;
    private AppContext appContext;
    private List<Order> driverOrderList = new ArrayList<Order>();
    /**
     * Created anew by each successful page-0 task and set on listView. Later load-more results are
     * appended to this instance through addMoreData.
     */
    private DriverCommentListAdapter driverOrderListAdapter = null;
    /**
     * Result code passed from doInBackground (background thread) to onPostExecute (UI thread):
     * "100" after the list was built without an exception, "200" after one was thrown.
     * onPostExecute checks only these two values.
     */
    private String errorCode = "100";
    /**
     * Text given to listView.setRefreshTime in onLoad. It keeps its initial value until a page-0
     * task succeeds with a non-null result, which replaces it with a friendly form of the current
     * time.
     */
    private String updateTime = "刚刚";
    /**
     * Selects which group of orders getDriverOrderList builds. The shown code never changes it
     * from 100, which selects the largest group, seven orders.
     */
    private int orderStatus = 100;
    /**
     * 初始化
     */
    private void initHelper() {
        appContext = AppContext.getInstance();

    }

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }  

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // Runs before inflation, so appContext is set before any view exists.
        initHelper();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View rootView = inflater.inflate(R.layout.fragment_driver_comment_list,container, false); 
        // Must run before the view is returned. PageTask.onPreExecute and onPostExecute read the
        // fields assigned in initView, and the first task starts in onActivityCreated, after this
        // point.
        initView(rootView);
        
        return rootView;  
    }  
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
        // Starts the first load. Lifecycle order guarantees that onCreateView, and with it
        // initView, has already run.
        initData();
    }  

   

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化视图
     */
    private void initView(View rootView) {
        // All lookups use ids from fragment_driver_comment_list. The casts require each id to be
        // of the stated widget type in that layout.
        listView = (XListView) rootView.findViewById(R.id.driver_comment_list);
        request_layout = (LinearLayout) rootView
                .findViewById(R.id.request_layout);
        loading_nodata_layout = (LinearLayout) rootView
                .findViewById(R.id.loading_nodata_layout);
        loading_failure_layout = (LinearLayout) rootView
                .findViewById(R.id.loading_failure_layout);
        reload_data = (ImageView) rootView.findViewById(R.id.reload_data);
        // Tapping the reload icon starts the same page-0 task as initData, which replaces the
        // adapter. currentPage is left as it is, so the next load-more continues from the previous
        // count.
        reload_data.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new PageTask(0, true).execute();
            }
        });
        // Called last, after listView has been assigned above, because initListView dereferences
        // it.
        initListView();
    }

    private void initListView() {
        // Turns on the footer so that pulling up calls onLoadMore.
        listView.setPullLoadEnable(true);// 上拉加载更多
        // Registers this fragment for onRefresh and onLoadMore. Both start a PageTask whose
        // onPostExecute calls onLoad to stop the indicator that triggered it.
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Starts DriverCommentDetailActivity through IntentUtil. The clicked position and
                // id are not passed on, so every row opens the same screen.
                IntentUtil.start_activity(getActivity(),
                        DriverCommentDetailActivity.class);
            }
        });
    }

    @Override  
    public void onClick(View v) {  
        switch (v.getId()) {  
        case R.id.reload_data:
            break;
            
        default:
            break;
        }  
    }  
    /**
     * 初始化数据
     */
    private void initData() {
        try {
            // The first load uses page 0, so onPostExecute builds the adapter. Any later load-more
            // depends on that adapter existing.
            new PageTask(0, true).execute();
        } catch (Exception e) {
            new PageTask(0, true).cancel(true);
        }

    }

    /**
     * Ends both the pull-down refresh and the pull-up load-more states, whichever one started the
     * task, and shows updateTime as the last refresh time. Called once at the end of each
     * onPostExecute that passes the activity check.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(updateTime);
    }

    @Override
    public void onRefresh() {
        // Resets the counter so that the first load-more after a refresh asks for page 2. The task
        // itself gets 0, the value that makes onPostExecute replace the adapter instead of
        // appending.
        currentPage = 1;
        try {
            new PageTask(0, true).execute();
        } catch (Exception e) {
            new PageTask(0, true).cancel(true);
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before use. For example, from the initial 1 the first load-more sends 2, the next
        // sends 3, and after onRefresh the next sends 2 again. Because any value other than 0
        // takes the append branch in onPostExecute, these results are added to the current
        // adapter.
        currentPage++;
        try {
            new PageTask(currentPage, true).execute();

        } catch (Exception e) {
            new PageTask(currentPage, true).cancel(true);
        }
    }

    /**
     * One-shot AsyncTask; each load creates a new instance, because an AsyncTask can run execute
     * only once. onPreExecute and onPostExecute run on the UI thread and touch the fragment's
     * views, while doInBackground runs on a worker thread.
     */
    public class PageTask extends AsyncTask<String, Integer, List<Order>> {
        /**
         * This field, not the fragment's currentPage of the same name, is the one read inside the
         * task. A value of 0 means replace the list, and any other value means append.
         */
        private int currentPage = 0;
        private boolean isRefresh = false;

        public PageTask(int currentPage, boolean isRefresh) {
            this.currentPage = currentPage;
            this.isRefresh = isRefresh;
        }

        @Override
        protected List<Order> doInBackground(String... params) {

            int _pageIndex = currentPage;

            List<Order> response = null;
            try {
                 // Builds the list from the fragment's orderStatus; the page number is not passed,
                 // so every page gets the same group of orders. errorCode is set only after the
                 // call returns, so an exception skips to the catch and leaves response null.
                 response = getDriverOrderList(orderStatus);
                errorCode = "100";
            } catch (Exception e) {
                // Marks failure for onPostExecute, which then shows the failure layout and ignores
                // the null result.
                errorCode = "200";
            }
            // Null only when the call above threw; otherwise a list, possibly empty, since
            // getDriverOrderList never returns null.
            return response;

        }

        @Override
        protected void onCancelled() {
            // When a task is cancelled, AsyncTask calls this instead of onPostExecute, so the
            // layouts set by onPreExecute stay as they are and onLoad is not called.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            // Once the fragment is detached, getActivity returns null. Stopping here avoids
            // building an adapter without a Context; the views keep their loading state.
            if (getActivity() == null) {
                return;
            }

            // The loading layout is hidden for every outcome; the branches below decide between
            // the list and the failure layout.
            request_layout.setVisibility(View.GONE);
            // A string comparison, not a reference comparison: errorCode holds literals assigned
            // on the worker thread, and equals matches them by content.
            if (errorCode.equals("100")) {// 加载成功
                loading_nodata_layout.setVisibility(View.GONE);
                loading_failure_layout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The task's own page value decides this: 0 comes from initData, onRefresh and the
                // reload icon, and counts of 2 or more come from onLoadMore.
                if (currentPage == 0) {// 刷新
                    if (result != null) {
                        // Formats the current time as yyyy-MM-dd HH:mm:ss, then turns it into
                        // friendly text for onLoad to show.
                        updateTime = StringUtil.getFriendlyTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                        // A new adapter replaces the old one together with its rows, so a refresh
                        // discards everything loaded by earlier load-more calls. An empty but
                        // non-null result still takes this path and shows an empty list.
                        driverOrderListAdapter = new DriverCommentListAdapter(
                                getActivity(), result, listView);
                        listView.setAdapter(driverOrderListAdapter);

                    } else {
                        // With no result after a refresh, the failure layout is shown in place of
                        // the list, the same as the errorCode "200" branch.
                        loading_nodata_layout.setVisibility(View.GONE);
                        loading_failure_layout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);

                    }
                } else {// 上拉加载更多
                    if (result != null) {
                        // Appends to the adapter built by the last page-0 task. A null result adds
                        // nothing, and the list stays visible with its existing rows.
                        driverOrderListAdapter.addMoreData(result);
                    }
                }
            } else if (errorCode.equals("200")) {
                // Failure on any page hides the list, including rows already loaded, until a later
                // task shows it again.
                loading_nodata_layout.setVisibility(View.GONE);
                loading_failure_layout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            // Runs after every branch, including failure, so the pull indicators never stay
            // spinning.
            onLoad();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. Every task, load-more included, hides
            // the list and shows only the loading layout until onPostExecute runs.
            request_layout.setVisibility(View.VISIBLE);
            loading_nodata_layout.setVisibility(View.GONE);
            loading_failure_layout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
    /**
     * Builds a new in-memory list of Order objects chosen by orderStatus, with no I/O. Each branch
     * fills every Order with the same set of setters, and the only field that differs within a
     * branch is orderState. Values not matched below (100, 0, 1, 2, -1) yield an empty list, never
     * null.
     */
    private List<Order> getDriverOrderList(int orderStatus) {
        List<Order> orderList = new ArrayList<Order>();
        // Branch for 100: seven orders with orderState 0, 1, 2, 3, 4, 5 and -1, in that order, so
        // one list covers every state the other branches use except -2, -3 and 6.
        if(orderStatus == 100){
          Order driverOrder = new Order();
            // Id and guest user id are fresh random UUID strings on every call, so rows from two
            // loads never share ids even though all other text fields match.
            driverOrder.setId(UUID.randomUUID().toString());
            driverOrder.setOrderNumber("10001");
            // Each date field reads the clock separately through DateUtil at minute precision, so
            // within one call they normally match and differ only if a minute boundary passes
            // between calls.
            driverOrder.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setEndName("晋城新客运站");
            driverOrder.setGuestUserID(UUID.randomUUID().toString());
            driverOrder.setLading("钢铁");
            driverOrder.setOrderRemark("钱先生备注");
            // orderState is the field that tells these rows apart; the adapter receives it with
            // each Order.
            driverOrder.setOrderState(0);
            driverOrder.setPingJia1_2(1);
            driverOrder.setPingJia1_3(1);
            driverOrder.setPingJia1_4(1);
            driverOrder.setPingJia1Content("不错挺好");
            driverOrder.setPingJia1Score(4.9);
            driverOrder.setPingJia2Content("不错挺好");
            driverOrder.setPingJia2Score(4.9);
            // Price is a double, set here as 2000d; weight is set as a String on the line below.
            driverOrder.setPrice(2000d);
            driverOrder.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setReciveUserName("赵先生");
            driverOrder.setReciveUserPhoneNumber("13900000000");
            driverOrder.setStartName("晋城市人民医院");
            driverOrder.setWeight("2000");
            // Each order is added right after it is filled, so list order matches the sequence of
            // orderState values.
            orderList.add(driverOrder);
            
            Order driverOrder1 = new Order();
            driverOrder1.setId(UUID.randomUUID().toString());
            driverOrder1.setOrderNumber("10001");
            driverOrder1.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setEndName("晋城新客运站");
            driverOrder1.setGuestUserID(UUID.randomUUID().toString());
            driverOrder1.setLading("钢铁");
            driverOrder1.setOrderRemark("钱先生备注");
            driverOrder1.setOrderState(1);
            driverOrder1.setPingJia1_2(1);
            driverOrder1.setPingJia1_3(1);
            driverOrder1.setPingJia1_4(1);
            driverOrder1.setPingJia1Content("不错挺好");
            driverOrder1.setPingJia1Score(4.9);
            driverOrder1.setPingJia2Content("不错挺好");
            driverOrder1.setPingJia2Score(4.9);
            driverOrder1.setPrice(2000d);
            driverOrder1.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setReciveUserName("赵先生");
            driverOrder1.setReciveUserPhoneNumber("13900000000");
            driverOrder1.setStartName("晋城市人民医院");
            driverOrder1.setWeight("2000");
            orderList.add(driverOrder1);
            
            Order driverOrder2 = new Order();
            driverOrder2.setId(UUID.randomUUID().toString());
            driverOrder2.setOrderNumber("10001");
            driverOrder2.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder2.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder2.setEndName("晋城新客运站");
            driverOrder2.setGuestUserID(UUID.randomUUID().toString());
            driverOrder2.setLading("钢铁");
            driverOrder2.setOrderRemark("钱先生备注");
            driverOrder2.setOrderState(2);
            driverOrder2.setPingJia1_2(1);
            driverOrder2.setPingJia1_3(1);
            driverOrder2.setPingJia1_4(1);
            driverOrder2.setPingJia1Content("不错挺好");
            driverOrder2.setPingJia1Score(4.9);
            driverOrder2.setPingJia2Content("不错挺好");
            driverOrder2.setPingJia2Score(4.9);
            driverOrder2.setPrice(2000d);
            driverOrder2.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder2.setReciveUserName("赵先生");
            driverOrder2.setReciveUserPhoneNumber("13900000000");
            driverOrder2.setStartName("晋城市人民医院");
            driverOrder2.setWeight("2000");
            orderList.add(driverOrder2);
            
            Order driverOrder3 = new Order();
            driverOrder3.setId(UUID.randomUUID().toString());
            driverOrder3.setOrderNumber("10001");
            driverOrder3.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder3.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder3.setEndName("晋城新客运站");
            driverOrder3.setGuestUserID(UUID.randomUUID().toString());
            driverOrder3.setLading("钢铁");
            driverOrder3.setOrderRemark("钱先生备注");
            driverOrder3.setOrderState(3);
            driverOrder3.setPingJia1_2(1);
            driverOrder3.setPingJia1_3(1);
            driverOrder3.setPingJia1_4(1);
            driverOrder3.setPingJia1Content("不错挺好");
            driverOrder3.setPingJia1Score(4.9);
            driverOrder3.setPingJia2Content("不错挺好");
            driverOrder3.setPingJia2Score(4.9);
            driverOrder3.setPrice(2000d);
            driverOrder3.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder3.setReciveUserName("赵先生");
            driverOrder3.setReciveUserPhoneNumber("13900000000");
            driverOrder3.setStartName("晋城市人民医院");
            driverOrder3.setWeight("2000");
            orderList.add(driverOrder3);
            
            Order driverOrder4 = new Order();
            driverOrder4.setId(UUID.randomUUID().toString());
            driverOrder4.setOrderNumber("10001");
            driverOrder4.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder4.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder4.setEndName("晋城新客运站");
            driverOrder4.setGuestUserID(UUID.randomUUID().toString());
            driverOrder4.setLading("钢铁");
            driverOrder4.setOrderRemark("钱先生备注");
            driverOrder4.setOrderState(4);
            driverOrder4.setPingJia1_2(1);
            driverOrder4.setPingJia1_3(1);
            driverOrder4.setPingJia1_4(1);
            driverOrder4.setPingJia1Content("不错挺好");
            driverOrder4.setPingJia1Score(4.9);
            driverOrder4.setPingJia2Content("不错挺好");
            driverOrder4.setPingJia2Score(4.9);
            driverOrder4.setPrice(2000d);
            driverOrder4.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder4.setReciveUserName("赵先生");
            driverOrder4.setReciveUserPhoneNumber("13900000000");
            driverOrder4.setStartName("晋城市人民医院");
            driverOrder4.setWeight("2000");
            orderList.add(driverOrder4);
            
            Order driverOrder5 = new Order();
            driverOrder5.setId(UUID.randomUUID().toString());
            driverOrder5.setOrderNumber("10001");
            driverOrder5.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder5.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder5.setEndName("晋城新客运站");
            driverOrder5.setGuestUserID(UUID.randomUUID().toString());
            driverOrder5.setLading("钢铁");
            driverOrder5.setOrderRemark("钱先生备注");
            driverOrder5.setOrderState(5);
            driverOrder5.setPingJia1_2(1);
            driverOrder5.setPingJia1_3(1);
            driverOrder5.setPingJia1_4(1);
            driverOrder5.setPingJia1Content("不错挺好");
            driverOrder5.setPingJia1Score(4.9);
            driverOrder5.setPingJia2Content("不错挺好");
            driverOrder5.setPingJia2Score(4.9);
            driverOrder5.setPrice(2000d);
            driverOrder5.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder5.setReciveUserName("赵先生");
            driverOrder5.setReciveUserPhoneNumber("13900000000");
            driverOrder5.setStartName("晋城市人民医院");
            driverOrder5.setWeight("2000");
            orderList.add(driverOrder5);
            
            Order driverOrder6 = new Order();
            driverOrder6.setId(UUID.randomUUID().toString());
            driverOrder6.setOrderNumber("10001");
            driverOrder6.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder6.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder6.setEndName("晋城新客运站");
            driverOrder6.setGuestUserID(UUID.randomUUID().toString());
            driverOrder6.setLading("钢铁");
            driverOrder6.setOrderRemark("钱先生备注");
            // The last entry of the 100 group carries the only negative state in that group, -1.
            driverOrder6.setOrderState(-1);
            driverOrder6.setPingJia1_2(1);
            driverOrder6.setPingJia1_3(1);
            driverOrder6.setPingJia1_4(1);
            driverOrder6.setPingJia1Content("不错挺好");
            driverOrder6.setPingJia1Score(4.9);
            driverOrder6.setPingJia2Content("不错挺好");
            driverOrder6.setPingJia2Score(4.9);
            driverOrder6.setPrice(2000d);
            driverOrder6.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder6.setReciveUserName("赵先生");
            driverOrder6.setReciveUserPhoneNumber("13900000000");
            driverOrder6.setStartName("晋城市人民医院");
            driverOrder6.setWeight("2000");
            orderList.add(driverOrder6);
        }else if(orderStatus == 0){
            Order driverOrder = new Order();
            driverOrder.setId(UUID.randomUUID().toString());
            driverOrder.setOrderNumber("10001");
            driverOrder.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setEndName("晋城新客运站");
            driverOrder.setGuestUserID(UUID.randomUUID().toString());
            driverOrder.setLading("钢铁");
            driverOrder.setOrderRemark("钱先生备注");
            driverOrder.setOrderState(0);
            driverOrder.setPingJia1_2(1);
            driverOrder.setPingJia1_3(1);
            driverOrder.setPingJia1_4(1);
            driverOrder.setPingJia1Content("不错挺好");
            driverOrder.setPingJia1Score(4.9);
            driverOrder.setPingJia2Content("不错挺好");
            driverOrder.setPingJia2Score(4.9);
            driverOrder.setPrice(2000d);
            driverOrder.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setReciveUserName("赵先生");
            driverOrder.setReciveUserPhoneNumber("13900000000");
            driverOrder.setStartName("晋城市人民医院");
            driverOrder.setWeight("2000");
            orderList.add(driverOrder);
            
            Order driverOrder1 = new Order();
            driverOrder1.setId(UUID.randomUUID().toString());
            driverOrder1.setOrderNumber("10001");
            driverOrder1.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setEndName("晋城新客运站");
            driverOrder1.setGuestUserID(UUID.randomUUID().toString());
            driverOrder1.setLading("钢铁");
            driverOrder1.setOrderRemark("钱先生备注");
            driverOrder1.setOrderState(0);
            driverOrder1.setPingJia1_2(1);
            driverOrder1.setPingJia1_3(1);
            driverOrder1.setPingJia1_4(1);
            driverOrder1.setPingJia1Content("不错挺好");
            driverOrder1.setPingJia1Score(4.9);
            driverOrder1.setPingJia2Content("不错挺好");
            driverOrder1.setPingJia2Score(4.9);
            driverOrder1.setPrice(2000d);
            driverOrder1.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setReciveUserName("赵先生");
            driverOrder1.setReciveUserPhoneNumber("13900000000");
            driverOrder1.setStartName("晋城市人民医院");
            driverOrder1.setWeight("2000");
            orderList.add(driverOrder1);
        }else if(orderStatus == 1){
            Order driverOrder = new Order();
            driverOrder.setId(UUID.randomUUID().toString());
            driverOrder.setOrderNumber("10001");
            driverOrder.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setEndName("晋城新客运站");
            driverOrder.setGuestUserID(UUID.randomUUID().toString());
            driverOrder.setLading("钢铁");
            driverOrder.setOrderRemark("钱先生备注");
            driverOrder.setOrderState(1);
            driverOrder.setPingJia1_2(1);
            driverOrder.setPingJia1_3(1);
            driverOrder.setPingJia1_4(1);
            driverOrder.setPingJia1Content("不错挺好");
            driverOrder.setPingJia1Score(4.9);
            driverOrder.setPingJia2Content("不错挺好");
            driverOrder.setPingJia2Score(4.9);
            driverOrder.setPrice(2000d);
            driverOrder.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setReciveUserName("赵先生");
            driverOrder.setReciveUserPhoneNumber("13900000000");
            driverOrder.setStartName("晋城市人民医院");
            driverOrder.setWeight("2000");
            orderList.add(driverOrder);
            
            Order driverOrder1 = new Order();
            driverOrder1.setId(UUID.randomUUID().toString());
            driverOrder1.setOrderNumber("10001");
            driverOrder1.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setEndName("晋城新客运站");
            driverOrder1.setGuestUserID(UUID.randomUUID().toString());
            driverOrder1.setLading("钢铁");
            driverOrder1.setOrderRemark("钱先生备注");
            driverOrder1.setOrderState(2);
            driverOrder1.setPingJia1_2(1);
            driverOrder1.setPingJia1_3(1);
            driverOrder1.setPingJia1_4(1);
            driverOrder1.setPingJia1Content("不错挺好");
            driverOrder1.setPingJia1Score(4.9);
            driverOrder1.setPingJia2Content("不错挺好");
            driverOrder1.setPingJia2Score(4.9);
            driverOrder1.setPrice(2000d);
            driverOrder1.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setReciveUserName("赵先生");
            driverOrder1.setReciveUserPhoneNumber("13900000000");
            driverOrder1.setStartName("晋城市人民医院");
            driverOrder1.setWeight("2000");
            orderList.add(driverOrder1);
            
            Order driverOrder2 = new Order();
            driverOrder2.setId(UUID.randomUUID().toString());
            driverOrder2.setOrderNumber("10001");
            driverOrder2.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder2.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder2.setEndName("晋城新客运站");
            driverOrder2.setGuestUserID(UUID.randomUUID().toString());
            driverOrder2.setLading("钢铁");
            driverOrder2.setOrderRemark("钱先生备注");
            driverOrder2.setOrderState(3);
            driverOrder2.setPingJia1_2(1);
            driverOrder2.setPingJia1_3(1);
            driverOrder2.setPingJia1_4(1);
            driverOrder2.setPingJia1Content("不错挺好");
            driverOrder2.setPingJia1Score(4.9);
            driverOrder2.setPingJia2Content("不错挺好");
            driverOrder2.setPingJia2Score(4.9);
            driverOrder2.setPrice(2000d);
            driverOrder2.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder2.setReciveUserName("赵先生");
            driverOrder2.setReciveUserPhoneNumber("13900000000");
            driverOrder2.setStartName("晋城市人民医院");
            driverOrder2.setWeight("2000");
            orderList.add(driverOrder2);
            
            Order driverOrder3 = new Order();
            driverOrder3.setId(UUID.randomUUID().toString());
            driverOrder3.setOrderNumber("10001");
            driverOrder3.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder3.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder3.setEndName("晋城新客运站");
            driverOrder3.setGuestUserID(UUID.randomUUID().toString());
            driverOrder3.setLading("钢铁");
            driverOrder3.setOrderRemark("钱先生备注");
            driverOrder3.setOrderState(4);
            driverOrder3.setPingJia1_2(1);
            driverOrder3.setPingJia1_3(1);
            driverOrder3.setPingJia1_4(1);
            driverOrder3.setPingJia1Content("不错挺好");
            driverOrder3.setPingJia1Score(4.9);
            driverOrder3.setPingJia2Content("不错挺好");
            driverOrder3.setPingJia2Score(4.9);
            driverOrder3.setPrice(2000d);
            driverOrder3.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder3.setReciveUserName("赵先生");
            driverOrder3.setReciveUserPhoneNumber("13900000000");
            driverOrder3.setStartName("晋城市人民医院");
            driverOrder3.setWeight("2000");
            orderList.add(driverOrder3);
            
            Order driverOrder4 = new Order();
            driverOrder4.setId(UUID.randomUUID().toString());
            driverOrder4.setOrderNumber("10001");
            driverOrder4.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder4.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder4.setEndName("晋城新客运站");
            driverOrder4.setGuestUserID(UUID.randomUUID().toString());
            driverOrder4.setLading("钢铁");
            driverOrder4.setOrderRemark("钱先生备注");
            driverOrder4.setOrderState(-1);
            driverOrder4.setPingJia1_2(1);
            driverOrder4.setPingJia1_3(1);
            driverOrder4.setPingJia1_4(1);
            driverOrder4.setPingJia1Content("不错挺好");
            driverOrder4.setPingJia1Score(4.9);
            driverOrder4.setPingJia2Content("不错挺好");
            driverOrder4.setPingJia2Score(4.9);
            driverOrder4.setPrice(2000d);
            driverOrder4.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder4.setReciveUserName("赵先生");
            driverOrder4.setReciveUserPhoneNumber("13900000000");
            driverOrder4.setStartName("晋城市人民医院");
            driverOrder4.setWeight("2000");
            orderList.add(driverOrder4);
            
            Order driverOrder5 = new Order();
            driverOrder5.setId(UUID.randomUUID().toString());
            driverOrder5.setOrderNumber("10001");
            driverOrder5.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder5.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder5.setEndName("晋城新客运站");
            driverOrder5.setGuestUserID(UUID.randomUUID().toString());
            driverOrder5.setLading("钢铁");
            driverOrder5.setOrderRemark("钱先生备注");
            // The -2 and -3 states appear only in this branch.
            driverOrder5.setOrderState(-2);
            driverOrder5.setPingJia1_2(1);
            driverOrder5.setPingJia1_3(1);
            driverOrder5.setPingJia1_4(1);
            driverOrder5.setPingJia1Content("不错挺好");
            driverOrder5.setPingJia1Score(4.9);
            driverOrder5.setPingJia2Content("不错挺好");
            driverOrder5.setPingJia2Score(4.9);
            driverOrder5.setPrice(2000d);
            driverOrder5.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder5.setReciveUserName("赵先生");
            driverOrder5.setReciveUserPhoneNumber("13900000000");
            driverOrder5.setStartName("晋城市人民医院");
            driverOrder5.setWeight("2000");
            orderList.add(driverOrder5);
            
            Order driverOrder6 = new Order();
            driverOrder6.setId(UUID.randomUUID().toString());
            driverOrder6.setOrderNumber("10001");
            driverOrder6.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder6.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder6.setEndName("晋城新客运站");
            driverOrder6.setGuestUserID(UUID.randomUUID().toString());
            driverOrder6.setLading("钢铁");
            driverOrder6.setOrderRemark("钱先生备注");
            driverOrder6.setOrderState(-3);
            driverOrder6.setPingJia1_2(1);
            driverOrder6.setPingJia1_3(1);
            driverOrder6.setPingJia1_4(1);
            driverOrder6.setPingJia1Content("不错挺好");
            driverOrder6.setPingJia1Score(4.9);
            driverOrder6.setPingJia2Content("不错挺好");
            driverOrder6.setPingJia2Score(4.9);
            driverOrder6.setPrice(2000d);
            driverOrder6.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder6.setReciveUserName("赵先生");
            driverOrder6.setReciveUserPhoneNumber("13900000000");
            driverOrder6.setStartName("晋城市人民医院");
            driverOrder6.setWeight("2000");
            orderList.add(driverOrder6);
        }else if(orderStatus == 2){
            Order driverOrder = new Order();
            driverOrder.setId(UUID.randomUUID().toString());
            driverOrder.setOrderNumber("10001");
            driverOrder.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setEndName("晋城新客运站");
            driverOrder.setGuestUserID(UUID.randomUUID().toString());
            driverOrder.setLading("钢铁");
            driverOrder.setOrderRemark("钱先生备注");
            driverOrder.setOrderState(5);
            driverOrder.setPingJia1_2(1);
            driverOrder.setPingJia1_3(1);
            driverOrder.setPingJia1_4(1);
            driverOrder.setPingJia1Content("不错挺好");
            driverOrder.setPingJia1Score(4.9);
            driverOrder.setPingJia2Content("不错挺好");
            driverOrder.setPingJia2Score(4.9);
            driverOrder.setPrice(2000d);
            driverOrder.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setReciveUserName("赵先生");
            driverOrder.setReciveUserPhoneNumber("13900000000");
            driverOrder.setStartName("晋城市人民医院");
            driverOrder.setWeight("2000");
            orderList.add(driverOrder);
            
            Order driverOrder1 = new Order();
            driverOrder1.setId(UUID.randomUUID().toString());
            driverOrder1.setOrderNumber("10001");
            driverOrder1.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setEndName("晋城新客运站");
            driverOrder1.setGuestUserID(UUID.randomUUID().toString());
            driverOrder1.setLading("钢铁");
            driverOrder1.setOrderRemark("钱先生备注");
            driverOrder1.setOrderState(6);
            driverOrder1.setPingJia1_2(1);
            driverOrder1.setPingJia1_3(1);
            driverOrder1.setPingJia1_4(1);
            driverOrder1.setPingJia1Content("不错挺好");
            driverOrder1.setPingJia1Score(4.9);
            driverOrder1.setPingJia2Content("不错挺好");
            driverOrder1.setPingJia2Score(4.9);
            driverOrder1.setPrice(2000d);
            driverOrder1.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setReciveUserName("赵先生");
            driverOrder1.setReciveUserPhoneNumber("13900000000");
            driverOrder1.setStartName("晋城市人民医院");
            driverOrder1.setWeight("2000");
            orderList.add(driverOrder1);
        }else if(orderStatus == -1){
            Order driverOrder = new Order();
            driverOrder.setId(UUID.randomUUID().toString());
            driverOrder.setOrderNumber("10001");
            driverOrder.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setEndName("晋城新客运站");
            driverOrder.setGuestUserID(UUID.randomUUID().toString());
            driverOrder.setLading("钢铁");
            driverOrder.setOrderRemark("钱先生备注");
            driverOrder.setOrderState(-1);
            driverOrder.setPingJia1_2(1);
            driverOrder.setPingJia1_3(1);
            driverOrder.setPingJia1_4(1);
            driverOrder.setPingJia1Content("不错挺好");
            driverOrder.setPingJia1Score(4.9);
            driverOrder.setPingJia2Content("不错挺好");
            driverOrder.setPingJia2Score(4.9);
            driverOrder.setPrice(2000d);
            driverOrder.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder.setReciveUserName("赵先生");
            driverOrder.setReciveUserPhoneNumber("13900000000");
            driverOrder.setStartName("晋城市人民医院");
            driverOrder.setWeight("2000");
            orderList.add(driverOrder);
            
            Order driverOrder1 = new Order();
            driverOrder1.setId(UUID.randomUUID().toString());
            driverOrder1.setOrderNumber("10001");
            driverOrder1.setDeliverTimeEnd(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setDeliverTimeStart(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setEndName("晋城新客运站");
            driverOrder1.setGuestUserID(UUID.randomUUID().toString());
            driverOrder1.setLading("钢铁");
            driverOrder1.setOrderRemark("钱先生备注");
            driverOrder1.setOrderState(-1);
            driverOrder1.setPingJia1_2(1);
            driverOrder1.setPingJia1_3(1);
            driverOrder1.setPingJia1_4(1);
            driverOrder1.setPingJia1Content("不错挺好");
            driverOrder1.setPingJia1Score(4.9);
            driverOrder1.setPingJia2Content("不错挺好");
            driverOrder1.setPingJia2Score(4.9);
            driverOrder1.setPrice(2000d);
            driverOrder1.setPublishTime(DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
            driverOrder1.setReciveUserName("赵先生");
            driverOrder1.setReciveUserPhoneNumber("13900000000");
            driverOrder1.setStartName("晋城市人民医院");
            driverOrder1.setWeight("2000");
            orderList.add(driverOrder1);
        }
        // Never null. For an orderStatus matched by no branch this is the empty list created at
        // the start, which onPostExecute treats as success and shows as an empty list.
        return orderList;
    }
   

}
