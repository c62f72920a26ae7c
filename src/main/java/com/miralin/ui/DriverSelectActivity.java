/*
 * Shows one customer order and the list of users returned for it, so the customer can pick a
 * driver. onCreate reads the order number and driver phone from the intent, binds the views, then,
 * if online, starts two background requests. PostTask fetches the user list and fills the ListView
 * through DriverSelectAdapter. PostOrderTask fetches the order details into the order field and
 * renders them with initOrder. Both tasks share one progress dialog, and PostOrderTask writes the
 * activity-level errorCode; taps on the map row and driver header depend on what those tasks and
 * orderStatus hold.
 */
package com.miralin.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.DriverSelectAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.CustomerOrder;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.bean.User;
import com.miralin.config.Constants;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 选择车主界面
 * @description  DriverSelectActivity
 */
public class DriverSelectActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Built anew on each successful user-list response; it holds routeList, the ListView and the
	 * order number.
	 */
	private DriverSelectAdapter driverSelectAdapter;
	private List<User> routeList;
	private ListView driver_publish_list;
	private CustomProgressDialog progressDialog;

	/**
	 * 顶部图标
	 */
	private ImageView btn_left;
	/**
	 * 控制标题
	 */
	private TextView tv_title;

	private LinearLayout tt_base_left_back;

	private TextView pssenger_dliver_from;
	private TextView pssenger_dliver_to;
	private TextView pssenger_dliver_goods_name;
	private TextView pssenger_dliver_goods_weight;
	private TextView pssenger_dliver_price;
	private TextView pssenger_dliver_receive_time;
	private TextView pssenger_dliver_time;
	private TextView pssenger_dliver_people;
	private TextView pssenger_dliver_phone;
	private TextView pssenger_order_num;
	private ImageView iv_good_img;
	/** 地图按钮 */
	private LinearLayout pssenger_dliver_map;

	/** 图片加载缓存工具实例 */
	private static BitmapUtils bitmapUtils;
	/**
	 * 全局变量部分
	 */
	private AppContext appContext;
	/**
	 * Set by PostTask when its request throws, and read in its onPostExecute to show the error
	 * toast.
	 */
	private AppException appException;
	/**
	 * 接收errorCode
	 */
	private String errorCode = "";

	/**
	 * Null until PostOrderTask parses a response; the map click ignores taps while it is null.
	 */
	private Order order;
	/**
	 * Row holding the goods photo; hidden when the order has no image path.
	 */
	private LinearLayout publish_driver_carsort2;

	/**
	 * 用户选择状态 0是未选择，1是未选定
	 */
	private int orderStatus;
	/**
	 * Taken from the intent; sent with both requests and handed to DriverSelectAdapter.
	 */
	private String orderNumber = "";
	private TextView tv_driver_user_name;
	private ImageView iv_driver_user_icon;
	private LinearLayout driver_user_icon;
	/**
	 * Taken from the intent and passed on as userPhone when the driver profile is opened.
	 */
	private String driverPhone = "";



	/**
	 * 初始化bitmap工具
	 * 
	 * @param context
	 * @return void
	 */
	private void initBitmapUtil(Context context) {
		// 初始化bitmap工具
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		// Placeholder shown while loading; the next call sets the image used when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);// 默认背景图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		// RGB_565 uses two bytes per pixel instead of four and drops alpha, halving the memory of
		// decoded images.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded images at the screen size scaled down by three.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));// 默认显示大小
	}



	/** 帮助方法 -- 获取intent和从上下文获取全局信息的工具实例 */
	private void initHelper() {
		// getStringExtra returns null when an extra is absent, so these fields can end up null
		// instead of keeping their empty defaults.
		orderNumber = getIntent().getStringExtra("orderNumber");
		orderNumber = getIntent().getStringExtra("orderNumber");
		driverPhone = getIntent().getStringExtra("driverPhone");
		// 获得全局变量
		appContext = AppContext.getInstance();
		// 初始化Bitmaputils
		initBitmapUtil(appContext);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_driver_select);
		// initHelper runs first so bitmapUtils exists before initOrder displays any image.
		initHelper();
		initView(savedInstanceState);
		// 添加到Activity列
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
		// Runs last because the tasks write into views bound by initView; when offline no request
		// is made and the toast above is the only feedback.
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is routed to defaultFinish and reported as handled so the system does not also
		// process it; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The page name matches the one given to onPageStart in onResume so the analytics SDK can
		// pair the two calls.
		MobclickAgent.onPageEnd("车主选择页");
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("车主选择页");
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

	}

	/** 初始化数据 */
	private void initData() {
		if (appContext.isNetworkConnected()) {
			// Both tasks share the progress dialog; whichever finishes first dismisses it.
			new PostTask().execute();
			new PostOrderTask(orderNumber).execute();
		}
	}

	
	/** 初始化视图 */
	private void initView(Bundle savedInstanceState) {

		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("选择车主");

		// The arrow and its surrounding container both get this listener, and both close the
		// screen in onClick.
		btn_left.setOnClickListener(this);
		driver_publish_list = (ListView) findViewById(R.id.driver_select_list);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);

		pssenger_dliver_from = (TextView) findViewById(R.id.pssenger_dliver_from);
		pssenger_dliver_to = (TextView) findViewById(R.id.pssenger_dliver_to);
		pssenger_dliver_goods_name = (TextView) findViewById(R.id.pssenger_dliver_goods_name);
		pssenger_dliver_goods_weight = (TextView) findViewById(R.id.pssenger_dliver_goods_weight);
		pssenger_dliver_price = (TextView) findViewById(R.id.pssenger_dliver_price);
		pssenger_dliver_receive_time = (TextView) findViewById(R.id.pssenger_dliver_receive_time);
		pssenger_dliver_time = (TextView) findViewById(R.id.pssenger_dliver_time);
		pssenger_dliver_people = (TextView) findViewById(R.id.pssenger_dliver_people);
		pssenger_dliver_phone = (TextView) findViewById(R.id.pssenger_dliver_phone);
		// 地图
		pssenger_dliver_map = (LinearLayout) findViewById(R.id.pssenger_dliver_map);
		pssenger_dliver_map.setOnClickListener(this);

		// 车主
		driver_user_icon = (LinearLayout)findViewById(R.id.driver_user_icon);
		driver_user_icon.setOnClickListener(this);
		// 车主头像
		iv_driver_user_icon = (ImageView) findViewById(R.id.iv_driver_user_icon);
		// 姓名
		tv_driver_user_name = (TextView) findViewById(R.id.tv_driver_user_name);
		// 收货验证码
		pssenger_order_num = (TextView) findViewById(R.id.pssenger_order_num);
		// 货物图片
		iv_good_img = (ImageView) findViewById(R.id.iv_good_img);
		publish_driver_carsort2 = (LinearLayout) findViewById(R.id.publish_driver_carsort2);
	}
	
	
	
	/**
	 * The annotations suppress the lint warning about newer API calls; the method only fills views
	 * from the parsed order.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initOrder(Order order) {
		
		// 收货验证码
		pssenger_order_num.setText("收货验证码：" + order.getApKey());
		// 起始点
		pssenger_dliver_from.setText("起始点：" + order.getStartName());
		// 目的地
		pssenger_dliver_to.setText("目的地：" + order.getEndName());
		// 品名
		pssenger_dliver_goods_name.setText("货物：" + order.getLading());
		// 联系方式
		pssenger_dliver_goods_weight.setText("联系方式："
				+ (CommonUtil.stringIsEmpty(order.getGuestUserPhoneNumber()) ? "未知" : order.getGuestUserPhoneNumber()));
		// 价格
		pssenger_dliver_price.setText(Html.fromHtml("价格："
				+ "<font color=\"red\">" + order.getPrice() + "</font>" + "元"));
		// 发货日期
		String start1 = order.getOrderSendtime();
		// A send time in the yyyy-MM-dd'T'HH:mm:ss form is cut to its date alone; a string that
		// does not parse is shown unchanged, and an empty one as 未知.
		if (DateUtil.isCanConvert(start1, "yyyy-MM-dd'T'HH:mm:ss")) {
			start1 = DateUtil.getFormatDateTime(
					DateUtil.getDate(start1, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd");
		} else if (DateUtil.isCanConvert(start1, "yyyy-MM-dd'T'HH:mm:ss")) {
			start1 = DateUtil.getFormatDateTime(
					DateUtil.getDate(start1, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd");
		} 
		// 发货时间
		pssenger_dliver_receive_time.setText("发货时间："
				+ (CommonUtil.stringIsEmpty(start1) ? "未知" : start1));
		// 备注
		pssenger_dliver_time.setText("备注："
				+ (CommonUtil.stringIsEmpty(order.getOrderRemark()) ? "无" : order.getOrderRemark()));
		// With an image path, the photo loads from the service host, a slash and the relative
		// path; without one, the photo row is hidden and the label says nothing was uploaded.
		if(!CommonUtil.stringIsEmpty(order.getOrderImagePath())){
			// 设置图片
			bitmapUtils.display(iv_good_img, Constants.ServiceUrl.HOST + "/"
					+ order.getOrderImagePath());
			// 显示货物照片
			pssenger_dliver_phone.setText("货物照片");
		} else {
			// 隐藏图片
			publish_driver_carsort2.setVisibility(View.GONE);
			// 不显示货物照片
			pssenger_dliver_phone.setText("货物照片（未上传）");
		}

		// 未选择和未选定为一种状态
		if (orderStatus == 0 || orderStatus == 1) {
			// Statuses 0 and 1 share one placeholder avatar and name; other values leave the
			// header as laid out.
			iv_driver_user_icon.setBackgroundResource(R.drawable.user_male_icon);
			tv_driver_user_name.setText("车主：暂未选定");
		} 

	}
	

	/**
	 * 控件点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Holds the target activity class for whichever branch starts a new screen.
		Class<?> c;
		switch (v.getId()) {
		// Both back controls close this screen through AppContext rather than defaultFinish.
		case R.id.tt_base_left_back_arrow:
			appContext.finishActivityByName(this);
			break;
		case R.id.tt_base_left_back:
			appContext.finishActivityByName(this);
			break;
		case R.id.pssenger_dliver_map:
			// Taps before PostOrderTask has delivered an order are ignored, since the route needs
			// its place names.
			if (order == null) {
				break;
			}
			c = PublishRouteMapActivity.class;
			// Passes the start and end names and their cities as extras to the route map screen.
			IntentUtil.start_activity(this, c, 
					// 起始点
					new BasicNameValuePair("fromAddress", order.getStartName()), 
					// 目的地
					new BasicNameValuePair("toAddress", order.getEndName()), 
					// 开始所在城市
					new BasicNameValuePair("fromCity", order.getStartCityName()), 
					// 终点所在城市
					new BasicNameValuePair("toCity", order.getEndCityName())
					);
			break;
		case R.id.driver_user_icon:
			// Statuses 0 and 1 both mean no driver is chosen and only show a toast; any other
			// value opens the driver profile for driverPhone.
			if(orderStatus == 0){
				ToastUtil.showLong(this, "还未选择车主");
			} else if (orderStatus == 1){
				ToastUtil.showLong(this, "还未选择车主");
			} else {
				c = DriverUserCenterInforViewActivity.class;
				IntentUtil.start_activity(this, c, new BasicNameValuePair("userPhone", driverPhone));
			}
			break;
		default:
			break;
		}
	}

	/** 开始显示动画 */
	private void startProgressDialog() {
		// The dialog is created lazily; a second start while it exists shows the same instance
		// again.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载，请稍后...");
		}
		progressDialog.show();
	}

	/** 停止显示动画 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			// Nulling after dismiss makes a later stop a no-op and makes the next start build a
			// new dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * @description 初始化车主列表
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {
		/** This task's own result code, so the order task cannot overwrite it. */
		private String errorCode = "";

		public PostTask() {
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			// Starts as an empty Result so onPostExecute still receives an object when the request
			// throws.
			Result response = new Result();
			try {
				response = AppContext.customerGetOrderDriverInfoByNumber(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"),
						orderNumber);
				// 100 marks a completed call and 200 a thrown AppException; onPostExecute branches
				// on these two values.
				errorCode = "100";
			} catch (AppException e) {
				// Stored in the activity field so onPostExecute can show its toast on the UI
				// thread.
				appException = e;
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// Dismisses the shared dialog even if PostOrderTask is still running.
			stopProgressDialog();
			String gatherString;
			if (errorCode.equals("100")) {
				// 正常
				if (result != null && result.isSuccess()) {
					gatherString = result.getResultData();
					if (!CommonUtil.stringIsEmpty(gatherString)) {
						try {
							// Any exception while parsing or reading the parsed object below lands
							// in the catch and shows a parse-error toast.
							CustomerOrder order = new Gson().fromJson(gatherString,
									CustomerOrder.class);
							List<User> lineList = new ArrayList<User>();
							lineList = order.getUserList();
							// A non-empty list gets a new adapter; an empty or null list clears
							// the ListView and shows a toast chosen by the order state.
							if (!CommonUtil.listIsEmpty(lineList)) {
								routeList = new ArrayList<User>();
								routeList = lineList;
								driverSelectAdapter = new DriverSelectAdapter(DriverSelectActivity.this, 
										routeList, 
										driver_publish_list, 
										orderNumber);
								driver_publish_list.setAdapter(driverSelectAdapter);
							} else {
								driver_publish_list.setAdapter(null);
								// State 2 means a driver is already chosen, so no users are
								// listed.
								if (order.getOrderInfo().getOrderState() == 2) {
									ToastUtil.showLong(
											DriverSelectActivity.this, "您已经选定了车主");
								} else if (order.getOrderInfo().getOrderState() == 2) {
									ToastUtil.showLong(
											DriverSelectActivity.this, "订单已完成");
								} else {
									ToastUtil.showLong(
											DriverSelectActivity.this, "未获取到抢单用户数据");
								}
							}
						} catch (Exception e) {
							ToastUtil.showLong(DriverSelectActivity.this,
									"数据解析异常");
						}
					} else {
						// A success with empty data is treated the same as an empty user list.
						driver_publish_list.setAdapter(null);
						ToastUtil.showLong(DriverSelectActivity.this,
								"未获取到抢单用户数据");
					}
				} else {
					// 非正常状态情况
					driver_publish_list.setAdapter(null);
					ToastUtil.showLong(DriverSelectActivity.this,
							"系统异常：" + result.getErrorMessage());
				}
			} else {
				// Toast错误信息
				driver_publish_list.setAdapter(null);
				// The exception saved in doInBackground produces the error toast.
				appException.makeToast(DriverSelectActivity.this);
			}
		}
	}
	
	
	/**
	 * @description 获取订单信息
	 */
	public class PostOrderTask extends AsyncTask<String, Integer, Result> {
		/**
		 * Copied from the constructor; shadows the activity field inside this task.
		 */
		private String orderNumber = "";

		public PostOrderTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			// Empty default returned when the call throws; onPostExecute then skips it because
			// errorCode is not 100.
			Result response = new Result();
			try {
				response = AppContext.customerGetOrder(
						appContext, 
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"),
						orderNumber);
				// This task has no errorCode field, so it writes the activity-level one;
				// PostTask's own field shadows that one only inside PostTask.
				errorCode = "100";
			} catch (AppException e) {
				// The exception is dropped, so on failure the order section stays unfilled.
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			// All four checks must pass; otherwise order keeps its previous value and no view
			// changes.
			if (errorCode.equals("100") && result != null && result.isSuccess()
					&& !CommonUtil.stringIsEmpty(result.getResultData())) {
				// Kept in the field so the map click can read the place names.
				order = new Gson().fromJson(result.getResultData(), Order.class);
				if (order != null) {
					// 初始化订单
					initOrder(order);
				}
			}
		}
	}

}
