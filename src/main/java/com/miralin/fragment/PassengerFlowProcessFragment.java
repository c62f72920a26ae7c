/*
 * Shows a shipper's four-step order timeline: confirmation, handover, transport and completion.
 * The order number comes from the host activity's intent and the status from the constructor.
 * onStart launches PostTask, which fetches the order flow from the server, parses it with Gson
 * into flowData, and then calls initViewData. initViewData rebuilds processList for the current
 * status and attaches a new PassengerTimeLineAdapter to the list view. The lifecycle order
 * matters: onCreateView must set orderNumber and the ListView before onStart starts the request.
 */
package com.miralin.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.PassengerTimeLineAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.OrderFlow;
import com.miralin.bean.OrderFlowData;
import com.miralin.bean.ProcessData;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline fragment; the button handling and visuals live in PassengerTimeLineAdapter, and this
 * class only supplies the step data.
 */
public class PassengerFlowProcessFragment extends Fragment implements View.OnClickListener{

    /**
     * Application singleton, passed to the network call and used for the device id and the stored
     * user_phone property.
     */
    private AppContext appContext;
    private ListView driver_publish_list;
    private TextView tv_introduction;//货运介绍文本
    private String introductionType;
    /**
     * Written by PostTask on the background thread and read in onPostExecute; "100" means the
     * request returned and "200" means it threw AppException.
     */
    private String errorCode = "";
    /**
     * Sent as the query key in PostTask and copied onto every ProcessData step.
     */
    private String orderNumber;//数据的订单号
    private CustomProgressDialog progressDialog;
    private Dialog dialog;
    private PassengerTimeLineAdapter adapter;
    /**
     * Chooses which branch of initViewData builds the timeline; only 2, 3, 4, 5, 6 and 7 produce
     * rows.
     */
    private int orderStatus;//当前订单状态
    /**
     * Reused across loads; each branch clears it before adding exactly four steps, so repeated
     * onStart calls do not pile up rows.
     */
    private List<ProcessData> processList = new ArrayList<ProcessData>();
    /**
     * Stays null until a response parses; initViewData dereferences it, so it must only run after
     * onPostExecute has set it with a non-empty detail list.
     */
    private OrderFlowData flowData;//获取订单流程数据
    /**
     * 根据订单状态构建订单流程
     * @param orderStatus 订单状态
     */
    public PassengerFlowProcessFragment(int orderStatus){
        // Status is kept only in a field, not in the arguments Bundle; if the system recreates the
        // fragment through the no-arg constructor, orderStatus stays 0.
        this.orderStatus = orderStatus;
    }

