/*
 * Shows the delivery progress of one order as a vertical timeline for the shipper, with rows, step
 * icons and message lines chosen by the order status. On every start the fragment fires a
 * PostTask: a progress dialog opens, a background call fetches the order's flow records using the
 * device id, the stored user phone and the order number read from the host activity's intent, and
 * the result is parsed from JSON into flowData. initViewData then picks one status branch, finds
 * the per-state records with getOrderFlowByState and writes formatted times and driver names into
 * the text views. The receive button closes this screen and opens the face screen, only for
 * statuses 2 and 7.
 */
package com.miralin.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.OrderFlow;
import com.miralin.bean.OrderFlowData;
import com.miralin.bean.Result;
import com.miralin.ui.PassengerFaceActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PassengerProcessFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Application singleton, assigned in initHelper; it supplies the request parameters and stores
	 * the order status read by the next screen.
	 */
	private AppContext appContext;
	
	private LinearLayout passenger_process_dingdan;     //订单的父布局
	private LinearLayout passenger_process_jiaofuhuowu; //交付货物的父布局
	private LinearLayout passenger_process_yunshu; 		//运输的父布局
	private LinearLayout passenger_process_yunshuzhong; //运输中的父布局
	private LinearLayout passenger_process_yishanglu; 	//已上路的父布局
	private LinearLayout passenger_process_yisongda; 	//已送达的父布局
	private LinearLayout passenger_process_pingjia; 	//评价的父布局
	private Button btn_flow_receive;					//接货按钮
	
	//状态图片
	private ImageView image_qiangdan;
	private ImageView image_huowujiaofu;
	private ImageView image_yunshu;
	private ImageView image_jieshou;
	private ImageView image_pingjia;
	
	//标题状态
	private TextView time_line_order_new_state;
	private TextView time_line_order_receive_state;
	private TextView time_line_order_aleady_receive_state;
	private TextView time_line_order_transfer_state;
	private TextView time_line_order_aleady_transfer_state;
	private TextView time_line_order_complete_state;
	private TextView time_line_order_comment_state;
	
	//提示信息
	private TextView time_line_order_flow;//抢单成功
	private TextView time_line_order_reveive_flow;//请准备收货
	private TextView time_line_order_aleady_receive_flow;//货物已交付
	private TextView time_line_order_transfer_flow;//正在配送货物
	private TextView time_line_order_aleady_transfer_flow;//预计送达时间
	private TextView time_line_complete_flow;//货物送达
	private TextView time_line_comment_flow;//订单已完成
	
	/**
	 * Set only through the one-argument constructor; initViewData handles 2, 3, 4, 5 and 7, and
	 * any other value leaves the timeline unchanged unless there is no data.
	 */
	private int orderStatus;			  //订单的状态
	private String orderNumber;			  //订单的编号
	/**
	 * Last parsed server response. It is assigned in onPostExecute before initViewData runs, and
	 * the status branches read the order's delivery times and receiver name from it.
	 */
	private OrderFlowData flowData;
	
	//请求服务器
	private String errorCode = "";
	/**
	 * Created lazily on the first start and set back to null on dismissal, so each request after
	 * that builds a new dialog for the current activity.
	 */
	private CustomProgressDialog progressDialog;
	
	//简介的dialog
	private TextView tv_introduction; 	//简介
	private String introductionType;	//相应的布局
	private Dialog dialog;
	
	/**
	 * Reads the order number from the host activity's intent under the key "orderNumber"; it is
	 * called from onCreateView, so the value is in place before onStart sends the request.
	 */
	private void initHelper() {
		appContext = AppContext.getInstance();
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
	
	}
	
	/**
	 * Leaves orderStatus at 0, which matches none of the status branches, so with data present the
	 * timeline keeps its inflated state.
	 */
	public PassengerProcessFragment(){
		super();
	}
	
	/**
	 * Stores the status that chooses which timeline branch initViewData draws.
	 */
	public PassengerProcessFragment(int orderStatus) {
		super();
		this.orderStatus = orderStatus;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before onStart, because the request built in doInBackground sends orderNumber.
		initHelper();
		View view = inflater.inflate(R.layout.fragment_passenger_process, container, false);
		// Finds and binds every view, so initViewData can run once the request finishes.
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		// Runs on every start, so returning to this screen sends a new request and redraws the
		// timeline from fresh data.
		initData();
		super.onStart();
	}
	
	/**
	 * Finds the flow record for one state by scanning the list in order; the first record with a
	 * matching getOrderState wins, and later duplicates are ignored. It never returns null: with a
	 * null or empty list, or no match, the caller gets a new blank OrderFlow, so its getAtThatTime
	 * check is what tells whether a record was found.
	 */
	private OrderFlow getOrderFlowByState(List<OrderFlow> data, int orderState){
		OrderFlow orderFlow = new OrderFlow();
		if(!CommonUtil.listIsEmpty(data)){
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				OrderFlow object = (OrderFlow) iterator.next();
				if(object.getOrderState() == orderState){
					orderFlow = object;
					break;
				}
			}
		}
		return orderFlow;
	}
	
	/**
	 * Draws the timeline. The rows passenger_process_dingdan to passenger_process_pingjia form a
	 * seven-row sequence, and each status makes a longer prefix of it visible: 2 and 7 show two
	 * rows, 3 shows four, 4 shows six and 5 shows all seven. Exactly one step icon and one title
	 * background are set to the selected drawable. Every branch except the empty one reads
	 * flowData, so flowData must be assigned before this call.
	 */
	private void initViewData(List<OrderFlow> data){
		if(CommonUtil.listIsEmpty(data)){   //没有数据则不显示任何布局
			passenger_process_dingdan.setVisibility(View.INVISIBLE);
			passenger_process_jiaofuhuowu.setVisibility(View.INVISIBLE);
			passenger_process_yunshu.setVisibility(View.INVISIBLE);
			passenger_process_yunshuzhong.setVisibility(View.INVISIBLE);
			passenger_process_yishanglu.setVisibility(View.INVISIBLE);
			passenger_process_yisongda.setVisibility(View.INVISIBLE);
			passenger_process_pingjia.setVisibility(View.INVISIBLE);
		}else if(orderStatus == 2){  //抢单成功
			passenger_process_dingdan.setVisibility(View.VISIBLE);
			passenger_process_jiaofuhuowu.setVisibility(View.VISIBLE);
			passenger_process_yunshu.setVisibility(View.INVISIBLE);
			passenger_process_yunshuzhong.setVisibility(View.INVISIBLE);
			passenger_process_yishanglu.setVisibility(View.INVISIBLE);
			passenger_process_yisongda.setVisibility(View.INVISIBLE);
			passenger_process_pingjia.setVisibility(View.INVISIBLE);
			//初始化轨迹图片
			image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
			image_huowujiaofu.setImageResource(R.drawable.time_btn_selected);
			image_yunshu.setImageResource(R.drawable.time_btn_unselected);
			image_jieshou.setImageResource(R.drawable.time_btn_unselected);
			image_pingjia.setImageResource(R.drawable.time_btn_unselected);
			//初始化图片相应的状态
			time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content_select);
			time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
			
			// Not-null always holds here, because the lookup returns a blank object instead of
			// null, so only the non-empty time decides whether the first line is filled.
			OrderFlow orderFlow = getOrderFlowByState(data, 2);
			if(null != orderFlow && !CommonUtil.stringIsEmpty(orderFlow.getAtThatTime())){
				String time = orderFlow.getAtThatTime();
				// The server time is tried first with milliseconds and then without them; the
				// first pattern that converts gives the Chinese date-and-minute form, and a string
				// matching neither is shown as it came.
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				// If no state-2 record has a time, this line keeps the text it had from the
				// layout.
				time_line_order_flow.setText(time+",车主"+orderFlow.getUserName()+"抢单成功");
			}
			time_line_order_receive_state.setTextColor(getResources().getColor(R.color.black));
			// The pickup window runs from getDeliverTimeStart to getDeliverTimeStart2. Both are
			// converted to date-plus-hour form with the same two patterns, and an unparsable value
			// is shown raw.
			String start_time = flowData.getOrder().getDeliverTimeStart();
			String end_time = flowData.getOrder().getDeliverTimeStart2();
			if(DateUtil.isCanConvert(start_time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
				start_time = DateUtil.getFormatDateTime(DateUtil.getDate(start_time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy-MM-dd HH时");
			}else if(DateUtil.isCanConvert(start_time, "yyyy-MM-dd'T'HH:mm:ss")){
				start_time = DateUtil.getFormatDateTime(DateUtil.getDate(start_time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH时");
			}
			
			if(DateUtil.isCanConvert(end_time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
				end_time = DateUtil.getFormatDateTime(DateUtil.getDate(end_time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy-MM-dd HH时");
			}else if(DateUtil.isCanConvert(end_time, "yyyy-MM-dd'T'HH:mm:ss")){
				end_time = DateUtil.getFormatDateTime(DateUtil.getDate(end_time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH时");
			}
			
			// The driver name comes from the state-2 lookup, even when that lookup returned a
			// blank record.
			time_line_order_reveive_flow.setText("车主"+orderFlow.getUserName()+"将于"+start_time+"~"+end_time+"上门收取货物，请备货");
			time_line_order_reveive_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
			
		}else if(orderStatus == 3){  //完成提货
			passenger_process_dingdan.setVisibility(View.VISIBLE);
			passenger_process_jiaofuhuowu.setVisibility(View.VISIBLE);
			passenger_process_yunshu.setVisibility(View.VISIBLE);
			passenger_process_yunshuzhong.setVisibility(View.VISIBLE);
			passenger_process_yishanglu.setVisibility(View.INVISIBLE);
			passenger_process_yisongda.setVisibility(View.INVISIBLE);
			passenger_process_pingjia.setVisibility(View.INVISIBLE);
			//初始化轨迹图片
			image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
			image_huowujiaofu.setImageResource(R.drawable.time_btn_unselected);
			image_yunshu.setImageResource(R.drawable.time_btn_selected);
			image_jieshou.setImageResource(R.drawable.time_btn_unselected);
			image_pingjia.setImageResource(R.drawable.time_btn_unselected);
			//初始化图片相应的状态
			time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content_select);
			time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
			
			OrderFlow orderFlow = getOrderFlowByState(data, 2);
			if(null != orderFlow && !CommonUtil.stringIsEmpty(orderFlow.getAtThatTime())){
				String time = orderFlow.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_flow.setText(time+",车主"+orderFlow.getUserName()+"抢单成功");
			}
			// The state-3 record supplies only the pickup time; when it has none, the line reads
			// "已完成" instead.
			OrderFlow orderFlow_jiehuo = getOrderFlowByState(data, 3);
			if(null != orderFlow_jiehuo && !CommonUtil.stringIsEmpty(orderFlow_jiehuo.getAtThatTime())){
				String time = orderFlow_jiehuo.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				// Time from the state-3 record, driver name from the state-2 record.
				time_line_order_reveive_flow.setText("车主"+orderFlow.getUserName()+"于"+time+"收到货物");
			}else{
				time_line_order_reveive_flow.setText("已完成");
			}
			// The latest delivery time from the order becomes the promised arrival deadline in the
			// handover line.
			String time_arrive =flowData.getOrder().getDeliverTimeEnd();
			if(DateUtil.isCanConvert(time_arrive, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
				time_arrive = DateUtil.getFormatDateTime(DateUtil.getDate(time_arrive, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
			}else if(DateUtil.isCanConvert(time_arrive, "yyyy-MM-dd'T'HH:mm:ss")){
				time_arrive = DateUtil.getFormatDateTime(DateUtil.getDate(time_arrive, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
			}
			time_line_order_aleady_receive_flow.setText("货物已交付，车主"+orderFlow.getUserName() +"将于"+time_arrive+"前送达");
			time_line_order_transfer_flow.setText("正在配送货物");
			time_line_order_transfer_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
			// Hidden here and in states 4 and 5, because onClick acts only for statuses 2 and 7.
			btn_flow_receive.setVisibility(View.INVISIBLE);
			
			time_line_order_transfer_state.setTextColor(getResources().getColor(R.color.black));
		}else if(orderStatus == 4){  //已上路
			passenger_process_dingdan.setVisibility(View.VISIBLE);
			passenger_process_jiaofuhuowu.setVisibility(View.VISIBLE);
			passenger_process_yunshu.setVisibility(View.VISIBLE);
			passenger_process_yunshuzhong.setVisibility(View.VISIBLE);
			passenger_process_yishanglu.setVisibility(View.VISIBLE);
			passenger_process_yisongda.setVisibility(View.VISIBLE);
			passenger_process_pingjia.setVisibility(View.INVISIBLE);
			//初始化轨迹图片
			image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
			image_huowujiaofu.setImageResource(R.drawable.time_btn_unselected);
			image_yunshu.setImageResource(R.drawable.time_btn_unselected);
			image_jieshou.setImageResource(R.drawable.time_btn_selected);
			image_pingjia.setImageResource(R.drawable.time_btn_unselected);
			//初始化图片相应的状态
			time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content_select);
			time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
			
			OrderFlow orderFlow = getOrderFlowByState(data, 2);
			if(null != orderFlow && !CommonUtil.stringIsEmpty(orderFlow.getAtThatTime())){
				String time = orderFlow.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_flow.setText(time+",车主"+orderFlow.getUserName()+"抢单成功");
			}
			OrderFlow orderFlow_jiehuo = getOrderFlowByState(data, 3);
			if(null != orderFlow_jiehuo && !CommonUtil.stringIsEmpty(orderFlow_jiehuo.getAtThatTime())){
				String time = orderFlow_jiehuo.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_reveive_flow.setText("车主"+orderFlow.getUserName()+"于"+time+"收到货物");
			}else{
				time_line_order_reveive_flow.setText("已完成");
			}
			// This converted deadline is not placed into any view in this branch.
			String time_arrive =flowData.getOrder().getDeliverTimeEnd();
			if(DateUtil.isCanConvert(time_arrive, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
				time_arrive = DateUtil.getFormatDateTime(DateUtil.getDate(time_arrive, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
			}else if(DateUtil.isCanConvert(time_arrive, "yyyy-MM-dd'T'HH:mm:ss")){
				time_arrive = DateUtil.getFormatDateTime(DateUtil.getDate(time_arrive, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
			}
			time_line_order_aleady_receive_flow.setText("货物已交付");
			
			// The state-4 record gives the departure time and the driver name; without a time, the
			// transfer line falls back to "已上路".
			OrderFlow orderFlow_shanglu = getOrderFlowByState(data, 4);
			if(null != orderFlow_shanglu && !CommonUtil.stringIsEmpty(orderFlow_shanglu.getAtThatTime())){
				String time = orderFlow_shanglu.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_transfer_flow.setText(orderFlow_shanglu.getUserName()+"于"+ time +"开始运送货物");
			}else{
				time_line_order_transfer_flow.setText("已上路");
			}
			
			// The name is taken from the state-4 lookup result in both cases, including when that
			// record has no time.
			time_line_complete_flow.setText("正在等待车主" + orderFlow_shanglu.getUserName() +"将货物送达目的地");
			time_line_complete_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
			btn_flow_receive.setVisibility(View.INVISIBLE);
			
			time_line_order_complete_state.setTextColor(getResources().getColor(R.color.black));
		}else if(orderStatus == 5){   //已评价 订单已完成
			passenger_process_dingdan.setVisibility(View.VISIBLE);
			passenger_process_jiaofuhuowu.setVisibility(View.VISIBLE);
			passenger_process_yunshu.setVisibility(View.VISIBLE);
			passenger_process_yunshuzhong.setVisibility(View.VISIBLE);
			passenger_process_yishanglu.setVisibility(View.VISIBLE);
			passenger_process_yisongda.setVisibility(View.VISIBLE);
			passenger_process_pingjia.setVisibility(View.VISIBLE);
			//初始化轨迹图片
			image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
			image_huowujiaofu.setImageResource(R.drawable.time_btn_unselected);
			image_yunshu.setImageResource(R.drawable.time_btn_unselected);
			image_jieshou.setImageResource(R.drawable.time_btn_unselected);
			image_pingjia.setImageResource(R.drawable.time_btn_selected);
			//初始化图片相应的状态
			time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content_select);
			
			OrderFlow orderFlow = getOrderFlowByState(data, 2);
			if(null != orderFlow && !CommonUtil.stringIsEmpty(orderFlow.getAtThatTime())){
				String time = orderFlow.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_flow.setText(time+",车主"+orderFlow.getUserName()+"抢单成功");
			}
			OrderFlow orderFlow_jiehuo = getOrderFlowByState(data, 3);
			if(null != orderFlow_jiehuo && !CommonUtil.stringIsEmpty(orderFlow_jiehuo.getAtThatTime())){
				String time = orderFlow_jiehuo.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_reveive_flow.setText("车主"+orderFlow.getUserName()+"于"+time+"收到货物");
			}else{
				time_line_order_reveive_flow.setText("已完成");
			}
			// The converted value feeds the expected-arrival line at the in-transit step below.
			String time_arrive =flowData.getOrder().getDeliverTimeEnd();  //这个时间应该是最晚送达的时间
			if(DateUtil.isCanConvert(time_arrive, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
				time_arrive = DateUtil.getFormatDateTime(DateUtil.getDate(time_arrive, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
			}else if(DateUtil.isCanConvert(time_arrive, "yyyy-MM-dd'T'HH:mm:ss")){
				time_arrive = DateUtil.getFormatDateTime(DateUtil.getDate(time_arrive, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
			}
			time_line_order_aleady_receive_flow.setText("货物已交付");
			
			OrderFlow orderFlow_shanglu = getOrderFlowByState(data, 4);
			if(null != orderFlow_shanglu && !CommonUtil.stringIsEmpty(orderFlow_shanglu.getAtThatTime())){
				String time = orderFlow_shanglu.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_transfer_flow.setText(orderFlow_shanglu.getUserName() +"于"+time +"开始运送货物");
			}else{
				time_line_order_transfer_flow.setText("已上路");
			}
			time_line_order_aleady_transfer_flow.setText("正在配送货物，预计于"+time_arrive+"送达");
			
			// The state-5 record supplies the delivery time; without one the line reads "货物已送达".
			OrderFlow orderFlow_songda = getOrderFlowByState(data, 5);
			if(null != orderFlow_songda && !CommonUtil.stringIsEmpty(orderFlow_songda.getAtThatTime())){
				String time = orderFlow_songda.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				// The receiver's name comes from the order in flowData, not from the flow record.
				time_line_complete_flow.setText("接货人：" +flowData.getOrder().getReciveUserName() + "于"+time +"收到货物");
			}else{
				time_line_complete_flow.setText("货物已送达");
			}
			
			time_line_comment_flow.setText("订单已完成");
			
			time_line_comment_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
			btn_flow_receive.setVisibility(View.INVISIBLE);
			
			time_line_order_comment_state.setTextColor(getResources().getColor(R.color.black));
		}else if(orderStatus == 7){	//交付货物
			passenger_process_dingdan.setVisibility(View.VISIBLE);
			passenger_process_jiaofuhuowu.setVisibility(View.VISIBLE);
			passenger_process_yunshu.setVisibility(View.INVISIBLE);
			passenger_process_yunshuzhong.setVisibility(View.INVISIBLE);
			passenger_process_yishanglu.setVisibility(View.INVISIBLE);
			passenger_process_yisongda.setVisibility(View.INVISIBLE);
			passenger_process_pingjia.setVisibility(View.INVISIBLE);
			//初始化轨迹图片
			image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
			image_huowujiaofu.setImageResource(R.drawable.time_btn_selected);
			image_yunshu.setImageResource(R.drawable.time_btn_unselected);
			image_jieshou.setImageResource(R.drawable.time_btn_unselected);
			image_pingjia.setImageResource(R.drawable.time_btn_unselected);
			//初始化图片相应的状态
			time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content_select);
			time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
			time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
			
			OrderFlow orderFlow = getOrderFlowByState(data, 2);
			if(null != orderFlow && !CommonUtil.stringIsEmpty(orderFlow.getAtThatTime())){
				String time = orderFlow.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_flow.setText(time+",车主"+orderFlow.getUserName()+"抢单成功");
			}
			time_line_order_receive_state.setTextColor(getResources().getColor(R.color.black));
			// The state-7 record gives the handover time, and the driver name still comes from the
			// state-2 record.
			OrderFlow orderFlow_jiehuo = getOrderFlowByState(data, 7);
			if(null != orderFlow_jiehuo && !CommonUtil.stringIsEmpty(orderFlow_jiehuo.getAtThatTime())){
				String time = orderFlow_jiehuo.getAtThatTime();
				if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss.SSS")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(time, "yyyy-MM-dd'T'HH:mm:ss")){
					time = DateUtil.getFormatDateTime(DateUtil.getDate(time, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_reveive_flow.setText("于"+time+"将货物交付给车主"+orderFlow.getUserName());
			}else{
				time_line_order_reveive_flow.setText("已完成");
			}
			time_line_order_receive_state.setTextColor(getResources().getColor(R.color.black));
			time_line_order_reveive_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
		
		}
	
	}

	/**
	 * Looks up every timeline view in the inflated layout; it runs once per onCreateView, and only
	 * the receive button gets a click listener.
	 */
	private void initView(View view) {
		passenger_process_dingdan = (LinearLayout) view.findViewById(R.id.passenger_process_dingdan);
		passenger_process_jiaofuhuowu = (LinearLayout) view.findViewById(R.id.passenger_process_jiaofuhuowu);
		passenger_process_yunshu = (LinearLayout) view.findViewById(R.id.passenger_process_yunshu);
		passenger_process_yunshuzhong = (LinearLayout) view.findViewById(R.id.passenger_process_yunshuzhong);
		passenger_process_yishanglu = (LinearLayout) view.findViewById(R.id.passenger_process_yishanglu);
		passenger_process_yisongda = (LinearLayout) view.findViewById(R.id.passenger_process_yisongda);
		passenger_process_pingjia = (LinearLayout) view.findViewById(R.id.passenger_process_pingjia);
		
		image_qiangdan = (ImageView) view.findViewById(R.id.image_qiangdan);
		image_huowujiaofu = (ImageView) view.findViewById(R.id.image_huowujiaofu);
		image_yunshu = (ImageView) view.findViewById(R.id.image_yunshu);
		image_jieshou = (ImageView) view.findViewById(R.id.image_jieshou);
		image_pingjia = (ImageView) view.findViewById(R.id.image_pingjia);
		
		time_line_order_new_state = (TextView) view.findViewById(R.id.time_line_order_new_state);
		time_line_order_receive_state = (TextView) view.findViewById(R.id.time_line_order_receive_state);
		time_line_order_aleady_receive_state = (TextView) view.findViewById(R.id.time_line_order_aleady_receive_state);
		time_line_order_transfer_state = (TextView) view.findViewById(R.id.time_line_order_transfer_state);
		time_line_order_aleady_transfer_state = (TextView) view.findViewById(R.id.time_line_order_aleady_transfer_state);
		time_line_order_complete_state = (TextView) view.findViewById(R.id.time_line_order_complete_state);
		time_line_order_comment_state = (TextView) view.findViewById(R.id.time_line_order_comment_state);
		
		time_line_order_flow = (TextView) view.findViewById(R.id.time_line_order_flow);
		time_line_order_reveive_flow = (TextView) view.findViewById(R.id.time_line_order_reveive_flow);
		time_line_order_aleady_receive_flow = (TextView) view.findViewById(R.id.time_line_order_aleady_receive_flow);
		time_line_order_transfer_flow = (TextView) view.findViewById(R.id.time_line_order_transfer_flow);
		time_line_order_aleady_transfer_flow = (TextView) view.findViewById(R.id.time_line_order_aleady_transfer_flow);
		time_line_complete_flow = (TextView) view.findViewById(R.id.time_line_complete_flow);
		time_line_comment_flow = (TextView) view.findViewById(R.id.time_line_comment_flow);
		btn_flow_receive = (Button) view.findViewById(R.id.btn_flow_receive);
		btn_flow_receive.setOnClickListener(this);
	}
	
	/**
	 * Builds a new task for each call, because an AsyncTask instance can be executed only once.
	 */
	private void initData(){
		new PostTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新接货
		case R.id.btn_flow_receive:
			// finish() is called before the status check, so the screen closes for any status, and
			// only statuses 2 and 7 open the next one.
			getActivity().finish();
			if (orderStatus == 2 || orderStatus == 7) {
				BasicNameValuePair nv = new BasicNameValuePair("orderNumber",
						orderNumber);
				appContext.setProperty(orderNumber + "_orderStatus",
						orderStatus + "");
				IntentUtil.start_activity(getActivity(),
						PassengerFaceActivity.class, nv);
			}
			break;
		}
	}

	/**
	 * Reuses the existing dialog if one is still held; otherwise it creates one with the
	 * processing message before showing it.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}

		progressDialog.show();

	}

	/**
	 * Safe to call when no dialog exists; clearing the field makes the next start create a fresh
	 * dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs the flow request off the main thread. onPreExecute and onPostExecute run on the main
	 * thread around doInBackground, and errorCode carries the outcome from the background step to
	 * the result step.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is dismissed first, so it closes on every path, including when the
			// fragment has been detached.
			stopProgressDialog();
			// A detached fragment has no activity, and the resource lookups in initViewData would
			// then fail, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			// "100" means the request returned without an AppException; every other path,
			// including an unsuccessful result, empty result data or an empty detail list, calls
			// initViewData(null), which hides all seven rows.
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						if (!CommonUtil.stringIsEmpty(result.getResultData())) {
							// The JSON result data becomes flowData, which initViewData reads for
							// the order's delivery times and receiver name.
							flowData = new Gson().fromJson(
									result.getResultData(),
									OrderFlowData.class);
							if (null != flowData) {
								if (!CommonUtil.listIsEmpty(flowData.getDetail())) {
									initViewData(flowData.getDetail());
								}else{
									initViewData(null);
								}
							}else{
								initViewData(null);
							}
						}else{
							initViewData(null);
						}
					}else{
						initViewData(null);
					}
				}else{
					initViewData(null);
				}
			} else {
				initViewData(null);
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Result doInBackground(String... params) {
			// Starts as an empty Result so that a thrown AppException still returns a non-null
			// value, which onPostExecute ignores because errorCode is then "200".
			Result response = new Result();
			try {
				// The request identifies the caller by device id and the stored "user_phone"
				// property, and names the order by the number read in initHelper.
				response = AppContext.CustomerGetOrderFlow(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderNumber);
				// Written on the background thread; AsyncTask runs onPostExecute only after this
				// method returns, so the value is set before it is read.
				errorCode = "100";
			} catch (AppException e) {
				// Marks the failure that sends onPostExecute to the empty-timeline path.
				errorCode = "200";
			}

			return response;
		}
	}
	
}
