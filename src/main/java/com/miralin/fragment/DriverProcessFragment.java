/*
 * Shows a driver's progress through one order as a vertical timeline and lets the driver move the
 * order to its next step. The host activity's intent supplies the order number, and the int
 * constructor fixes which status the screen renders. On each onStart, PostTask fetches the order's
 * flow records off the main thread, parses them with Gson into flowData and passes the detail list
 * to initViewData, which shows, highlights and fills the rows for that status. The three buttons
 * go through onClick to a face-check screen, to PostStartSendGoodsTask, or to a code dialog that
 * starts PostEnsureCompleteTask; a successful server call closes the host activity. All three
 * tasks share the errorCode field and the single progress dialog.
 */
package com.miralin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.miralin.ui.DriverFaceActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnClickListener itself so initView can register this one instance on all three
 * buttons, and onClick tells them apart by view id.
 */
public class DriverProcessFragment extends Fragment implements OnClickListener{
	
	// 显示不同的时间流程，比如新建订单，已装车
	private LinearLayout time_line_new_order,driver_process_shangmenshouhuo,
	                     driver_process_huowuyunshu,driver_process_shanglu,
	                     driver_process_yishanglu,driver_process_shouhuo,driver_process_pingjia;
	// 流程节点图标
	private ImageView image_qiangdan,image_huowujiaofu,image_yunshu,image_jieshou,image_pingjia;
	
	// 流程节点状态文本
	private TextView time_line_order_new_state,time_line_order_receive_state,time_line_order_aleady_receive_state,
	                time_line_order_transfer_state,time_line_order_aleady_transfer_state,
	                 time_line_order_complete_state,time_line_order_comment_state;
	                 
	
	// 流程节点描述文本
	private TextView time_line_order_flow,time_line_order_reveive_flow,time_line_order_aleady_receive_flow,time_line_order_transfer_flow,
	                 time_line_order_aleady_transfer_flow,time_line_complete_flow,time_line_comment_flow;
	private TextView tv_introduction;
	
	// 请求结果码，100成功，200异常
	private String errorCode = "";
	
	// 流程操作按钮
	private Button btn_flow_receive,btn_flow_transfer,btn_flow_complete;
	/**
	 * Set once by the int constructor and never changed in this class. initViewData picks its
	 * branch from it (2, 3, 4, 5 or 7) and onClick checks it before acting. Any other value,
	 * including the 0 left by the no-arg constructor, leaves the rows untouched when flows exist
	 * and makes every button do nothing.
	 */
	private int orderStatus;
	/**
	 * Taken from AppContext.getInstance() in initHelper. The background tasks use it for the
	 * device id, the stored user_phone property and the server calls, and onClick saves the order
	 * status into it.
	 */
	private AppContext appContext;
	
	// 订单流程数据
	private OrderFlowData flowData;
	
	// 输入收货验证码的对话框
	private Dialog dialog;
	
	// 订单号和介绍类型
	private String orderNumber,introductionType;
	
	// 联网时显示进度
	private CustomProgressDialog progressDialog;
	
	/**
	 * The framework re-creates fragments through a public no-argument constructor; an instance
	 * built this way keeps orderStatus at 0.
	 */
	public DriverProcessFragment(){}
	/**
	 * The status lives only in a field, not in the arguments Bundle, which is why the lint check
	 * is suppressed. A fragment rebuilt by the system from saved state goes through the no-arg
	 * constructor instead.
	 */
	@SuppressLint("ValidFragment")
	public DriverProcessFragment(int orderStatus){
		this.orderStatus = orderStatus;
	}
	
	/**
	 * Runs from onCreateView, before any task starts in onStart, because PostTask and the button
	 * handlers read appContext and orderNumber. A missing extra leaves orderNumber null, and it is
	 * passed on to the server calls as it is.
	 */
	private void initHelper(){
		appContext = AppContext.getInstance();
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Order matters: initHelper first, then inflation without attaching to the container, then
	 * initView. initView caches every row, icon, text and button in fields that initViewData and
	 * onClick later use directly.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_driver_process, container, false);
		initView(rootView);
		return rootView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * onStart follows onCreateView, so the fields set by initHelper and initView exist when the
	 * request starts. Coming back to this screen from another activity calls onStart again, which
	 * fetches and redraws once more.
	 */
	@Override
	public void onStart() {
		// 每次进入界面时刷新数据
		initData();
		super.onStart();
	}
	
