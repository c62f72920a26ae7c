/*
 * Shows the shipper a confirmation page for a new cargo request, built from a draft order stored
 * as JSON in the app property "passenger_new_publish_order". It can also open the goods photo full
 * screen, open the route on a map, or publish the order. Publishing replaces the order's image
 * field with a Base64 copy of the photo and runs PostSaveOrderTask, which posts the order JSON off
 * the UI thread. On success the task copies the photo into a folder named by user phone and order
 * number, deletes the temporary file, clears the stored draft and returns to AppMainActivity. The
 * background task passes its outcome to the UI thread through the shared errorCode and
 * appException fields.
 */
package com.miralin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.miralin.app.FileHelper;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.photoview.PhotoViewAttacher;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.PublishRouteMapActivity;
import com.miralin.ui.SpaceImageDetailActivity;
import com.miralin.utils.BitmapTool;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/** 
 * 类说明 ：货主发布需求确认页
 */
public class PassengerDliverConfirmFragment extends Fragment implements
	View.OnClickListener {
	private Button passenger_dliver_publish;
	private TextView  pssenger_dliver_from,pssenger_dliver_to,pssenger_dliver_goods_name,
	pssenger_dliver_goods_weight,pssenger_dliver_price,pssenger_dliver_receive_time,
	pssenger_dliver_time,pssenger_dliver_people,pssenger_dliver_phone;
	private LinearLayout pssenger_dliver_map,pssenger_dliver_good;
	/**
	 * Parsed from the stored draft in initData; each later use checks it for null before reading
	 * it.
	 */
	private Order order;
	private ImageView iv_good_img;
	/**
	 * Created in initHelper and used only to load the goods photo into iv_good_img.
	 */
	private BitmapUtils bitmapUtils;
	private PhotoViewAttacher viewAttacher;
	/**
	 * Shown or hidden together with iv_good_img, depending on whether the draft has a photo.
	 */
	private LinearLayout publish_driver_carsort2;

	private AppContext appContext;
	private Activity currentActivity;

	private CustomProgressDialog progressDialog;
	//异常对象
	private AppException appException;
	//返回码 "100"为成功，"200"为失败
	private String errorCode = "";
	/**
	 * Local path of the goods photo, saved in initData before publishing overwrites the order's
	 * image field with Base64. The viewer, the re-encoding, and the copy and delete after success
	 * all use this path; an empty value means there is no photo.
	 */
	private String orderImagePath = "";
	
	/**
	 * Must run before initData, which reads the draft through appContext and loads the photo with
	 * bitmapUtils.
	 */
	private void initHelper() {

		appContext = AppContext.getInstance();
		bitmapUtils = new BitmapUtils(appContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initData fills the views that initView has just looked up, so swapping
		// these calls would leave the fields null.
		initHelper();
		currentActivity = this.getActivity();
		View rootView = inflater.inflate(R.layout.fragment_passenger_confirm,
				container, false);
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


	// 友盟页面统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("货主发布需求确认页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("货主发布需求确认页");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	// 初始化View
	private void initView(View rootView) {
		passenger_dliver_publish = (Button) rootView.findViewById(R.id.passenger_dliver_publish);
		passenger_dliver_publish.setOnClickListener(this);
		pssenger_dliver_from = (TextView)rootView.findViewById(R.id.pssenger_dliver_from);
		pssenger_dliver_to = (TextView)rootView.findViewById(R.id.pssenger_dliver_to);
		pssenger_dliver_goods_name = (TextView)rootView.findViewById(R.id.pssenger_dliver_goods_name);
		pssenger_dliver_goods_weight = (TextView)rootView.findViewById(R.id.pssenger_dliver_goods_weight);
		pssenger_dliver_price = (TextView)rootView.findViewById(R.id.pssenger_dliver_price);
		pssenger_dliver_receive_time = (TextView)rootView.findViewById(R.id.pssenger_dliver_receive_time);
		pssenger_dliver_time =(TextView)rootView.findViewById(R.id.pssenger_dliver_time);
		pssenger_dliver_people = (TextView)rootView.findViewById(R.id.pssenger_dliver_people);
		pssenger_dliver_phone = (TextView)rootView.findViewById(R.id.pssenger_dliver_phone);
		pssenger_dliver_map = (LinearLayout)rootView.findViewById(R.id.pssenger_dliver_map);
		pssenger_dliver_map.setOnClickListener(this);
	    iv_good_img = (ImageView)rootView.findViewById(R.id.iv_good_img);
		iv_good_img.setOnClickListener(this);
		publish_driver_carsort2 = (LinearLayout)rootView.findViewById(R.id.publish_driver_carsort2);
	}

	// 初始化数据
	private void initData() {
		// If the draft property yields no object, order stays null and no labels are filled.
		order = new Gson().fromJson(appContext.getProperty("passenger_new_publish_order"), Order.class);
		if (order!=null) {
			pssenger_dliver_from.setText("起始点："+order.getStartName());
			pssenger_dliver_to.setText("目的地："+order.getEndName());
			pssenger_dliver_goods_name.setText("货物："+order.getLading());
			// A flag value of 1 marks the price as negotiable; any other value shows the numeric
			// price followed by the currency unit.
			if (order.getIsMianYi()==1) {
				pssenger_dliver_price.setText("价格：面议");
			}else {
				pssenger_dliver_price.setText("价格："+order.getPrice()+"元");
			}
			// A send time in the "T"-separated form, or in the space-separated form, is cut down
			// to its date part; a value in any other form is shown unchanged.
			String start1 = order.getOrderSendtime();
			if (start1.contains("T")) {
				start1 = DateUtil.getFormatDateTime(
						DateUtil.getDate(start1,
								"yyyy-MM-dd'T'HH:mm:ss"),
						"yyyy-MM-dd");
			}else if (DateUtil.isCanConvert(
					start1, "yyyy-MM-dd HH:mm")) {
				start1 = DateUtil.getFormatDateTime(
						DateUtil.getDate(start1,
								"yyyy-MM-dd HH:mm"),
						"yyyy-MM-dd");
			}
			pssenger_dliver_receive_time.setText("发货时间："+start1);
			
			// The remark is written into the pssenger_dliver_phone label, with a placeholder when
			// it is empty.
			if (CommonUtil.stringIsEmpty(order.getOrderRemark())) {
				pssenger_dliver_phone.setText("备注：未填写");
			}else {
				pssenger_dliver_phone.setText("备注："+order.getOrderRemark());
			}
			
			// When there is a photo, its path is kept for later and both image views are shown;
			// otherwise they are hidden and pssenger_dliver_people shows the "not uploaded" text.
			if (!CommonUtil.stringIsEmpty(order.getGoodImage())) {
				orderImagePath = order.getGoodImage();
				bitmapUtils.display(iv_good_img,
						order.getGoodImage());
				iv_good_img.setVisibility(View.VISIBLE);
				publish_driver_carsort2.setVisibility(View.VISIBLE);
			}else {
				pssenger_dliver_people.setText("货物照片（未上传）");
				iv_good_img.setVisibility(View.GONE);
				publish_driver_carsort2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The dialog is created on first use; stopProgressDialog sets it to null, so the next call
	 * builds a new one.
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
			progressDialog = null;
		}
	}

	/**
	 * 
	 * 描述: 设置按钮为发送中状态并禁用
	 * 
	 * 
	 */
	private void initFailedButton() {
		// Disables the publish button while the task runs, so the same order cannot be sent twice;
		// initButton turns it back on in every branch of onPostExecute.
		passenger_dliver_publish.setText("正在发送...");
		passenger_dliver_publish.setEnabled(false);
	}

	/**
	 * 
	 * 描述: 初始化按钮状态为正常按钮
	 * 
	 * 
	 */
	private void initButton() {
		passenger_dliver_publish.setText("发布");
		passenger_dliver_publish.setEnabled(true);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_good_img:
			//跳到图片显示页面
			if (!CommonUtil.stringIsEmpty(orderImagePath)) {
				Intent intent = new Intent(getActivity(),
						SpaceImageDetailActivity.class);
				intent.putExtra("images", orderImagePath);

				// Passes the thumbnail's screen position and size as extras;
				// overridePendingTransition(0, 0) turns off the default activity animation.
				int[] location = new int[2];
				iv_good_img.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);

				intent.putExtra("width", iv_good_img.getWidth());
				intent.putExtra("height", iv_good_img.getHeight());
				startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
			break;
		case R.id.pssenger_dliver_map:
			if (order == null) {
				break;
			}
			// The start and end names, cities and coordinates are passed as string extras; point X
			// is sent as the latitude and point Y as the longitude.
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
					toAddressPair, fromCityPair, toCityPair, fromlat,
					fromlon, tolat, tolon);
			break;
		case R.id.passenger_dliver_publish:
			//发布需求
			if (!appContext.isNetworkConnected()) {
				ToastUtil.showLong(appContext, R.string.network_not_connected);
			}else {
				//货物图片转为Base64上传
				if (order != null) {
				// Loads the image from orderImagePath, or from the order's own image field when
				// the path is empty, and stores it back as Base64. Because orderImagePath still
				// holds the file path, a retry after a failure encodes from the file again.
				order.setGoodImage(BitmapTool
						.bitmapToBase64(BitmapTool
								.CreateImage(CommonUtil.stringIsEmpty(orderImagePath) ? order
										.getGoodImage() : orderImagePath)));
				}
				// A new task is made on each tap because an AsyncTask instance can be executed
				// only once.
				PostSaveOrderTask saveTask = new PostSaveOrderTask();
				saveTask.execute();
			}
			break;
		}
	}
	
	public class PostSaveOrderTask extends AsyncTask<String, Integer, Result> {
		
		@Override
		protected Result doInBackground(String... params) {
			// If order is null, this empty Result is returned with errorCode still set to "100",
			// so onPostExecute's isSuccess check decides what the user sees.
			Result response = new Result();
			try {
				Log.i("ORder", new Gson().toJson(order));
				if (order != null) {
					response = AppContext.customerAddNewOrder(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							new Gson().toJson(order));
				}
				// These fields are written on the background thread and read in onPostExecute on
				// the UI thread.
				errorCode = "100";
			} catch (AppException e) {
				appException = e;
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground: locks the button and shows the progress
			// dialog.
			initFailedButton();
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is closed first, so it goes away on both success and failure.
			stopProgressDialog();
			if (errorCode.equals("100")) {
				// 进行校验
				if (result != null && result.isSuccess()) {
					// If the result carries no data, this empty Order is used; otherwise the
					// parsed one supplies the order number used to name the folder and file.
					Order tempOrder = new Order();
					if (!CommonUtil.stringIsEmpty(result.getResultData())) {
						// 需求编号等数据拿到
						tempOrder = new Gson().fromJson(
								result.getResultData(),
								Order.class);
					}
					if (tempOrder!=null) {
						// 将发布成功的订单图片保存到正规目录
						FileHelper.CreateSDDir("CountryTrack" 
								+  "/" + appContext
								.getProperty("user_phone") + "/"
								+ tempOrder.getOrderNumber());
						//将图片复制到正规目录
						FileHelper.CopySdcardFile(orderImagePath, FileHelper
								.getSDPATH()
								+ "/"
								+ "CountryTrack"
								+ "/"
								+ appContext
										.getProperty("user_phone")
								+ "/"
								+ tempOrder.getOrderNumber()
								+ "/"
								+ tempOrder.getOrderNumber()+"_0.png");
						//删除临时文件
						FileHelper.deleteFile(orderImagePath);
					}
					//删除原来的缓存
					if (appContext.containsProperty("passenger_new_publish_order") && !CommonUtil.stringIsEmpty(appContext.getProperty("passenger_new_publish_order"))) {
						// Clearing the draft means a later visit to this page will not show the
						// order that was just published.
						appContext.setProperty("passenger_new_publish_order", "");
					}
					ToastUtil.showLong(currentActivity,
							"发布需求成功");
					initButton();
					// Finishes the host activity, then uses it as the context to start
					// AppMainActivity.
					currentActivity.finish();
					IntentUtil.start_activity(currentActivity, AppMainActivity.class);
				}else{
					initButton();
					// A server error message is shown when one exists; otherwise a generic failure
					// message is shown.
					if (result != null && !CommonUtil.stringIsEmpty(result.getErrorMessage())) {
						ToastUtil.showLong(currentActivity, "系统异常:"+result.getErrorMessage());
					}else {
						ToastUtil.showLong(currentActivity, "发布需求失败");
					}
				}
			}else {
				initButton();
				// The "200" path: the exception caught in doInBackground is shown as a toast.
				appException.makeToast(currentActivity);
			}
		}
	}
}