    /**
     * With this constructor orderStatus is 0, which matches no branch in initViewData, so the list
     * stays empty.
     */
    public PassengerFlowProcessFragment(){

    }
    /**
     * 初始化
     */
    private void initHelper(){
        // Must run before the first PostTask, because doInBackground reads appContext and
        // orderNumber.
        appContext = AppContext.getInstance();
        // Needs an attached activity; onCreateView guarantees that, and a missing extra leaves
        // orderNumber null.
        orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so orderNumber is ready by the time onStart fires the request.
        initHelper();
        View view = inflater.inflate(R.layout.fragment_driver_flow_process,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onPause() {
        // Closes the analytics page opened in onResume; the two page-name strings must match for
        // the page duration to be recorded.
        super.onPause();
        //系统统计
        MobclickAgent.onPageEnd("货主时间轴页");
    }

    @Override
    public void onResume() {
        // Opens the analytics page that onPause closes, under the same page name.
        super.onResume();
        //系统统计
        MobclickAgent.onPageStart("货主时间轴页");
    }

    @Override
    public void onStart() {
        // A fresh PostTask starts on every onStart, so coming back to this screen refetches the
        // flow and rebuilds the timeline.
        initData();
        super.onStart();
    }

    private void initView(View view){
        driver_publish_list = (ListView)view.findViewById(R.id.driver_publish_list);
    }

    /**
     * 根据type获取订单流程
     */
    private OrderFlow getOrderFlowByState(List<OrderFlow> list,int type){
        // Never returns null: when the list is empty or no entry has the requested order state,
        // callers get a fresh OrderFlow whose fields are unset, so they must test getAtThatTime
        // instead of relying on a null check.
        OrderFlow result = new OrderFlow();
        if(!CommonUtil.listIsEmpty(list)){
            for(OrderFlow item : list){
                // The first match wins; later duplicates of the same state are ignored.
                if(item.getOrderState() == type){
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    private void initViewData(boolean isLoad){
        // Only onPostExecute calls this with true, and only after flowData holds a non-empty
        // detail list; with false nothing is built and the list view keeps whatever it showed
        // before.
        if(isLoad){
            // Status 2: the order was taken and handover is pending, so step two is selected and
            // shows its face-to-face handover button.
            if(orderStatus == 2){
                processList.clear();
                ProcessData data1 = new ProcessData();
                data1.setCurrentState(2);//当前订单状态
                data1.setTitle("发货单确认");
                data1.setIsShowBtn(0);
                data1.setIsSelected(0);
                data1.setOrderNumber(orderNumber);
                data1.setStateName("订单已达成");
                data1.setIsShowContent(1);
                //根据type查询实体
                OrderFlow passengerAcceptFlow = getOrderFlowByState(flowData.getDetail(),1);
                // Flow entry of state 1 is the driver grabbing the order; its name, gender and
                // phone fill the later steps too.
                if(passengerAcceptFlow != null && !CommonUtil.stringIsEmpty(passengerAcceptFlow.getAtThatTime())){
                    // Gender 1 appends Mr. and any other value, e.g. 0 or 2, appends Ms.; the time
                    // is reformatted to a year-month-day pattern by formatDate.
                    data1.setProcessRecord(formatDate(passengerAcceptFlow.getAtThatTime(),"yyyy年MM月dd日")+"车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+"抢单成功");
                }
                processList.add(data1);

                ProcessData data2 = new ProcessData();
                data2.setCurrentState(2);//当前订单状态
                data2.setTitle("货物交付");
                // isShowBtn 1 here is the only place a step asks the adapter for a button; in
                // every other branch all steps use 0.
                data2.setIsShowBtn(1);
                data2.setIsSelected(1);
                data2.setOrderNumber(orderNumber);
                data2.setIsShowContent(1);
                data2.setStateName("等待交付");
                data2.setBtnName("当面交付");
                // Uses the order's deliverTimeStart as the pickup deadline; this runs even when no
                // state-1 entry exists, in which case the name reads from the empty OrderFlow.
                data2.setProcessRecord("车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")
                                + "将于" + formatDate(flowData.getOrder().getDeliverTimeStart(), "yyyy年MM月dd日") + "前上门收物，请备货");
                processList.add(data2);

                ProcessData data3 = new ProcessData();
                data3.setCurrentState(2);//当前订单状态
                data3.setTitle("货物运输");
                data3.setIsShowBtn(0);
                data3.setIsSelected(0);
                data3.setOrderNumber(orderNumber);
                // Steps not yet reached hide their content and carry empty strings for state,
                // button and record.
                data3.setIsShowContent(0);
                data3.setStateName("");
                data3.setBtnName("");
                data3.setProcessRecord("");
                processList.add(data3);

                ProcessData data4 = new ProcessData();
                data4.setCurrentState(2);//当前订单状态
                data4.setTitle("订单完成");
                data4.setIsShowBtn(0);
                data4.setIsSelected(0);
                data4.setOrderNumber(orderNumber);
                data4.setIsShowContent(0);
                data4.setStateName("");
                data4.setBtnName("");
                data4.setProcessRecord("");
                processList.add(data4);

                // A new adapter is made on each load instead of notifying the old one, because
                // processList has been cleared and refilled.
                adapter = new PassengerTimeLineAdapter(getActivity(),processList,driver_publish_list);
                driver_publish_list.setAdapter(adapter);
            } else if (orderStatus == 7) {
                processList.clear();
                ProcessData data1 = new ProcessData();
                data1.setCurrentState(7);
                data1.setTitle("发货单确认");
                data1.setIsShowBtn(0);
                data1.setIsSelected(0);
                data1.setOrderNumber(orderNumber);
                data1.setStateName("订单已达成");
                data1.setIsShowContent(1);
                //根据type查询实体
                OrderFlow passengerAcceptFlow = getOrderFlowByState(flowData.getDetail(),1);
                if(passengerAcceptFlow != null && !CommonUtil.stringIsEmpty(passengerAcceptFlow.getAtThatTime())){
                    data1.setProcessRecord(formatDate(passengerAcceptFlow.getAtThatTime(),"yyyy年MM月dd日")+"车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+"抢单成功");
                }
                processList.add(data1);

                ProcessData data2 = new ProcessData();
                data2.setCurrentState(7);//当前订单状态
                data2.setTitle("货物交付");
                data2.setIsShowBtn(0);
                // Step two is the highlighted one; steps three and four stay unselected with
                // hidden content.
                data2.setIsSelected(1);
                data2.setOrderNumber(orderNumber);
                data2.setIsShowContent(1);
                data2.setStateName("已交付");
                data2.setBtnName("当面交付");
                //根据type查询实体
                OrderFlow passengerDeliverFlow = getOrderFlowByState(flowData.getDetail(),7);
                // Takes the handover time from the state-7 entry but the driver's name and title
                // from the state-1 entry.
                data2.setProcessRecord("于"+formatDate(passengerDeliverFlow.getAtThatTime(),"yyyy年MM月dd日HH:mm")+"将货物交付车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士"));
                processList.add(data2);

                ProcessData data3 = new ProcessData();
                data3.setCurrentState(7);//当前订单状态
                data3.setTitle("货物运输");
                data3.setIsShowBtn(0);
                data3.setIsSelected(0);
                data3.setOrderNumber(orderNumber);
                data3.setIsShowContent(0);
                data3.setStateName("");
                data3.setBtnName("");
                data3.setProcessRecord("");
                processList.add(data3);

                ProcessData data4 = new ProcessData();
                data4.setCurrentState(7);//当前订单状态
                data4.setTitle("订单完成");
                data4.setIsShowBtn(0);
                data4.setIsSelected(0);
                data4.setOrderNumber(orderNumber);
                data4.setIsShowContent(0);
                data4.setStateName("");
                data4.setBtnName("");
                data4.setProcessRecord("");
                processList.add(data4);
                adapter = new PassengerTimeLineAdapter(getActivity(),processList,driver_publish_list);
                driver_publish_list.setAdapter(adapter);
            } else if (orderStatus == 3) {
                processList.clear();
                ProcessData data1 = new ProcessData();
                data1.setCurrentState(3);
                data1.setTitle("发货单确认");
                data1.setIsShowBtn(0);
                data1.setIsSelected(0);
                data1.setOrderNumber(orderNumber);
                data1.setStateName("订单已达成");
                data1.setIsShowContent(1);
                //根据type查询实体
                OrderFlow passengerAcceptFlow = getOrderFlowByState(flowData.getDetail(),1);
                if(passengerAcceptFlow != null && !CommonUtil.stringIsEmpty(passengerAcceptFlow.getAtThatTime())){
                    data1.setProcessRecord(formatDate(passengerAcceptFlow.getAtThatTime(),"yyyy年MM月dd日")+"车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+"抢单成功");
                }
                processList.add(data1);

                ProcessData data2 = new ProcessData();
                data2.setCurrentState(3);//当前订单状态
                data2.setTitle("货物交付");
                data2.setIsShowBtn(0);
                // Completed steps keep their content visible but are no longer selected.
                data2.setIsSelected(0);
                data2.setOrderNumber(orderNumber);
                data2.setIsShowContent(1);
                data2.setStateName("已交付");
                data2.setBtnName("我已上路");
                //根据type查询实体
                OrderFlow passengerDeliverFlow = getOrderFlowByState(flowData.getDetail(),3);
                // The state-3 entry records when the driver received the goods; the contact phone
                // is taken from the state-1 entry.
                if(passengerDeliverFlow != null && !CommonUtil.stringIsEmpty(passengerDeliverFlow.getAtThatTime())){
                    data2.setProcessRecord("车主" + passengerDeliverFlow.getUserName() + (passengerDeliverFlow.getGender() == 1 ? "先生" : "女士")
                            + "在" + formatDate(passengerDeliverFlow.getAtThatTime(), "yyyy年MM月dd日HH:mm") + "收到货物，联系电话：" + passengerAcceptFlow.getUserPhoneNumber());
                }

                processList.add(data2);

                ProcessData data3 = new ProcessData();
                data3.setCurrentState(3);//当前订单状态
                data3.setTitle("货物运输");
                data3.setIsShowBtn(0);
                // Its record estimates arrival from the order's deliverTimeEnd.
                data3.setIsSelected(1);
                data3.setOrderNumber(orderNumber);
                data3.setIsShowContent(1);
                data3.setStateName("货物运输中");
                data3.setBtnName("");
                data3.setProcessRecord("车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+"已收货，正在运输中，预计"+formatDate(flowData.getOrder().getDeliverTimeEnd(),"yyyy年MM月dd日")+"到达");
                processList.add(data3);

                ProcessData data4 = new ProcessData();
                data4.setCurrentState(3);//当前订单状态
                data4.setTitle("订单完成");
                data4.setIsShowBtn(0);
                data4.setIsSelected(0);
                data4.setOrderNumber(orderNumber);
                data4.setIsShowContent(0);
                data4.setStateName("");
                data4.setBtnName("");
                data4.setProcessRecord("");
                processList.add(data4);
                adapter = new PassengerTimeLineAdapter(getActivity(),processList,driver_publish_list);
                driver_publish_list.setAdapter(adapter);
            } else if (orderStatus == 4) {
                processList.clear();
                ProcessData data1 = new ProcessData();
                data1.setCurrentState(4);
                data1.setTitle("发货单确认");
                data1.setIsShowBtn(0);
                data1.setIsSelected(0);
                data1.setOrderNumber(orderNumber);
                data1.setStateName("订单已达成");
                data1.setIsShowContent(1);
                //根据type查询实体
                OrderFlow passengerAcceptFlow = getOrderFlowByState(flowData.getDetail(),1);
                if(passengerAcceptFlow != null && !CommonUtil.stringIsEmpty(passengerAcceptFlow.getAtThatTime())){
                    data1.setProcessRecord(formatDate(passengerAcceptFlow.getAtThatTime(),"yyyy年MM月dd日")+"车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+"抢单成功");
                }
                processList.add(data1);

                ProcessData data2 = new ProcessData();
                data2.setCurrentState(4);//当前订单状态
                data2.setTitle("货物交付");
                data2.setIsShowBtn(0);
                data2.setIsSelected(0);
                data2.setOrderNumber(orderNumber);
                data2.setIsShowContent(1);
                data2.setStateName("已交付");
                data2.setBtnName("我已上路");
                //根据type查询实体
                OrderFlow passengerDeliverFlow = getOrderFlowByState(flowData.getDetail(),3);
                if(passengerDeliverFlow != null && !CommonUtil.stringIsEmpty(passengerDeliverFlow.getAtThatTime())){
                    data2.setProcessRecord("车主"+passengerDeliverFlow.getUserName()+(passengerDeliverFlow.getGender() == 1 ? "先生" : "女士")+"在"+formatDate(passengerDeliverFlow.getAtThatTime(),"yyyy年MM月dd日HH:mm")+"收到货物");
                }

                processList.add(data2);

                ProcessData data3 = new ProcessData();
                data3.setCurrentState(4);//当前订单状态
                data3.setTitle("货物运输");
                data3.setIsShowBtn(0);
                // Selected step for this status; its text comes from the state-4 entry below.
                data3.setIsSelected(1);
                data3.setOrderNumber(orderNumber);
                data3.setIsShowContent(1);
                data3.setStateName("货物已上路");
                data3.setBtnName("货物到达");
                //根据type查询实体
                OrderFlow transferFlow = getOrderFlowByState(flowData.getDetail(),4);
                // The record shows the order's receipt verification key (apKey) only once a
                // state-4 time exists; otherwise the step has no record.
                if(transferFlow != null && !CommonUtil.stringIsEmpty(transferFlow.getAtThatTime())){
                    data3.setProcessRecord("配送中，告知收货人验证码："+flowData.getOrder().getApKey()+"，准备收货");
                }
                processList.add(data3);

                ProcessData data4 = new ProcessData();
                data4.setCurrentState(4);//当前订单状态
                data4.setTitle("订单完成");
                data4.setIsShowBtn(0);
                data4.setIsSelected(0);
                data4.setOrderNumber(orderNumber);
                data4.setIsShowContent(0);
                data4.setStateName("");
                data4.setBtnName("");
                data4.setProcessRecord("");
                processList.add(data4);

                adapter = new PassengerTimeLineAdapter(getActivity(),processList,driver_publish_list);
                driver_publish_list.setAdapter(adapter);
            } else if (orderStatus == 5) {
                processList.clear();
                ProcessData data1 = new ProcessData();
                data1.setCurrentState(5);
                data1.setTitle("发货单确认");
                data1.setIsShowBtn(0);
                data1.setIsSelected(0);
                data1.setOrderNumber(orderNumber);
                data1.setStateName("订单已达成");
                data1.setIsShowContent(1);
                //根据type查询实体
                OrderFlow passengerAcceptFlow = getOrderFlowByState(flowData.getDetail(),1);
                if(passengerAcceptFlow != null && !CommonUtil.stringIsEmpty(passengerAcceptFlow.getAtThatTime())){
                    data1.setProcessRecord(formatDate(passengerAcceptFlow.getAtThatTime(),"yyyy年MM月dd日")+"车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+"抢单成功");
                }
                processList.add(data1);

                ProcessData data2 = new ProcessData();
                data2.setCurrentState(5);//当前订单状态
                data2.setTitle("货物交付");
                data2.setIsShowBtn(0);
                data2.setIsSelected(0);
                data2.setOrderNumber(orderNumber);
                data2.setIsShowContent(1);
                data2.setStateName("已交付");
                data2.setBtnName("我已上路");
                //根据type查询实体
                OrderFlow passengerDeliverFlow = getOrderFlowByState(flowData.getDetail(),3);
                if(passengerDeliverFlow != null && !CommonUtil.stringIsEmpty(passengerDeliverFlow.getAtThatTime())){
                    data2.setProcessRecord("车主"+passengerDeliverFlow.getUserName()+(passengerDeliverFlow.getGender() == 1 ? "先生" : "女士")+"在"+formatDate(passengerDeliverFlow.getAtThatTime(),"yyyy年MM月dd日HH:mm")+"收到货物");
                }

                processList.add(data2);

                ProcessData data3 = new ProcessData();
                data3.setCurrentState(5);//当前订单状态
                data3.setTitle("货物运输");
                data3.setIsShowBtn(0);
                data3.setIsSelected(0);
                data3.setOrderNumber(orderNumber);
                data3.setIsShowContent(1);
                data3.setStateName("货物送达");
                data3.setBtnName("");
                //根据type查询实体
                OrderFlow transferreceiveFlow = getOrderFlowByState(flowData.getDetail(),5);
                // The state-5 entry supplies the sign-off time, formatted with a space before the
                // hour.
                if(transferreceiveFlow != null && !CommonUtil.stringIsEmpty(transferreceiveFlow.getAtThatTime())){
                    data3.setProcessRecord("车主"+ transferreceiveFlow.getUserName() +(transferreceiveFlow.getGender() == 1 ? "先生" : "女士")+ "已送达货物，于"+formatDate(transferreceiveFlow.getAtThatTime(),"yyyy年MM月dd日 HH:mm")+"签收");
                }
                processList.add(data3);

                ProcessData data4 = new ProcessData();
                data4.setCurrentState(5);//当前订单状态
                data4.setTitle("订单完成");
                // Completion is the selected step; isShowBtn stays 0, so its rating label is not
                // shown as a button.
                data4.setIsSelected(1);
                data4.setOrderNumber(orderNumber);
                data4.setIsShowContent(1);
                data4.setStateName("评价");
                data4.setBtnName("评价");
                data4.setIsShowBtn(0);
                //根据评价状态设置描述
                if(flowData.getOrder().getGuestAppraised() == 0){
                    // guestAppraised 0 means not yet rated; any value other than 0 or 1 leaves
                    // this step without a record.
                    data4.setProcessRecord("尚未对车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士") + "进行评价");
                } else if (flowData.getOrder().getGuestAppraised() == 1) {
                    // When rated, the text appends the order's pingJia1Score as the overall score.
                    data4.setProcessRecord("已经对车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+ "进行评价，综合得分"+flowData.getOrder().getPingJia1Score()+"分");
                }
                processList.add(data4);

                adapter = new PassengerTimeLineAdapter(getActivity(),processList,driver_publish_list);
                driver_publish_list.setAdapter(adapter);
            } else if (orderStatus == 6) {
                // Status 6 builds the same four steps as status 5, including the rating text.
                processList.clear();
                ProcessData data1 = new ProcessData();
                // The steps here carry current state 5, so the adapter sees the same state as in
                // the status 5 timeline.
                data1.setCurrentState(5);
                data1.setTitle("发货单确认");
                data1.setIsShowBtn(0);
                data1.setIsSelected(0);
                data1.setOrderNumber(orderNumber);
                data1.setStateName("订单已达成");
                data1.setIsShowContent(1);
                //根据type查询实体
                OrderFlow passengerAcceptFlow = getOrderFlowByState(flowData.getDetail(),1);
                if(passengerAcceptFlow != null && !CommonUtil.stringIsEmpty(passengerAcceptFlow.getAtThatTime())){
                    data1.setProcessRecord(formatDate(passengerAcceptFlow.getAtThatTime(),"yyyy年MM月dd日")+"车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+"抢单成功");
                }
                processList.add(data1);

                ProcessData data2 = new ProcessData();
                data2.setCurrentState(5);//当前订单状态
                data2.setTitle("货物交付");
                data2.setIsShowBtn(0);
                data2.setIsSelected(0);
                data2.setOrderNumber(orderNumber);
                data2.setIsShowContent(1);
                data2.setStateName("已交付");
                data2.setBtnName("我已上路");
                //根据type查询实体
                OrderFlow passengerDeliverFlow = getOrderFlowByState(flowData.getDetail(),3);
                if(passengerDeliverFlow != null && !CommonUtil.stringIsEmpty(passengerDeliverFlow.getAtThatTime())){
                    data2.setProcessRecord("车主"+passengerDeliverFlow.getUserName()+(passengerDeliverFlow.getGender() == 1 ? "先生" : "女士")+"在"+formatDate(passengerDeliverFlow.getAtThatTime(),"yyyy年MM月dd日HH:mm")+"收到货物");
                }

                processList.add(data2);

                ProcessData data3 = new ProcessData();
                data3.setCurrentState(5);//当前订单状态
                data3.setTitle("货物运输");
                data3.setIsShowBtn(0);
                data3.setIsSelected(0);
                data3.setOrderNumber(orderNumber);
                data3.setIsShowContent(1);
                data3.setStateName("货物送达");
                data3.setBtnName("");
                //根据type查询实体
                OrderFlow transferreceiveFlow = getOrderFlowByState(flowData.getDetail(),5);
                if(transferreceiveFlow != null && !CommonUtil.stringIsEmpty(transferreceiveFlow.getAtThatTime())){
                    data3.setProcessRecord("车主"+ transferreceiveFlow.getUserName() +(transferreceiveFlow.getGender() == 1 ? "先生" : "女士")+ "已送达货物，于"+formatDate(transferreceiveFlow.getAtThatTime(),"yyyy年MM月dd日 HH:mm")+"签收");
                }
                processList.add(data3);

                ProcessData data4 = new ProcessData();
                data4.setCurrentState(5);//当前订单状态
                data4.setTitle("订单完成");
                data4.setIsSelected(1);
                data4.setOrderNumber(orderNumber);
                data4.setIsShowContent(1);
                data4.setStateName("评价");
                data4.setBtnName("评价");
                data4.setIsShowBtn(0);
                //根据评价状态设置描述
                if(flowData.getOrder().getGuestAppraised() == 0){
                    // Same rating logic as status 5: 0 gives the not-yet-rated text, 1 gives the
                    // rated text with the score.
                    data4.setProcessRecord("尚未对车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士") + "进行评价");
                } else if (flowData.getOrder().getGuestAppraised() == 1) {
                    data4.setProcessRecord("已经对车主"+passengerAcceptFlow.getUserName()+(passengerAcceptFlow.getGender() == 1 ? "先生" : "女士")+ "进行评价，综合得分"+flowData.getOrder().getPingJia1Score()+"分");
                }
                processList.add(data4);

                // The list gets its adapter only inside a matching branch; any other status leaves
                // the list view as it was.
                adapter = new PassengerTimeLineAdapter(getActivity(),processList,driver_publish_list);
                driver_publish_list.setAdapter(adapter);
            }
        }
    }

    /**
     * 转换时间
     * @param fmt 格式
     */
    private String formatDate(String inputDate,String fmt){
        // Inputs that do not match the pattern are returned unchanged, so a null or
        // server-formatted string still ends up in the text.
        String dateTime = inputDate;//调整前的时间
        // Server times arrive as ISO-like local timestamps with a literal T and no zone; when one
        // parses, it is re-emitted with the caller's pattern, e.g. a year-month-day pattern with
        // Chinese unit characters.
        if(DateUtil.isCanConvert(dateTime,"yyyy-MM-dd'T'HH:mm:ss")){
            //可以转换
            dateTime = DateUtil.getFormatDateTime(DateUtil.getDate(dateTime,"yyyy-MM-dd'T'HH:mm:ss"),fmt);
        } else if (DateUtil.isCanConvert(dateTime,"yyyy-MM-dd'T'HH:mm:ss")) {
            //可以转换
            dateTime = DateUtil.getFormatDateTime(DateUtil.getDate(dateTime,"yyyy-MM-dd'T'HH:mm:ss"),fmt);
        }
        // Returns either the reformatted string or the original input.
        return dateTime;
    }

    private void initData(){
        // Each call builds a new AsyncTask, since a task instance can only be executed once.
        PostTask task = new PostTask();
        task.execute();
    }

    @Override
    public void onClick(View view) {
        // No view registers this fragment as its click listener, so every id falls into the
        // default case.
        switch (view.getId()){
            default:
                break;
        }
    }

    /**
     * Runs the order-flow request off the UI thread; onPreExecute shows the progress dialog and
     * onPostExecute dismisses it before touching any views.
     */
    public class PostTask extends AsyncTask<String,Integer,Result> {

        @Override
        protected Result doInBackground(String... strings) {
            // Starts as an empty Result, so an exception still returns a non-null object;
            // errorCode, not the Result, is what marks the failure.
            Result result = new Result();
            try {
                // Identifies the caller by device id and the phone number saved in the app
                // properties, together with the order number.
                result = AppContext.CustomerGetOrderFlow(appContext,CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"),orderNumber);
                // Set only after the call returns without throwing; a false success flag is
                // checked later in onPostExecute.
                errorCode = "100";
            } catch (AppException e) {
                // AppException is the only failure caught here; other runtime exceptions propagate
                // out of the task.
                errorCode = "200";
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Result s) {
            // Dismissed first so the dialog is closed even when the fragment has been detached.
            stopProgressDialog();
            // After the user leaves, getActivity is null and building the adapter would fail, so
            // the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // Building the timeline needs four things to succeed: no exception, a non-null Result,
            // isSuccess true, and non-empty resultData.
            if(errorCode.equals("100")){
                if(s != null){
                    if(s.isSuccess()){
                        if(!CommonUtil.stringIsEmpty(s.getResultData())){
                            // Parses the server JSON straight into OrderFlowData; malformed JSON
                            // makes Gson throw here on the UI thread.
                            flowData = new Gson().fromJson(s.getResultData(),OrderFlowData.class);
                            if(flowData != null){
                                // A parsed response with an empty detail list falls through
                                // without any call to initViewData, so the list keeps its previous
                                // content.
                                if(!CommonUtil.listIsEmpty(flowData.getDetail())){
                                    // Only path that builds rows; flowData is guaranteed non-null
                                    // with at least one detail entry at this point.
                                    initViewData(true);
                                }
                            }else{
                                // Each failure branch passes false, which builds nothing.
                                initViewData(false);
                            }
                        } else {
                            initViewData(false);
                        }
                    }else{
                        initViewData(false);
                    }
                } else {
                    initViewData(false);
                }
            }else{
                initViewData(false);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            startProgressDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 开启加载条
     */
    private void startProgressDialog() {
        // The dialog is created lazily against the current activity and reused only until
        // stopProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage("正在处理，请稍后...");
        }
        // Calling this again while the dialog is already shown just calls show on the same
        // instance.
        progressDialog.show();
    }

    /**
     * 停止加载条
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            // The reference is cleared after dismissing so the next load builds a dialog for the
            // activity that is current then.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
