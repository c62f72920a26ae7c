/*
 * Loads an order's flow history from the server and shows it to the driver as a four-row timeline
 * in a ListView. `onStart` starts a `PostTask`. The task fetches the flow on a worker thread,
 * parses the JSON into `flowData` on the UI thread, and calls `initViewData`. That method rebuilds
 * the shared `processList` according to `orderStatus` and attaches a new `DriverTimelineAdapter`
 * to it. A progress dialog is shown for the duration of each request, and page-view analytics are
 * recorded from `onResume` to `onPause`.
 */
package com.miralin.fragment;

import android.annotation.SuppressLint;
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
import com.miralin.adapter.DriverTimelineAdapter;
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

public class DriverFlowProcessFargment extends Fragment implements View.OnClickListener {
	private ListView driver_publish_list;
	private TextView tv_introduction;

	private Dialog dialog;
	private AppContext appContext;
	private CustomProgressDialog progressDialog;

	/**
	 * Carries the request outcome from `doInBackground` to `onPostExecute`: "100" when the call
	 * returned, "200" when it threw `AppException`. It starts empty, and it is overwritten by each
	 * task run.
	 */
	private String errorCode = "";

	/**
	 * Filled in `initHelper` from the host activity's "orderNumber" intent extra. It is null if
	 * the extra is absent. It is sent with the request and stamped on every timeline row.
	 */
	private String orderNumber;

	/**
	 * Replaced each time a response body parses. `initViewData` reads its order and detail list
	 * only on the success path.
	 */
	private OrderFlowData flowData;

	private DriverTimelineAdapter adapter;

	/**
	 * One list is reused across loads. Each status branch clears it before adding rows, and the
	 * new adapter is handed this same list instance.
	 */
	private List<ProcessData> processList = new ArrayList<ProcessData>();

	/**
	 * Set only by the one-argument constructor. Through the no-argument constructor it stays 0,
	 * which matches no branch in `initViewData`, so no rows are built.
	 */
	private int orderStatus;
	private String introductionType;

	public DriverFlowProcessFargment() {
	}

	/**
	 * The annotation silences the Android lint check that flags fragment constructors with
	 * arguments.
	 */
	@SuppressLint("ValidFragment")
	public DriverFlowProcessFargment(int state) {
		this.orderStatus = state;
	}