	// 初始化控件
	private void initView(View rootView){
		// The first row is looked up by the driver_process_qingdan id but kept in the
		// time_line_new_order field; the six other rows use matching names.
		time_line_new_order = (LinearLayout)rootView.findViewById(R.id.driver_process_qingdan);
		driver_process_shangmenshouhuo = (LinearLayout)rootView.findViewById(R.id.driver_process_shangmenshouhuo);
		driver_process_huowuyunshu = (LinearLayout)rootView.findViewById(R.id.driver_process_huowuyunshu);
		driver_process_shanglu = (LinearLayout)rootView.findViewById(R.id.driver_process_shanglu);
		driver_process_yishanglu = (LinearLayout)rootView.findViewById(R.id.driver_process_yishanglu);
		driver_process_shouhuo = (LinearLayout)rootView.findViewById(R.id.driver_process_shouhuo);
		driver_process_pingjia = (LinearLayout)rootView.findViewById(R.id.driver_process_pingjia);
		image_qiangdan = (ImageView)rootView.findViewById(R.id.image_qiangdan);
		image_huowujiaofu = (ImageView)rootView.findViewById(R.id.image_huowujiaofu);
		image_yunshu = (ImageView)rootView.findViewById(R.id.image_yunshu);
		image_jieshou = (ImageView)rootView.findViewById(R.id.image_jieshou);
		image_pingjia = (ImageView)rootView.findViewById(R.id.image_pingjia);
		
		
		time_line_order_new_state = (TextView)rootView.findViewById(R.id.time_line_order_new_state);
		time_line_order_receive_state = (TextView)rootView.findViewById(R.id.time_line_order_receive_state);
		time_line_order_aleady_receive_state = (TextView)rootView.findViewById(R.id.time_line_order_aleady_receive_state);
		time_line_order_transfer_state = (TextView)rootView.findViewById(R.id.time_line_order_transfer_state);
		time_line_order_aleady_transfer_state = (TextView)rootView.findViewById(R.id.time_line_order_aleady_transfer_state);
		time_line_order_complete_state = (TextView)rootView.findViewById(R.id.time_line_order_complete_state);
		time_line_order_comment_state = (TextView)rootView.findViewById(R.id.time_line_order_comment_state);
		time_line_order_flow = (TextView)rootView.findViewById(R.id.time_line_order_flow);
		time_line_order_reveive_flow = (TextView)rootView.findViewById(R.id.time_line_order_reveive_flow);
		time_line_order_aleady_receive_flow = (TextView)rootView.findViewById(R.id.time_line_order_aleady_receive_flow);
		time_line_order_transfer_flow = (TextView)rootView.findViewById(R.id.time_line_order_transfer_flow);
		time_line_order_aleady_transfer_flow = (TextView)rootView.findViewById(R.id.time_line_order_aleady_transfer_flow);
		time_line_complete_flow = (TextView)rootView.findViewById(R.id.time_line_complete_flow);
		time_line_comment_flow = (TextView)rootView.findViewById(R.id.time_line_comment_flow);
		
		
		btn_flow_receive = (Button)rootView.findViewById(R.id.btn_flow_receive);
		btn_flow_transfer = (Button)rootView.findViewById(R.id.btn_flow_transfer);
		btn_flow_complete = (Button)rootView.findViewById(R.id.btn_flow_complete);
		btn_flow_complete.setOnClickListener(this);
		btn_flow_receive.setOnClickListener(this);
		btn_flow_transfer.setOnClickListener(this);
	}
	
	
	// 取对应状态的流程，找不到时返回空流程对象
	private OrderFlow getOrderFlowByState(List<OrderFlow> flows,int state){
		// Starts with a fresh OrderFlow rather than null, so callers always get an object. Whether
		// a row's text is then written depends only on that object's time string.
		OrderFlow flow = new OrderFlow();
		// CommonUtil.listIsEmpty guards the loop, so a null or empty list goes straight to
		// returning the fresh object.
		if(!CommonUtil.listIsEmpty(flows)){
			for(OrderFlow item:flows){
				// The first record whose state equals the requested one wins; the break means
				// later records with the same state are ignored.
				if(item.getOrderState() == state){
					flow = item;
					break;
				}	
			}
		}
		return flow;
	}
	
	
	// 按订单状态绑定流程数据
	private void initViewData(List<OrderFlow> flows){
		// An empty or null list hides all seven rows. INVISIBLE keeps their space in the layout,
		// so the screen keeps its height while blank. Icons, backgrounds, texts and buttons are
		// left as they were.
		if(CommonUtil.listIsEmpty(flows)){
			// 无流程数据，隐藏流程
			time_line_new_order.setVisibility(View.INVISIBLE);
			driver_process_shangmenshouhuo.setVisibility(View.INVISIBLE);
			driver_process_huowuyunshu.setVisibility(View.INVISIBLE);
			driver_process_shanglu.setVisibility(View.INVISIBLE);
			driver_process_yishanglu.setVisibility(View.INVISIBLE);
			driver_process_shouhuo.setVisibility(View.INVISIBLE);
			driver_process_pingjia.setVisibility(View.INVISIBLE);
		}else {
			// Each status branch sets all seven row visibilities, all five icons and all seven
			// state backgrounds, so every call fully decides the timeline's shape. Texts and
			// buttons are touched only where a branch needs them. Buttons are only ever hidden
			// here, never shown, so their visible state otherwise comes from the layout.
			if(orderStatus == 2){
				// 车主抢单了状态
				time_line_new_order.setVisibility(View.VISIBLE);
				driver_process_shangmenshouhuo.setVisibility(View.VISIBLE);
				driver_process_huowuyunshu.setVisibility(View.INVISIBLE);
				
				driver_process_shanglu.setVisibility(View.INVISIBLE);
				driver_process_yishanglu.setVisibility(View.INVISIBLE);
				driver_process_shouhuo.setVisibility(View.INVISIBLE);
				driver_process_pingjia.setVisibility(View.INVISIBLE);
				
				// Exactly one icon is selected per status: the second for 2 and 7, the third for
				// 3, the fourth for 4 and the fifth for 5. image_qiangdan is never selected in
				// this method.
				image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
				image_huowujiaofu.setImageResource(R.drawable.time_btn_selected);
				image_yunshu.setImageResource(R.drawable.time_btn_unselected);
				image_jieshou.setImageResource(R.drawable.time_btn_unselected);
				image_pingjia.setImageResource(R.drawable.time_btn_unselected);
				
				time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
				// The highlighted background marks the row the driver acts on next. For status 2
				// that is the receive row, whose button leads to the face-check screen.
				time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content_select);
				time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
				
				// Looks up the record with state 2. If its time string parses with the
				// yyyy-MM-dd'T'HH:mm:ss pattern, it is rewritten as a year-month-day hour-minute
				// text; otherwise it is shown exactly as received. The driver's user name follows
				// it.
				OrderFlow qiandan = getOrderFlowByState(flows, 2);
				if(qiandan != null && !CommonUtil.stringIsEmpty(qiandan.getAtThatTime())){
					String date = qiandan.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_flow.setText(date+",车主"+qiandan.getUserName()+"抢单成功");
				}
				time_line_order_receive_state.setTextColor(getResources().getColor(R.color.black));
				
				// flowData is the object PostTask has just parsed, so this branch relies on
				// PostTask setting it before calling initViewData. Both pickup bounds are
				// shortened to date and hour.
				String startTime1 = flowData.getOrder().getDeliverTimeStart();//取货开始时间1
				String startTime2 = flowData.getOrder().getDeliverTimeStart2();//取货开始时间2
				if(DateUtil.isCanConvert(startTime1, "yyyy-MM-dd'T'HH:mm:ss")){
					startTime1 = DateUtil.getFormatDateTime(DateUtil.getDate(startTime1, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH时");
				}else if(DateUtil.isCanConvert(startTime1, "yyyy-MM-dd'T'HH:mm:ss")){
					startTime1 = DateUtil.getFormatDateTime(DateUtil.getDate(startTime1, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH时");
				}
				
				if(DateUtil.isCanConvert(startTime2, "yyyy-MM-dd'T'HH:mm:ss")){
					startTime2 = DateUtil.getFormatDateTime(DateUtil.getDate(startTime2, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH时");
				}else if(DateUtil.isCanConvert(startTime2, "yyyy-MM-dd'T'HH:mm:ss")){
					startTime2 = DateUtil.getFormatDateTime(DateUtil.getDate(startTime2, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd HH时");
				}
				
				// The pickup window and the shipper's phone come from the order, not from the flow
				// list, so this text appears even when no state-2 record exists.
				time_line_order_reveive_flow.setText("请于"+startTime1+"~"+startTime2+",上门收取货物，货主电话："+flowData.getOrder().getGuestUserPhoneNumber());
				time_line_order_reveive_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
				
			}else if(orderStatus == 3){
				// 货主已交付货物，等待上路
				time_line_new_order.setVisibility(View.VISIBLE);
				driver_process_shangmenshouhuo.setVisibility(View.VISIBLE);
				driver_process_huowuyunshu.setVisibility(View.VISIBLE);
				driver_process_shanglu.setVisibility(View.VISIBLE);
				driver_process_yishanglu.setVisibility(View.INVISIBLE);
				driver_process_shouhuo.setVisibility(View.INVISIBLE);
				driver_process_pingjia.setVisibility(View.INVISIBLE);
				
				image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
				image_huowujiaofu.setImageResource(R.drawable.time_btn_unselected);
				image_yunshu.setImageResource(R.drawable.time_btn_selected);
				image_jieshou.setImageResource(R.drawable.time_btn_unselected);
				image_pingjia.setImageResource(R.drawable.time_btn_unselected);
				
				time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content_select);
				time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
				
				OrderFlow qiandan = getOrderFlowByState(flows, 2);
				if(qiandan != null && !CommonUtil.stringIsEmpty(qiandan.getAtThatTime())){
					String date = qiandan.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_flow.setText(date+",车主"+qiandan.getUserName()+"抢单成功");
				}
				
				// The record with state 3 supplies the pickup time; when it has no time, the row
				// falls back to a fixed completed text. The name in the text comes from the
				// state-2 record, not from this one.
				OrderFlow jiehuo = getOrderFlowByState(flows, 3);
				if(jiehuo != null && !CommonUtil.stringIsEmpty(jiehuo.getAtThatTime())){
					String date = jiehuo.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_reveive_flow.setText("车主"+qiandan.getUserName()+"于"+date+"收到货物");
				}else{
					time_line_order_reveive_flow.setText("已完成");
				}
				
				// The deadline is the order's DeliverTimeEnd, formatted to the minute in the same
				// way as the flow times.
				String sendTime = flowData.getOrder().getDeliverTimeEnd();
				if(DateUtil.isCanConvert(sendTime, "yyyy-MM-dd'T'HH:mm:ss")){
					sendTime = DateUtil.getFormatDateTime(DateUtil.getDate(sendTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(sendTime, "yyyy-MM-dd'T'HH:mm:ss")){
					sendTime = DateUtil.getFormatDateTime(DateUtil.getDate(sendTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_aleady_receive_flow.setText("货主已交付货物请于"+sendTime+"前送达");
				time_line_order_transfer_flow.setText("正在配送货物，如已上路请点击");
				time_line_order_transfer_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
				
				// With the receive button hidden, the transfer button remains; its click in
				// onClick starts PostStartSendGoodsTask only for status 3.
				btn_flow_receive.setVisibility(View.INVISIBLE);
				time_line_order_transfer_state.setTextColor(getResources().getColor(R.color.black));
			}else if(orderStatus == 4){
				// 车主已上路，运送货物中
				time_line_new_order.setVisibility(View.VISIBLE);
				driver_process_shangmenshouhuo.setVisibility(View.VISIBLE);
				driver_process_huowuyunshu.setVisibility(View.VISIBLE);
				driver_process_shanglu.setVisibility(View.VISIBLE);
				driver_process_yishanglu.setVisibility(View.VISIBLE);
				driver_process_shouhuo.setVisibility(View.VISIBLE);
				driver_process_pingjia.setVisibility(View.INVISIBLE);
				
				image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
				image_huowujiaofu.setImageResource(R.drawable.time_btn_unselected);
				image_yunshu.setImageResource(R.drawable.time_btn_unselected);
				image_jieshou.setImageResource(R.drawable.time_btn_selected);
				image_pingjia.setImageResource(R.drawable.time_btn_unselected);
				
				time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content_select);
				time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
				
				OrderFlow qiandan = getOrderFlowByState(flows, 2);
				if(qiandan != null && !CommonUtil.stringIsEmpty(qiandan.getAtThatTime())){
					String date = qiandan.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_flow.setText(date+",车主"+qiandan.getUserName()+"抢单成功");
				}
				
				OrderFlow jiehuo = getOrderFlowByState(flows, 3);
				if(jiehuo != null && !CommonUtil.stringIsEmpty(jiehuo.getAtThatTime())){
					String date = jiehuo.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_reveive_flow.setText("车主"+qiandan.getUserName()+"于"+date+"收到货物");
				}else{
					time_line_order_reveive_flow.setText("已收到货物");
				}
				
				// The deadline computed here feeds only the in-transit row below; the delivered
				// row gets a fixed text in this branch.
				String sendTime = flowData.getOrder().getDeliverTimeEnd();
				if(DateUtil.isCanConvert(sendTime, "yyyy-MM-dd'T'HH:mm:ss")){
					sendTime = DateUtil.getFormatDateTime(DateUtil.getDate(sendTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(sendTime, "yyyy-MM-dd'T'HH:mm:ss")){
					sendTime = DateUtil.getFormatDateTime(DateUtil.getDate(sendTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_aleady_receive_flow.setText("货物已交付");
				
				// The state-4 record gives the departure time; without it, the transfer row reads
				// a fixed on-the-road text.
				OrderFlow shanglu = getOrderFlowByState(flows, 4);
				if(shanglu != null && !CommonUtil.stringIsEmpty(shanglu.getAtThatTime())){
					String date = shanglu.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_transfer_flow.setText(date+"开始运送货物");
				}else{
					time_line_order_transfer_flow.setText("已上路");
				}
				time_line_order_aleady_transfer_flow.setText("正在配送货物，预计于"+sendTime+"送达");
				
				time_line_complete_flow.setText("货物已送达");
				time_line_complete_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
				
				// Hiding two buttons leaves only the complete button, which onClick turns into the
				// receipt-code dialog when the status is 4.
				btn_flow_receive.setVisibility(View.INVISIBLE);
				btn_flow_transfer.setVisibility(View.INVISIBLE);
				time_line_order_complete_state.setTextColor(getResources().getColor(R.color.black));
			}else if(orderStatus == 5){
				// 订单已完成，显示全部流程
				time_line_new_order.setVisibility(View.VISIBLE);
				driver_process_shangmenshouhuo.setVisibility(View.VISIBLE);
				driver_process_huowuyunshu.setVisibility(View.VISIBLE);
				driver_process_shanglu.setVisibility(View.VISIBLE);
				driver_process_yishanglu.setVisibility(View.VISIBLE);
				driver_process_shouhuo.setVisibility(View.VISIBLE);
				driver_process_pingjia.setVisibility(View.VISIBLE);
				
				image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
				image_huowujiaofu.setImageResource(R.drawable.time_btn_unselected);
				image_yunshu.setImageResource(R.drawable.time_btn_unselected);
				image_jieshou.setImageResource(R.drawable.time_btn_unselected);
				image_pingjia.setImageResource(R.drawable.time_btn_selected);
				
				time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content_select);
				
				OrderFlow qiandan = getOrderFlowByState(flows, 2);
				if(qiandan != null && !CommonUtil.stringIsEmpty(qiandan.getAtThatTime())){
					String date = qiandan.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_flow.setText(date+",车主"+qiandan.getUserName()+"抢单成功");
				}
				
				OrderFlow jiehuo = getOrderFlowByState(flows, 3);
				if(jiehuo != null && !CommonUtil.stringIsEmpty(jiehuo.getAtThatTime())){
					String date = jiehuo.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_reveive_flow.setText("车主"+qiandan.getUserName()+"于"+date+"收到货物");
				}else{
					time_line_order_reveive_flow.setText("已收到货物");
				}
				
				String sendTime = flowData.getOrder().getDeliverTimeEnd();//送达时间
				if(DateUtil.isCanConvert(sendTime, "yyyy-MM-dd'T'HH:mm:ss")){
					sendTime = DateUtil.getFormatDateTime(DateUtil.getDate(sendTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}else if(DateUtil.isCanConvert(sendTime, "yyyy-MM-dd'T'HH:mm:ss")){
					sendTime = DateUtil.getFormatDateTime(DateUtil.getDate(sendTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
				}
				
				time_line_order_aleady_receive_flow.setText("货物已交付");
				time_line_order_aleady_receive_flow.setText("货物已交付");
				
				OrderFlow shanglu = getOrderFlowByState(flows, 4);
				if(shanglu != null && !CommonUtil.stringIsEmpty(shanglu.getAtThatTime())){
					String date = shanglu.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_transfer_flow.setText(date+"开始运送货物");
				}else{
					time_line_order_transfer_flow.setText("已上路");
				}
				time_line_order_aleady_transfer_flow.setText("正在配送货物，预计于"+sendTime+"送达");
				
				// Only this branch fills the delivered row from a state-5 record, combined with
				// the receiver name stored on the order.
				OrderFlow songda = getOrderFlowByState(flows, 5);
				if(songda != null && !CommonUtil.stringIsEmpty(songda.getAtThatTime())){
					String date = songda.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_complete_flow.setText("接货人："+flowData.getOrder().getReciveUserName()+"于"+date+"收到货物");
				}else{
					time_line_complete_flow.setText("货物已送达");
				}
				
				// 订单已完成
				time_line_comment_flow.setText("订单已完成");
				time_line_comment_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
				
				// All three buttons are hidden, matching onClick, which has no action for status
				// 5.
				btn_flow_receive.setVisibility(View.INVISIBLE);
				btn_flow_transfer.setVisibility(View.INVISIBLE);
				btn_flow_complete.setVisibility(View.INVISIBLE);
				time_line_order_comment_state.setTextColor(getResources().getColor(R.color.black));
			}else if(orderStatus == 7){
				time_line_new_order.setVisibility(View.VISIBLE);
				driver_process_shangmenshouhuo.setVisibility(View.VISIBLE);
				driver_process_huowuyunshu.setVisibility(View.INVISIBLE);
				driver_process_shanglu.setVisibility(View.INVISIBLE);
				driver_process_yishanglu.setVisibility(View.INVISIBLE);
				driver_process_shouhuo.setVisibility(View.INVISIBLE);
				driver_process_pingjia.setVisibility(View.INVISIBLE);
				
				image_qiangdan.setImageResource(R.drawable.time_btn_unselected);
				image_huowujiaofu.setImageResource(R.drawable.time_btn_selected);
				image_yunshu.setImageResource(R.drawable.time_btn_unselected);
				image_jieshou.setImageResource(R.drawable.time_btn_unselected);
				image_pingjia.setImageResource(R.drawable.time_btn_unselected);
				
				time_line_order_new_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_receive_state.setBackgroundResource(R.drawable.time_line_content_select);
				time_line_order_aleady_receive_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_aleady_transfer_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_complete_state.setBackgroundResource(R.drawable.time_line_content);
				time_line_order_comment_state.setBackgroundResource(R.drawable.time_line_content);
				
				OrderFlow qiandan = getOrderFlowByState(flows, 2);
				if(qiandan != null && !CommonUtil.stringIsEmpty(qiandan.getAtThatTime())){
					String date = qiandan.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					time_line_order_flow.setText(date+",车主"+qiandan.getUserName()+"抢单成功");
				}
				time_line_order_receive_state.setTextColor(getResources().getColor(R.color.black));
				
				OrderFlow jiehuo = getOrderFlowByState(flows, 7);
				if(jiehuo != null && !CommonUtil.stringIsEmpty(jiehuo.getAtThatTime())){
					String date = jiehuo.getAtThatTime();
					if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}else if(DateUtil.isCanConvert(date, "yyyy-MM-dd'T'HH:mm:ss")){
						date = DateUtil.getFormatDateTime(DateUtil.getDate(date, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy年MM月dd日 HH时mm分");
					}
					// The driver name here again comes from the state-2 record.
					time_line_order_reveive_flow.setText("货主于"+date+"将货物交付给车主"+qiandan.getUserName());
				}else{
					time_line_order_reveive_flow.setText("已完成");
				}
				time_line_order_receive_state.setTextColor(getResources().getColor(R.color.black));
				time_line_order_reveive_flow.setTextColor(getResources().getColor(R.color.new_basic_style_color));
				
			}
		}
		
	}
	
	
	// 请求订单流程并显示在界面
	private void initData(){
		// A new task object is needed each time because an AsyncTask instance can be executed only
		// once.
		new PostTask().execute();
	}
	
	
	
	
	
	/** 取得当前订单的流程单*/
	public class PostTask extends AsyncTask<String, Integer, Result>{
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so the dialog is showing before any
			// network work begins.
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			// A blank Result is returned if AppException is thrown. errorCode, not this object,
			// then tells onPostExecute that the call failed.
			Result result = new Result();
			try {
				// Runs off the main thread and sends the device id, the stored user phone and the
				// order number. errorCode becomes 100 only when the call returns normally, and 200
				// when AppException is thrown.
				result = AppContext.GetOrderFlow(appContext, CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"), orderNumber);
				errorCode = "100";
			} catch (AppException e) {
				errorCode ="200";
			}
			return result;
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
			// The dialog is dismissed before the attachment check, so it closes even when the
			// fragment has left its activity; in that case no views are touched.
			stopProgressDialog();
			if (getActivity() == null) {
				return;
			}
			// errorCode is shared with the other two tasks, so its value here is whatever the most
			// recent background step wrote.
			if(errorCode.equals("100")){
				if(result != null){
					if(result.isSuccess()){
						if(!CommonUtil.stringIsEmpty(result.getResultData())){
							Gson gson = new Gson();
							// Gson maps the JSON text in resultData onto OrderFlowData. The detail
							// list becomes the flows argument, and the order part supplies the
							// times, phone and receiver name that initViewData reads.
							flowData = gson.fromJson(result.getResultData(),OrderFlowData.class);
							
							// Parsed data with an empty detail list, a null parse, empty result
							// data, a failed result or an AppException all go through
							// initViewData(null) and hide the rows.
							if(flowData != null){
								if(!CommonUtil.listIsEmpty(flowData.getDetail())){
									initViewData(flowData.getDetail());
								}else{
									initViewData(null);
								}
							}else {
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
		}
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_flow_receive:
			// 接货
			if((orderStatus == 2) || (orderStatus == 7)){
				// finish() only marks the host for closing, so getActivity() still returns it for
				// the start_activity call that follows.
				getActivity().finish();
				BasicNameValuePair basicNameValuePair = new BasicNameValuePair("orderNumber", orderNumber);
				// The key is built from the order number. For order number A12 with status 7, the
				// property A12_orderStatus holds the text 7, which ties the saved status to this
				// one order.
				appContext.setProperty(orderNumber+"_"+"orderStatus", orderStatus+"");//保存当前订单状态
				IntentUtil.start_activity(getActivity(), DriverFaceActivity.class, basicNameValuePair);
			}
			break;
		case R.id.btn_flow_transfer:
			if(orderStatus == 3){
				// 开始送货
				new PostStartSendGoodsTask(orderNumber).execute();
			}
			break;
		case R.id.btn_flow_complete:
			if(orderStatus == 4){
				// 填写确认收货码
				dialog = new Dialog(getActivity(),R.style.custom_dialog);
				dialog.setContentView(R.layout.customer_dialog_input_layout);
				
				TextView title = (TextView) dialog.findViewById(R.id.title);
				final TextView message = (TextView) dialog.findViewById(R.id.message_input);
				TextView positiveButton = (TextView) dialog.findViewById(R.id.positiveButton);
				TextView negativeButton = (TextView) dialog.findViewById(R.id.negativeButton);

				title.setText("输入收货验证码");
				positiveButton.setText("确认");
				positiveButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Blank or whitespace-only input keeps the dialog open and shows a toast.
						// Valid input closes the dialog first, then starts PostEnsureCompleteTask
						// with the trimmed code as pk.
						if(CommonUtil.stringIsEmpty(message.getText().toString().trim())){
							ToastUtil.showLong(getActivity(), "请输入收货验证码");
						}else{
							if(dialog != null){
								dialog.dismiss();
							}
							
							new PostEnsureCompleteTask(orderNumber, message.getText().toString().trim()).execute();
						}
					}
				});

				negativeButton.setText("取消");
				// Cancel only closes the dialog; no request is sent.
				negativeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
			break;
		default:
			break;
		}
	}
	

	/** 开始送货*/
	public class PostStartSendGoodsTask extends AsyncTask<String, Integer, Result>{
		private String orderNumber;
		public PostStartSendGoodsTask(String orderNumber){
			this.orderNumber = orderNumber;
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = new Result();
			try {
				// Same call pattern as PostTask with a different server action: errorCode is 100
				// on a normal return and 200 on AppException.
				result = AppContext.StartSendGoods(appContext, CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"), orderNumber);
				errorCode = "100";
			} catch (AppException e) {
				errorCode ="200";
			}
			return result;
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
			stopProgressDialog();
			if(errorCode.equals("100")){
				if((result != null) && (result.isSuccess())){
					// Only a successful result closes the host activity. Otherwise the user stays
					// on this screen, and a network error shows a message.
					if(getActivity() != null){
						getActivity().finish();
					}
				}
			}else if(getActivity() != null){
				ToastUtil.showLong(getActivity(), "送货上路失败");
			}
		}
	}
	
	
	/** 确认收货*/
	public class PostEnsureCompleteTask extends AsyncTask<String, Integer, Result>{
		private String orderNumber,pk;
		public PostEnsureCompleteTask(String orderNumber,String pk){
			this.orderNumber = orderNumber;
			this.pk=pk;
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = new Result();
			try {
				result = AppContext.EnsureComplete(appContext, CommonUtil.getDeviceId(appContext),appContext.getProperty("user_phone"), orderNumber,pk);
				errorCode = "100";
			} catch (AppException e) {
				errorCode ="200";
			}
			return result;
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
			stopProgressDialog();
			if(errorCode.equals("100")){
				if((result != null) && (result.isSuccess())){
					if(getActivity() != null){
						getActivity().finish();
					}
				}else if(getActivity() != null){
					// A server-side rejection shows the server's own error message when a Result
					// is present. The null case here and the exception case below both show a
					// fixed failure text.
					ToastUtil.showLong(getActivity(), result != null ? result.getErrorMessage() : "验证收货失败");
				}
			}else if(getActivity() != null){
				ToastUtil.showLong(getActivity(), "验证收货失败");
			}
		}
	}

	/**
	 * Creates the dialog lazily for the current activity and reuses it while the reference exists.
	 * Because stopProgressDialog clears the reference, the next task builds a fresh one.
	 * Overlapping tasks share one dialog, and the first to finish closes it.
	 */
	private void startProgressDialog(){
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}
	
	/**
	 * Dismisses the dialog and clears the reference; calling it when no dialog exists does
	 * nothing.
	 */
	@SuppressLint("NewApi")
	private void stopProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
