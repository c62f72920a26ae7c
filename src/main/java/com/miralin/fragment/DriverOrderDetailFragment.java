/*
 * Shows the details of one freight order to a driver, fetched from the server by order number. The
 * order number, passenger ID and passenger name come from the host activity's intent when the view
 * is created. A PostTask loads the order in the background, parses the JSON with Gson and fills
 * the views through initOrder. Click handlers then reuse the stored order and image URL to open
 * the passenger's profile, a full-screen image or a route map. Until the task has filled the
 * order, the profile and map clicks do nothing and the image click has no URL to open.
 */
package com.miralin.fragment;

import java.util.Date;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.miralin.ui.PassengerUserCenterInfoViewActivity;
import com.miralin.ui.SpaceImageDetailActivity;
import com.miralin.utils.BitmapHelper;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnClickListener itself, so onClick dispatches on view ID for the map row, the
 * passenger avatar row and the goods image.
 */
public class DriverOrderDetailFragment extends Fragment implements View.OnClickListener {
	private CustomProgressDialog progressDialog;
	private Dialog dialog;
	private AppContext appContext;
	private TextView pssenger_dliver_from, pssenger_dliver_to,
			pssenger_dliver_goods_name, pssenger_dliver_goods_weight,
			pssenger_dliver_price, pssenger_dliver_receive_time,
			pssenger_dliver_time, pssenger_dliver_people,
			pssenger_dliver_phone;
	private TextView tv_passenger_user_name;
	private LinearLayout pssenger_dliver_map;
	private Button passenger_cancel;
	private Button passenger_dliver_publish;
	private ImageView iv_passenger_user_icon,iv_good_img;
	private LinearLayout driver_user_icon,publish_driver_carsort2;
	/**
	 * Filled from intent extras in initHelper; orderImagePath stays null unless the loaded order
	 * has an image path.
	 */
	private String orderNumber = "", passengerID = "", passengerName = "",orderImagePath;
	/**
	 * Written by PostTask.doInBackground: "100" when GetOrder returned, "200" when it threw
	 * AppException; read by onPostExecute to decide whether to use the result.
	 */
	private String errorCode = "";
	/**
	 * Stays null until onPostExecute parses a successful response, which is why onClick checks it.
	 */
	private Order order;
	private int orderStatus;
	/**
	 * Static, so one instance is shared across all fragments of this class and is reconfigured
	 * each time a view is created.
	 */
	private static BitmapUtils bitmapUtils;
	
	
	public DriverOrderDetailFragment(){
		
	}
	