	/**
	 * Needs an attached activity because it reads that activity's intent. It runs from
	 * `onCreateView`, so `orderNumber` is set before `onStart` launches the request.
	 */
	private void initHelper() {
		appContext = AppContext.getInstance();
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `initHelper` runs before inflation so the order number and app context are ready once
		// the view exists.
		initHelper();
		View view = inflater.inflate(R.layout.fragment_driver_flow_process, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the same named page that `onResume` started, so the analytics agent can pair the
		// two calls into one visit.
		MobclickAgent.onPageEnd("车主时间轴页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主时间轴页");
	}

	@Override
	public void onStart() {
		// Starts a new request on every start, not only the first, so the timeline is refetched
		// when the fragment becomes visible again.
		initData();
		super.onStart();
	}

	private void initView(View view) {
		driver_publish_list = (ListView) view.findViewById(R.id.driver_publish_list);
	}

	/**
	 * Returns the first flow entry with the given state, or an empty OrderFlow if none matches.
	 */
	private OrderFlow getOrderFlowByState(List<OrderFlow> orderFlowList, int state) {
		// Starts from a fresh `OrderFlow`, so the caller gets an object even when nothing matches.
		// For example, states [2, 3] searched for 4 return that blank instance.
		OrderFlow orderFlow = new OrderFlow();
		// A null or empty list skips the loop and returns the blank default.
		if (!CommonUtil.listIsEmpty(orderFlowList)) {
			for (OrderFlow item : orderFlowList) {
				if (item.getOrderState() == state) {
					orderFlow = item;
					// Stops at the first match, so among entries with the same state the earliest
					// in the list wins.
					break;
				}
			}
		}
		return orderFlow;
	}

	/**
	 * When `isSuccessLoad` is false nothing changes, and the previously shown list and adapter
	 * stay in place. When it is true, the branch for `orderStatus` builds four rows in a fixed
	 * order. On the row for the active step, `isShowBtn` and `isSelected` are 1. On the rows for
	 * future steps, `isShowContent` is 0 and the texts are empty.
	 */
	private void initViewData(boolean isSuccessLoad) {
		if (isSuccessLoad) {
			// Status 2: only the first row has a record, the second row is active with a button
			// and a phone-number record, and the last two rows are hidden.
			if (orderStatus == 2) {
				processList.clear();

				ProcessData processData = new ProcessData();
				processData.setCurrentState(2);
				processData.setTitle("获得订单");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setStateName("抢单成功");
				processData.setIsShowContent(1);

				// The detail entry with state 2 supplies the owner's name for the record. A gender
				// of 2 appends one honorific, and any other value appends the other.
				OrderFlow orderFlow = getOrderFlowByState(flowData.getDetail(), 2);
				if (orderFlow != null) {
					String userName = orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
					// `formatDate` reduces the order's publish time to a date-only pattern. If the
					// string does not parse, it is inserted unchanged.
					processData.setProcessRecord("货主" + userName + "于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				} else {
					processData.setProcessRecord("货主于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(2);
				processData.setTitle("上门收货");
				processData.setIsShowBtn(1);
				processData.setIsSelected(1);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("正在收货");
				processData.setBtnName("当面交付");
				// Combines the start of the delivery window, formatted as a date, with the guest
				// phone number from the order.
				processData.setProcessRecord("请于" + formatDate(flowData.getOrder().getDeliverTimeStart(), "yyyy年MM月dd日") + "前，上门收取货物，货主电话：" + flowData.getOrder().getGuestUserPhoneNumber());
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(2);
				processData.setTitle("货物运输");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(0);
				processData.setStateName("");
				processData.setBtnName("");
				processData.setProcessRecord("");
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(2);
				processData.setTitle("订单完成");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(0);
				processData.setStateName("");
				processData.setBtnName("");
				processData.setProcessRecord("");
				processList.add(processData);

				// A new adapter is created on every load. It receives the ListView too, not just
				// the list.
				adapter = new DriverTimelineAdapter(getActivity(), processList, driver_publish_list);
				driver_publish_list.setAdapter(adapter);
			} else if (orderStatus == 7) {
				processList.clear();

				ProcessData processData = new ProcessData();
				processData.setCurrentState(7);
				processData.setTitle("获得订单");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setStateName("抢单成功");
				processData.setIsShowContent(1);

				OrderFlow orderFlow = getOrderFlowByState(flowData.getDetail(), 2);
				if (orderFlow != null) {
					String userName = orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
					processData.setProcessRecord("货主" + userName + "于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				} else {
					processData.setProcessRecord("货主于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(7);
				processData.setTitle("上门收货");
				processData.setIsShowBtn(1);
				processData.setIsSelected(1);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("正在收货");
				processData.setBtnName("当面交付");
				processData.setProcessRecord("请于" + formatDate(flowData.getOrder().getDeliverTimeStart(), "yyyy年MM月dd日") + "前，上门收取货物，货主电话：" + flowData.getOrder().getGuestUserPhoneNumber());
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(7);
				processData.setTitle("货物运输");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(0);
				processData.setStateName("");
				processData.setBtnName("");
				processData.setProcessRecord("");
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(7);
				processData.setTitle("订单完成");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(0);
				processData.setStateName("");
				processData.setBtnName("");
				processData.setProcessRecord("");
				processList.add(processData);

				adapter = new DriverTimelineAdapter(getActivity(), processList, driver_publish_list);
				driver_publish_list.setAdapter(adapter);
			} else if (orderStatus == 3) {
				processList.clear();

				ProcessData processData = new ProcessData();
				processData.setCurrentState(3);
				processData.setTitle("获得订单");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setStateName("抢单成功");
				processData.setIsShowContent(1);

				OrderFlow orderFlow = getOrderFlowByState(flowData.getDetail(), 2);
				if (orderFlow != null) {
					String userName = orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
					processData.setProcessRecord("货主" + userName + "于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				} else {
					processData.setProcessRecord("货主于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(3);
				processData.setTitle("上门收货");
				processData.setIsShowBtn(1);
				processData.setIsSelected(1);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("已收货");
				processData.setBtnName("我已上路");

				// The receive time comes from the detail entry with state 3.
				OrderFlow receiveOrderFlow = getOrderFlowByState(flowData.getDetail(), 3);
				if (receiveOrderFlow != null) {
					// The record is set only when that entry has a non-empty time. Otherwise the
					// row keeps whatever record `ProcessData` starts with.
					if (!CommonUtil.stringIsEmpty(receiveOrderFlow.getAtThatTime())) {
						processData.setProcessRecord("在" + formatDate(receiveOrderFlow.getAtThatTime(), "yyyy年MM月dd日HH:mm") + "收到货物，配送中，开始配送点击我已上路");
					}
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(3);
				processData.setTitle("货物运输");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(0);
				processData.setStateName("货物正在配送");
				processData.setBtnName("");
				processData.setProcessRecord("");
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(3);
				processData.setTitle("订单完成");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(0);
				processData.setStateName("");
				processData.setBtnName("");
				processData.setProcessRecord("");
				processList.add(processData);

				adapter = new DriverTimelineAdapter(getActivity(), processList, driver_publish_list);
				driver_publish_list.setAdapter(adapter);
			} else if (orderStatus == 4) {
				processList.clear();

				ProcessData processData = new ProcessData();
				processData.setCurrentState(4);
				processData.setTitle("获得订单");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setStateName("抢单成功");
				processData.setIsShowContent(1);

				OrderFlow orderFlow = getOrderFlowByState(flowData.getDetail(), 2);
				if (orderFlow != null) {
					String userName = orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
					processData.setProcessRecord("货主" + userName + "于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				} else {
					processData.setProcessRecord("货主于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(4);
				processData.setTitle("上门收货");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("已收货");
				processData.setBtnName("我已上路");

				// Same lookup as in status 3, but the record here omits the prompt text because
				// the second row is no longer active.
				OrderFlow receiveOrderFlow = getOrderFlowByState(flowData.getDetail(), 3);
				if (receiveOrderFlow != null) {
					if (!CommonUtil.stringIsEmpty(receiveOrderFlow.getAtThatTime())) {
						processData.setProcessRecord("在" + formatDate(receiveOrderFlow.getAtThatTime(), "yyyy年MM月dd日HH:mm") + "收到货物");
					}
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(4);
				processData.setTitle("货物运输");
				processData.setIsShowBtn(1);
				processData.setIsSelected(1);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("货物正在配送");
				processData.setBtnName("货物到达");

				// The departure time comes from the detail entry with state 4 and is formatted
				// without the hour and minute.
				OrderFlow transferOrderFlow = getOrderFlowByState(flowData.getDetail(), 4);
				if (transferOrderFlow != null) {
					if (!CommonUtil.stringIsEmpty(transferOrderFlow.getAtThatTime())) {
						processData.setProcessRecord("在" + formatDate(transferOrderFlow.getAtThatTime(), "yyyy年MM月dd日") + "出发，正在配送中，如货物已到达点击货物到达");
					}
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(4);
				processData.setTitle("订单完成");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(0);
				processData.setStateName("");
				processData.setBtnName("");
				processData.setProcessRecord("");
				processList.add(processData);

				adapter = new DriverTimelineAdapter(getActivity(), processList, driver_publish_list);
				driver_publish_list.setAdapter(adapter);
			} else if (orderStatus == 5) {
				processList.clear();

				ProcessData processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("获得订单");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setStateName("抢单成功");
				processData.setIsShowContent(1);

				OrderFlow orderFlow = getOrderFlowByState(flowData.getDetail(), 2);
				if (orderFlow != null) {
					String userName = orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
					processData.setProcessRecord("货主" + userName + "于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				} else {
					processData.setProcessRecord("货主于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("上门收货");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("已收货");
				processData.setBtnName("我已上路");

				OrderFlow receiveOrderFlow = getOrderFlowByState(flowData.getDetail(), 3);
				if (receiveOrderFlow != null) {
					if (!CommonUtil.stringIsEmpty(receiveOrderFlow.getAtThatTime())) {
						// This pattern has a space before the time, while the status 3 and 4
						// branches use none. The rendered text differs accordingly.
						processData.setProcessRecord("在" + formatDate(receiveOrderFlow.getAtThatTime(), "yyyy年MM月dd日 HH:mm") + "收到货物");
					}
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("货物运输");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("货物到达");
				processData.setBtnName("货物到达");

				OrderFlow transferreceiveOrderFlow = getOrderFlowByState(flowData.getDetail(), 5);
				if (transferreceiveOrderFlow != null) {
					if (!CommonUtil.stringIsEmpty(transferreceiveOrderFlow.getAtThatTime())) {
						processData.setProcessRecord("已送达货物，于" + formatDate(transferreceiveOrderFlow.getAtThatTime(), "yyyy年MM月dd日 HH:mm") + "签收");
					}
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("订单完成");
				processData.setIsSelected(1);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("评价");
				processData.setBtnName("评价");
				processData.setIsShowBtn(0);

				// Falls back to the generic prefix when no name is built. When the state-2 entry
				// is used, the name and honorific are appended exactly as in the first row.
				String passengerName = "货主";
				if (orderFlow != null) {
					passengerName = "货主" + orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
				}
				// Only `guestAppraised` values 0 (waiting) and 1 (rated, with `getPingJia1Score`
				// appended) set a record. Any other value leaves the fourth row's record unset.
				if (flowData.getOrder().getGuestAppraised() == 0) {
					processData.setProcessRecord("等待" + passengerName + "对您进行评价");
				} else if (flowData.getOrder().getGuestAppraised() == 1) {
					processData.setProcessRecord(passengerName + "已经对您进行评价，综合得分" + flowData.getOrder().getPingJia1Score() + "分");
				}
				processList.add(processData);

				adapter = new DriverTimelineAdapter(getActivity(), processList, driver_publish_list);
				driver_publish_list.setAdapter(adapter);
			} else if (orderStatus == 6) {
				processList.clear();

				ProcessData processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("获得订单");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setStateName("抢单成功");
				processData.setIsShowContent(1);

				OrderFlow orderFlow = getOrderFlowByState(flowData.getDetail(), 2);
				if (orderFlow != null) {
					String userName = orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
					processData.setProcessRecord("货主" + userName + "于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				} else {
					processData.setProcessRecord("货主于" + formatDate(flowData.getOrder().getPublishTime(), "yyyy年MM月dd日") + "发布的运货单，抢单成功");
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("上门收货");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("已收货");
				processData.setBtnName("我已上路");

				OrderFlow receiveOrderFlow = getOrderFlowByState(flowData.getDetail(), 3);
				if (receiveOrderFlow != null) {
					if (!CommonUtil.stringIsEmpty(receiveOrderFlow.getAtThatTime())) {
						processData.setProcessRecord("在" + formatDate(receiveOrderFlow.getAtThatTime(), "yyyy年MM月dd日HH:mm") + "收到货物");
					}
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("货物运输");
				processData.setIsShowBtn(0);
				processData.setIsSelected(0);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("货物到达");
				processData.setBtnName("货物到达");

				OrderFlow transferreceiveOrderFlow = getOrderFlowByState(flowData.getDetail(), 5);
				if (transferreceiveOrderFlow != null) {
					if (!CommonUtil.stringIsEmpty(transferreceiveOrderFlow.getAtThatTime())) {
						processData.setProcessRecord("已送达货物，于" + formatDate(transferreceiveOrderFlow.getAtThatTime(), "yyyy年MM月dd日 HH:mm") + "签收");
					}
				}
				processList.add(processData);

				processData = new ProcessData();
				processData.setCurrentState(5);
				processData.setTitle("订单完成");
				processData.setIsSelected(1);
				processData.setOrderNumber(orderNumber);
				processData.setIsShowContent(1);
				processData.setStateName("评价");
				processData.setBtnName("评价");
				processData.setIsShowBtn(0);

				String passengerName = "货主";
				if (orderFlow != null) {
					passengerName = "货主" + orderFlow.getUserName() + (orderFlow.getGender() == 2 ? "女士" : "先生");
				}
				if (flowData.getOrder().getGuestAppraised() == 0) {
					processData.setProcessRecord("等待" + passengerName + "对您进行评价");
				} else if (flowData.getOrder().getGuestAppraised() == 1) {
					processData.setProcessRecord(passengerName + "已经对您进行评价，综合得分" + flowData.getOrder().getPingJia1Score() + "分");
				}
				processList.add(processData);

				adapter = new DriverTimelineAdapter(getActivity(), processList, driver_publish_list);
				driver_publish_list.setAdapter(adapter);
			}
		}
	}

	/**
	 * 日期格式化
	 * 
	 * @param inputDate
	 *            输入日期
	 * @return 返回格式化后的日期
	 */
	private String formatDate(String inputDate, String outFormat) {
		// Reformats a "yyyy-MM-dd'T'HH:mm:ss" string into `outFormat`. Input that `DateUtil`
		// reports as not convertible is returned unchanged.
		String resultDate = inputDate;

		if (DateUtil.isCanConvert(resultDate, "yyyy-MM-dd'T'HH:mm:ss")) {
			resultDate = DateUtil.getFormatDateTime(DateUtil.getDate(resultDate, "yyyy-MM-dd'T'HH:mm:ss"), outFormat);
		} else if (DateUtil.isCanConvert(resultDate, "yyyy-MM-dd'T'HH:mm:ss")) {
			resultDate = DateUtil.getFormatDateTime(DateUtil.getDate(resultDate, "yyyy-MM-dd'T'HH:mm:ss"), outFormat);
		}

		return resultDate;
	}

	/**
	 * An inner class, so it reads and writes the fragment's fields directly. `doInBackground` runs
	 * off the UI thread, while `onPreExecute` and `onPostExecute` run on it.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected Result doInBackground(String... params) {
			// Pre-filled so that a thrown `AppException` still returns a non-null `Result`. The
			// `errorCode` of "200" then steers `onPostExecute` to the failure path.
			Result result = new Result();
			try {
				// Sends the device id, the stored "user_phone" property and the order number taken
				// from the intent.
				result = AppContext.GetOrderFlow(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderNumber);
				// Reached only if the call did not throw, so "100" marks a completed request
				// whether or not the server reports success.
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is dismissed before the detachment check, so it does not stay on screen
			// when the fragment has left its activity.
			stopProgressDialog();
			// A detached fragment has no activity. Returning here avoids building an adapter with
			// a null context.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						if (!CommonUtil.stringIsEmpty(result.getResultData())) {
							// The response body is JSON that Gson maps onto `OrderFlowData`. It
							// replaces the previous `flowData` even if the detail list turns out
							// empty.
							flowData = new Gson().fromJson(result.getResultData(), OrderFlowData.class);
							if (flowData != null) {
								// An empty or null detail list calls neither branch. The outcome
								// matches the failure path, since `initViewData(false)` also
								// changes nothing.
								if (!CommonUtil.listIsEmpty(flowData.getDetail())) {
									initViewData(true);
								}
							} else {
								initViewData(false);
							}
						} else {
							initViewData(false);
						}
					} else {
						initViewData(false);
					}
				} else {
					initViewData(false);
				}
			} else {
				initViewData(false);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the dialog is visible while
			// `doInBackground` works.
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	private void initData() {
		// Passes no parameters, because `doInBackground` takes everything it needs from fields.
		// Each call creates a new task, since an `AsyncTask` instance can execute only once.
		new PostTask().execute();
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();
		switch (vId) {
		default:
			break;
		}
	}

	/**
	 * Reuses a dialog that is still open. Otherwise it creates one for the current activity and
	 * sets its message once.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference after dismissing makes the next start build a fresh dialog,
			// and it makes a second stop a no-op.
			progressDialog = null;
		}
	}
}
