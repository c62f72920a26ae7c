/*
 * Shows a shipper's order detail screen by fetching one order from the server and filling labels
 * and images with it. onCreateView runs three steps in order. First it reads the order number and
 * driver info from the host activity's intent. Then it binds the views. Last, if the network is
 * up, it starts PostTask. PostTask shows a progress dialog and fetches the order off the main
 * thread. It then parses the JSON into an Order and passes it to initOrder. Taps on the driver
 * panel, goods photo and map row open other activities using the stored order and driver fields.
 */
package com.miralin.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.ui.PublishRouteMapActivity;
import com.miralin.ui.DriverUserCenterInforViewActivity;
import com.miralin.ui.SpaceImageDetailActivity;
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

import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself as the click listener for the driver panel, the goods image and the map row,
 * and dispatches on view id in onClick.
 */
public class PassengerOrderDetailFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
	 * fetch builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null; // 等待进度圈
	private AppContext appContext;// 全局Context
	/**
	 * Written by PostTask.doInBackground on a background thread and read in onPostExecute on the
	 * main thread; onPostExecute parses the result only when this is "100".
	 */
	private String errorCode = "";
	private Dialog dialog;

	/**
	 * Static, so every instance shares one loader, and each onCreateView reconfigures it.
	 */
	private static BitmapUtils bitmapUtils;

	/**
	 * 控件声明区
	 */
	// View
	private TextView pssenger_dliver_from, pssenger_dliver_to,
			pssenger_dliver_goods_name, pssenger_dliver_goods_weight,
			pssenger_dliver_price, pssenger_dliver_receive_time,
			pssenger_dliver_time, pssenger_dliver_people, pssenger_dliver_phone,
			tv_driver_user_name, pssenger_order_num;
	private LinearLayout pssenger_dliver_map, publish_driver_carsort2,
			driver_user_icon;
	private Button passenger_cancel, passenger_dliver_publish;
	private ImageView iv_driver_user_icon, // 司机头像
			iv_good_img;

	/**
	 * 变量声明区
	 */
	private String orderNumber = "";
	/**
	 * These three come from the activity intent and are used only when orderStatus is neither 0
	 * nor 1.
	 */
	private String driverPhone = "";
	private String driverID = "";
	private String driverName = "";
	/**
	 * Stays null until PostTask parses a response, so the map click must check it.
	 */
	private Order order;
	/**
	 * Full URL of the goods photo; it stays empty when the order has no image, and then the image
	 * tap does nothing.
	 */
	private String orderImagePath = "";
	/**
	 * Defaults to 0 with the no-arg constructor, which shows the "driver not chosen" placeholder.
	 */
	private int orderStatus;

	public PassengerOrderDetailFragment() {
	}

	public PassengerOrderDetailFragment(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Placeholders are information_img_failed while loading and user_male_icon on failure; RGB_565
	 * and a third of the screen size limit bitmap memory.
	 */
	private void initBitmapUtil(Context context) {
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_male_icon);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
	}

	/**
	 * 设置Helper
	 */
	private void initHelper() {
		// Must run before initData, because PostTask is built from orderNumber and initData needs
		// appContext.
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
		driverPhone = getActivity().getIntent().getStringExtra("driverPhone");
		driverID = getActivity().getIntent().getStringExtra("driverID");
		driverName = getActivity().getIntent().getStringExtra("driverName");
		appContext = AppContext.getInstance();
		initBitmapUtil(appContext);
	}

	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name, so analytics time each
		// visible stretch.
		MobclickAgent.onPageEnd("货主订单详情页"); // 统计页面结束
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主订单详情页"); // 统计页面
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * 初始化Helper
		 */
		initHelper();

		// Views must be bound before initData starts the fetch, because onPostExecute writes into
		// them.
		View rootView = inflater.inflate(
				R.layout.fragment_passenger_order_detail, container, false);

		/**
		 * 初始化控件
		 */
		initView(rootView);

		/**
		 * 初始化数据
		 */
		initData();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 初始化View
	 * 
	 */
	private void initView(View rootView) {
		// Only the map row, the driver panel and the goods image get click listeners; the other
		// views only display.
		pssenger_dliver_from = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_from);
		pssenger_dliver_to = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_to);
		pssenger_dliver_goods_name = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_goods_name);
		pssenger_dliver_goods_weight = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_goods_weight);
		pssenger_dliver_price = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_price);
		pssenger_dliver_receive_time = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_receive_time);
		pssenger_dliver_time = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_time);
		pssenger_dliver_people = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_people);
		pssenger_dliver_phone = (TextView) rootView
				.findViewById(R.id.pssenger_dliver_phone);
		pssenger_dliver_map = (LinearLayout) rootView
				.findViewById(R.id.pssenger_dliver_map);
		pssenger_dliver_map.setOnClickListener(this);
		driver_user_icon = (LinearLayout) rootView
				.findViewById(R.id.driver_user_icon);
		driver_user_icon.setOnClickListener(this);
		iv_driver_user_icon = (ImageView) rootView
				.findViewById(R.id.iv_driver_user_icon);
		tv_driver_user_name = (TextView) rootView
				.findViewById(R.id.tv_driver_user_name);
		pssenger_order_num = (TextView) rootView
				.findViewById(R.id.pssenger_order_num);
		iv_good_img = (ImageView) rootView.findViewById(R.id.iv_good_img);
		iv_good_img.setOnClickListener(this);
		publish_driver_carsort2 = (LinearLayout) rootView
				.findViewById(R.id.publish_driver_carsort2);

	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// Offline, the screen keeps its layout defaults and order stays null, so the map tap is a
		// no-op.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		} else {
			new PostTask(orderNumber).execute();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initOrder(Order order) {
		// The labelled text prefixes are built here; each field below falls back to "未知" or "无"
		// when empty.
		pssenger_order_num.setText("收货验证码：" + order.getApKey());
		pssenger_dliver_from.setText("起始点：" + order.getStartName());
		pssenger_dliver_to.setText("目的地：" + order.getEndName());
		pssenger_dliver_goods_name.setText("货物：" + order.getLading());
		// This view shows the guest phone number under a contact label, or "未知" when that number
		// is empty.
		pssenger_dliver_goods_weight
				.setText("联系方式："
						+ (CommonUtil.stringIsEmpty(order
								.getGuestUserPhoneNumber()) ? "未知" : order
								.getGuestUserPhoneNumber()));
		// 是否面议
		if (order.getIsMianYi() == 1 && order.getPrice() <= 0) {
			pssenger_dliver_price.setText("价格：面议");
		} else {
			// Reached unless the negotiable flag is 1 and the price is at most 0; for example, a
			// flag of 1 with price 300 still shows a red "300元".
			pssenger_dliver_price.setText(Html.fromHtml("价格："
					+ "<font color=\"red\">" + order.getPrice()
							+ "</font>" + "元"));
		}

		// Tries the 'T'-separated form first, then the space-separated one, and cuts either to
		// yyyy-MM-dd; any other format passes through unchanged.
		String start1 = order.getOrderSendtime();

		// yyyy-MM-dd'T'HH:mm:ss
		// yyyy-MM-dd HH:mm:ss
		if (DateUtil.isCanConvert(start1, "yyyy-MM-dd'T'HH:mm:ss")) {
			start1 = DateUtil.getFormatDateTime(
					DateUtil.getDate(start1, "yyyy-MM-dd'T'HH:mm:ss"),
					"yyyy-MM-dd");
		} else if (DateUtil.isCanConvert(start1, "yyyy-MM-dd HH:mm:ss")) {
			start1 = DateUtil.getFormatDateTime(
					DateUtil.getDate(start1, "yyyy-MM-dd HH:mm:ss"),
					"yyyy-MM-dd");
		}

		pssenger_dliver_receive_time.setText("发货时间："
				+ (CommonUtil.stringIsEmpty(start1) ? "未知" : start1));
		pssenger_dliver_time.setText("备注："
				+ (CommonUtil.stringIsEmpty(order.getOrderRemark()) ? "无"
						: order.getOrderRemark()));

		// 如果有货物相片
		if (!CommonUtil.stringIsEmpty(order.getOrderImagePath())) {
			// Also stored in orderImagePath so the image click can pass the same URL to the
			// full-screen viewer.
			orderImagePath = Constants.ServiceUrl.HOST + "/"
					+ order.getOrderImagePath();
			// 货物图片
			bitmapUtils.display(iv_good_img, Constants.ServiceUrl.HOST + "/"
					+ order.getOrderImagePath());
			pssenger_dliver_phone.setText("货物照片");
		} else {
			// With no photo the whole photo row is hidden, and orderImagePath stays empty.
			publish_driver_carsort2.setVisibility(View.GONE);
			pssenger_dliver_phone.setText("货物照片（未上传）");
		}

		// Status 0 uses the local default icon; any other status loads the driver avatar from
		// HOST_IMAGE/driverID/0.jpg.
		if (orderStatus == 0) {
			iv_driver_user_icon.setBackgroundResource(R.drawable.user_male_icon);
			tv_driver_user_name.setText("车主：暂未选定");
		} else {
			bitmapUtils.display(iv_driver_user_icon,
					Constants.ServiceUrl.HOST_IMAGE + "/" + driverID
							+ "/0.jpg");
			if (!CommonUtil.stringIsEmpty(driverName)) {
				tv_driver_user_name.setText("车主：" + driverName);
			} else {
				tv_driver_user_name.setText("车主");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_user_icon:
			// Statuses 0 and 1 both block the profile screen with the same toast; only higher
			// statuses open it, keyed by driverPhone.
			if (orderStatus == 0) {
				ToastUtil.showLong(getActivity(), "还未选择车主");
			} else if (orderStatus == 1) {
				ToastUtil.showLong(getActivity(), "还未选择车主");
			} else {
				BasicNameValuePair pair = new BasicNameValuePair("userPhone",
						driverPhone);
				IntentUtil.start_activity(getActivity(),
						DriverUserCenterInforViewActivity.class, pair);
			}
			break;
		case R.id.iv_good_img:
			if (!CommonUtil.stringIsEmpty(orderImagePath)) {
				Intent intent = new Intent(getActivity(),
						SpaceImageDetailActivity.class);
				intent.putExtra("images", orderImagePath);
				// Passes the thumbnail's screen position and size so the viewer can start its zoom
				// from where the image sits.
				int[] location = new int[2];
				iv_good_img.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				intent.putExtra("width", iv_good_img.getWidth());
				intent.putExtra("height", iv_good_img.getHeight());
				startActivity(intent);
				// Zero animations turn off the default activity transition so the viewer's own
				// zoom shows instead.
				getActivity().overridePendingTransition(0, 0);

			}
			break;

		case R.id.pssenger_dliver_map: // 查看地图
			// 订单尚未加载
			if (order == null) {
				break;
			}
			// Sends both endpoint names, cities and coordinates as string extras; lat is taken
			// from point X and lon from point Y.
			BasicNameValuePair fromAddressPair = new BasicNameValuePair(
					"fromAddress", order.getStartName());
			BasicNameValuePair toAddressPair = new BasicNameValuePair(
					"toAddress", order.getEndName());
			BasicNameValuePair fromCityPair = new BasicNameValuePair(
					"fromCity", order.getStartCityName());
			BasicNameValuePair toCityPair = new BasicNameValuePair("toCity",
					order.getEndCityName());
			BasicNameValuePair fromlat = new BasicNameValuePair("fromlat",
					String.valueOf(order.getStartPointX()));
			BasicNameValuePair fromlon = new BasicNameValuePair("fromlon",
					String.valueOf(order.getStartPointY()));
			BasicNameValuePair tolat = new BasicNameValuePair("tolat",
					String.valueOf(order.getEndPointX()));
			BasicNameValuePair tolon = new BasicNameValuePair("tolon",
					String.valueOf(order.getEndPointY()));
			IntentUtil.start_activity(getActivity(),
					PublishRouteMapActivity.class, fromAddressPair,
					toAddressPair, fromCityPair, toCityPair, fromlat, fromlon,
					tolat, tolon);
			break;
		default:
			break;

		}
	}

	/**
	 * 进度条加载
	 */
	private void startProgressDialog() {
		// Reuses an existing dialog if one is already showing, so a second call does not stack
		// dialogs.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * 进度条关闭
	 */
	private void stopProgressDialog() {
		// Safe to call twice, since the null check skips dismissal once the dialog has been
		// cleared.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Ignores execute parameters and uses the order number captured in its constructor.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {

		private String orderNumber;

		public PostTask(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		protected Result doInBackground(String... params) {
			// A blank Result is returned when the call throws, but onPostExecute still ignores it
			// because errorCode is then "200".
			Result response = new Result();
			try {
				response = AppContext.customerGetOrder(appContext,
						CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"), orderNumber);
				// Set only after customerGetOrder returns without an AppException; other exception
				// types are not caught here.
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result response) {
			// 确认更新数据关闭进度条
			stopProgressDialog();
			// The order is shown only when the call succeeded, the result reports success and the
			// data string is non-empty; otherwise the screen stays unfilled with no message.
			if (errorCode.equals("100")) {
				if (null != response && response.isSuccess()
						&& !CommonUtil.stringIsEmpty(response.getResultData())) {
					// 基本信息
					Gson gson = new Gson();
					// Assigns the field rather than a local, which enables the map click.
					order = gson.fromJson(response.getResultData(),
							Order.class);
					if (null != order) {
						// 显示订单信息
						initOrder(order);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is visible for the
			// whole fetch.
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