	public DriverOrderDetailFragment(int orderStatus){
		this.orderStatus = orderStatus;	
	}
	//初始化
	private void initBitmapUtil(Context context){
		// Loading and failure both show the same placeholder, and RGB_565 with a size cap of a
		// third of the screen keeps decoded bitmaps small.
		bitmapUtils = BitmapHelper.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.information_img_failed);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
	}
	
	/**
	 * Must run before initView and initData, because initOrder later builds the avatar URL from
	 * passengerID and draws through bitmapUtils.
	 */
	private void initHelper() {
		orderNumber = getActivity().getIntent().getStringExtra("orderNumber");
		passengerID = getActivity().getIntent().getStringExtra("passengerID");
		passengerName = getActivity().getIntent().getStringExtra("passengerName");
		appContext = AppContext.getInstance();
		initBitmapUtil(appContext);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so the analytics page span covers the time the
		// fragment is visible.
		MobclickAgent.onPageEnd("车主订单详情页"); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主订单详情页"); 
	}

	/**
	 * initHelper, initView and initData run in this order: the task's callback writes into views
	 * that initView must already have looked up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_driver_order_detail,container, false);
		initView(rootView);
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
	 * Fills every view from a parsed order and records the full image URL used later by the image
	 * click handler.
	 */
	@SuppressLint("NewApi") @TargetApi(11) private void initOrder(Order order){
		pssenger_dliver_from.setText("起始点："+order.getStartName());
		pssenger_dliver_to.setText("目的地："+order.getEndName());
		pssenger_dliver_goods_name.setText("货物："+order.getLading());
		pssenger_dliver_goods_weight.setText("联系方式："+(CommonUtil.stringIsEmpty(order.getGuestUserPhoneNumber())?"未知":order.getGuestUserPhoneNumber()));
		// The negotiable label appears only when isMianYi is 1 and the price is zero or less; with
		// isMianYi 1 and price 50, the red "50" is shown instead.
		if(order.getIsMianYi()==1&&order.getPrice()<=0){
			pssenger_dliver_price.setText("价格：面议");
		}else{
			pssenger_dliver_price.setText(Html.fromHtml("价格：<font color=\"red\">" + order.getPrice() + "</font>元"));
		}
		
		// When the send time parses as an ISO-style timestamp it is cut down to year-month-day;
		// otherwise the raw string is shown, or the unknown label if it is empty.
		String str1 = order.getOrderSendtime();
		if(DateUtil.isCanConvert(str1, "yyyy-MM-dd'T'HH:mm:ss")){
			Date startDate = DateUtil.getDate(str1, "yyyy-MM-dd'T'HH:mm:ss");
			str1 = DateUtil.getFormatDateTime(startDate, "yyyy-MM-dd");
		}else if(DateUtil.isCanConvert(str1, "yyyy-MM-dd'T'HH:mm:ss")){
			Date startDate = DateUtil.getDate(str1, "yyyy-MM-dd'T'HH:mm:ss");
			str1 = DateUtil.getFormatDateTime(startDate, "yyyy-MM-dd");
		}
		pssenger_dliver_receive_time.setText("发货时间："+(CommonUtil.stringIsEmpty(str1)?"未知":str1));
		pssenger_dliver_time.setText("备注："+(CommonUtil.stringIsEmpty(order.getOrderRemark())?"无":order.getOrderRemark()));
		if(!CommonUtil.stringIsEmpty(order.getOrderImagePath())){
			// The server returns a relative path, so the host and a slash are prefixed; the stored
			// value enables the goods image click.
			orderImagePath = Constants.ServiceUrl.HOST+"/"+order.getOrderImagePath();
			bitmapUtils.display(iv_good_img,Constants.ServiceUrl.HOST+"/"+order.getOrderImagePath());
			pssenger_dliver_phone.setText("货物照片");
		}else{
			// With no image, the image container is hidden and orderImagePath stays null, so a
			// click on the image returns early.
			publish_driver_carsort2.setVisibility(View.GONE);
			pssenger_dliver_phone.setText("货物照片（未上传）");
		}
		// The avatar URL depends only on the passengerID intent extra, not on the loaded order.
		bitmapUtils.display(iv_passenger_user_icon, Constants.ServiceUrl.HOST_IMAGE+"/"+passengerID+"/0.jpg");
		if(!CommonUtil.stringIsEmpty(passengerName)){
			tv_passenger_user_name.setText("货主："+passengerName);
		}else{
			tv_passenger_user_name.setText("货主");
		}
	}
	
	private void initView(View rootView) {
		pssenger_dliver_from = (TextView) rootView.findViewById(R.id.pssenger_dliver_from);
		pssenger_dliver_to = (TextView) rootView.findViewById(R.id.pssenger_dliver_to);
		pssenger_dliver_goods_name = (TextView) rootView.findViewById(R.id.pssenger_dliver_goods_name);
		pssenger_dliver_goods_weight = (TextView) rootView.findViewById(R.id.pssenger_dliver_goods_weight);
		pssenger_dliver_price = (TextView) rootView.findViewById(R.id.pssenger_dliver_price);
		pssenger_dliver_receive_time = (TextView) rootView.findViewById(R.id.pssenger_dliver_receive_time);
		pssenger_dliver_time = (TextView) rootView.findViewById(R.id.pssenger_dliver_time);
		pssenger_dliver_people = (TextView) rootView.findViewById(R.id.pssenger_dliver_people);
		pssenger_dliver_phone = (TextView) rootView.findViewById(R.id.pssenger_dliver_phone);
		pssenger_dliver_map = (LinearLayout) rootView.findViewById(R.id.pssenger_dliver_map);
		pssenger_dliver_map.setOnClickListener(this);
		driver_user_icon = (LinearLayout) rootView.findViewById(R.id.driver_user_icon);
		driver_user_icon.setOnClickListener(this);
		iv_passenger_user_icon = (ImageView) rootView.findViewById(R.id.iv_passenger_user_icon);
		tv_passenger_user_name = (TextView) rootView.findViewById(R.id.tv_passenger_user_name);
		iv_good_img = (ImageView) rootView.findViewById(R.id.iv_good_img);
		iv_good_img.setOnClickListener(this);
		publish_driver_carsort2 = (LinearLayout) rootView.findViewById(R.id.publish_driver_carsort2);
	}
	
	private void initData() {
		// Runs once per view creation; a fresh task is needed each time, since an AsyncTask can be
		// executed only once.
		new PostTask(orderNumber).execute();
	}
	
	/**
	 * Shows a progress dialog, calls GetOrder off the UI thread with the device ID and the stored
	 * user phone, then parses the result on the UI thread.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {
		private String orderNumber;
		public PostTask(String orderNumber) {
			super();
			this.orderNumber = orderNumber;
		}
		
		@Override
		protected Result doInBackground(String... params) {
			// Returned unchanged if GetOrder throws, so onPostExecute receives an empty Result
			// together with errorCode "200".
			Result response = new Result();
			try{
				response = AppContext.GetOrder(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), orderNumber);
				errorCode = "100";
			}catch(AppException e){
				errorCode = "200";
			}
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPostExecute(Result result) {
			stopProgressDialog();
			// On "200" the dialog is closed and the views keep their layout defaults.
			if(errorCode.equals("100")){
				// A null, unsuccessful or empty response also leaves order null, so the click
				// handlers stay inert.
				if (result == null || !result.isSuccess() || CommonUtil.stringIsEmpty(result.getResultData())) {
					return;
				}
				order = new Gson().fromJson(result.getResultData(), Order.class);
				if(order!=null){
					initOrder(order);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Reuses an existing dialog if one is open; otherwise creates it against the current activity.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * Nulling the reference makes the next startProgressDialog build a new dialog instead of
	 * showing one that was dismissed.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_user_icon:
			// the order may not be loaded yet
			if(order==null){
				return;
			}
			// The profile screen is keyed by the guest user's phone number from the order, not by
			// passengerID.
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userPhone", order.getGuestUserPhoneNumber());
			IntentUtil.start_activity(getActivity(), PassengerUserCenterInfoViewActivity.class, basicNameValuePair);
			break;
		case R.id.iv_good_img:
			// Empty when the order has no image or has not loaded yet.
			if(CommonUtil.stringIsEmpty(orderImagePath)){
				return;
			}
			Intent intent = new Intent(getActivity(),SpaceImageDetailActivity.class);
			intent.putExtra("images", orderImagePath);
			// The thumbnail's on-screen position and size are passed to the image detail screen
			// along with the URL.
			int[] location = new int[2];
			iv_good_img.getLocationOnScreen(location);
			intent.putExtra("locationX", location[0]);
			intent.putExtra("locationY", location[1]);
			intent.putExtra("width", iv_good_img.getWidth());
			intent.putExtra("height", iv_good_img.getHeight());
			startActivity(intent);
			// Zero animations suppress the default activity transition.
			getActivity().overridePendingTransition(0,0);
			break;
		case R.id.pssenger_dliver_map:
			// the order may not be loaded yet
			if(order==null){
				return;
			}
			BasicNameValuePair fromAddress = new BasicNameValuePair("fromAddress", order.getStartName());
			BasicNameValuePair toAddress = new BasicNameValuePair("toAddress", order.getEndName());
			BasicNameValuePair fromCity = new BasicNameValuePair("fromCity", order.getStartCityName());
			BasicNameValuePair toCity = new BasicNameValuePair("toCity", order.getEndCityName());
			// StartPointX is passed as the latitude and StartPointY as the longitude, and the end
			// point is mapped the same way.
			BasicNameValuePair fromlat = new BasicNameValuePair("fromlat", String.valueOf(order.getStartPointX()));
			BasicNameValuePair fromlon = new BasicNameValuePair("fromlon", String.valueOf(order.getStartPointY()));
			BasicNameValuePair tolat =new BasicNameValuePair("tolat", String.valueOf(order.getEndPointX()));
			BasicNameValuePair tolon = new BasicNameValuePair("tolon", String.valueOf(order.getEndPointY()));
			IntentUtil.start_activity(getActivity(), PublishRouteMapActivity.class, fromAddress, toAddress,fromCity, toCity, fromlat, fromlon, tolat, tolon);
			break;

		default:
			break;
		}
	}

}
