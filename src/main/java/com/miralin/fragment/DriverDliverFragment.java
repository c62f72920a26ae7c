/*
 * Lets a driver publish a freight order on behalf of a shipper: the start and destination come
 * back from PublishPositionActivity through onActivityResult, and the shipper's name and phone,
 * the goods, the send time and the price are typed in. onClick checks the fields one at a time and
 * then starts PostSaveOrderTask. The task's doInBackground builds an Order with initOrderData and
 * posts it as JSON through AppContext.driverAddNewOrder. onPostExecute then reads the errorCode
 * and order fields that the background step wrote. The route fields must therefore be filled by a
 * picker result before a save can build a valid order.
 */
package com.miralin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.PublishPositionActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.PictureUtils;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.miralin.widgets.DateTimePickDialogUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Implements OnClickListener so that a single onClick handles the start, destination, time and
 * save views by switching on the view id.
 */
public class DriverDliverFragment extends Fragment implements View.OnClickListener{
	private BitmapUtils bitmapUtils;
	/**
	 * Request code checked in onActivityResult, but only after the 500, 600 and 300 result codes
	 * have been ruled out.
	 */
	private static final int FLAG_CHOOSE_PHONE = 2;				//选择图库中的一张照片
	/**
	 * These three fields are static, so every instance of this fragment shares their values;
	 * onActivityResult builds the temp and final image paths from them.
	 */
	private static String localTempImageFileName = "";			//照片名称
	private static String localImageFileName = "";
	public static File FILE_PIC_SCREENSHOT = null;  //照片保存路径
	
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute: "100" when no
	 * AppException was thrown, "200" when one was; it stays empty until the first save runs.
	 */
	private String errorCode = "";
	private TextView driver_dliver_come;
	private TextView driver_dliver_go;
	private TextView mTime;//定时货运出发时间
	private Button mSaveBtn; 
	private EditText mGoodsName;
	private EditText mDliverRemark;
	private EditText mConsignorName;
	private EditText mConsignorPhone;
	private EditText mPrice;
	private CheckBox mCheck;
	private CustomProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Both delivery times are set only by a result with code 300; otherwise the order is sent with
	 * empty strings.
	 */
	private String dilver_start_time = "";
	private String dilver_end_time = "";
	private String fromAddress, fromCity;
	private String toAddress, toCity;
	/**
	 * Coordinates are kept as the strings from the picker's intent extras and parsed to double in
	 * initOrderData.
	 */
	private String startPointX,startPointY, endPointX,endPointY;
	private AppContext appContext;
	private int routeId;
	private String areaCode;
	private String selectTime;
	/**
	 * Today at midnight, used by the save check so that a send date of today is accepted.
	 */
	private Date  currentDate;
	/**
	 * Read from the "phoneNumber" preferences; if nothing is stored it is empty, and it can then
	 * never match because an empty shipper phone is rejected earlier.
	 */
	private String dirverPhone;
	private String currentTime;
	private String good_img_path = "";
	/**
	 * Assigned by initOrderData inside doInBackground, so it is written and serialized on the
	 * background thread.
	 */
	private Order order;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//初始化一些参数
	private void initHelper(){
		appContext = AppContext.getInstance();
		// Formats today as yyyy-MM-dd and parses it back, which drops the time of day.
		currentDate = DateUtil.getDateFromString(DateUtil.getCurrentDateString("yyyy-MM-dd"),"yyyy-MM-dd");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, so currentDate is refreshed whenever the view is rebuilt.
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_driver_dliver,container, false);
		//得到自己手机好保存在本地
		sharedPreferences = this.getActivity().getSharedPreferences("phoneNumber", Context.MODE_PRIVATE);
		dirverPhone = sharedPreferences.getString("userTel", "");
		initView(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume; both use the same page name so the analytics page
		// span matches.
		MobclickAgent.onPageEnd("车主发布需求页");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主发布需求页");
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void onStart() {
		super.onStart();
	}
	
	private void initView(View rootView){
		driver_dliver_come = (TextView) rootView.findViewById(R.id.driver_dliver_come);
		driver_dliver_come.setOnClickListener(this);
		
		driver_dliver_go = (TextView) rootView.findViewById(R.id.driver_dliver_go);
		driver_dliver_go.setOnClickListener(this);
		
		mConsignorName = (EditText) rootView.findViewById(R.id.driver_dliver_consignor_name);
		
		mConsignorPhone = (EditText) rootView.findViewById(R.id.driver_dliver_consignor_phone);
		
		mGoodsName = (EditText) rootView.findViewById(R.id.driver_dliver_goods_name);
		
		mDliverRemark = (EditText) rootView.findViewById(R.id.driver_dliver_remark);
		
		mTime = (TextView) rootView.findViewById(R.id.driver_dliver_time);
		// Defaults to today's date with no time; the save check accepts this through its date-only
		// fallback.
		mTime.setText(DateUtil.getCurrentDateString("yyyy-MM-dd"));
		mTime.setOnClickListener(this);
		
		mPrice = (EditText) rootView.findViewById(R.id.driver_dliver_price);
		
		mCheck = (CheckBox) rootView.findViewById(R.id.driver_dliver_check);
		// The layout may start the box checked, so the cleared, disabled state is applied here as
		// well as in the listener.
		if(mCheck.isChecked()){
			mTime.setEnabled(false);
    		mTime.setText("");
		}
		// Checked means send now, so the time field is cleared. Unchecking re-enables it but
		// leaves it empty, so a time must be picked again before saving.
		mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mTime.setEnabled(false);
	        		mTime.setText("");
				} else{
					mTime.setEnabled(true);
				}
			}
		});
		
		mSaveBtn = (Button) rootView.findViewById(R.id.driver_dliver_save_btn);
		mSaveBtn.setOnClickListener(this);
	}
	

	/**
	 * Collects the route fields and view contents into a new Order and keeps it in the order
	 * field. Double.parseDouble needs all four coordinate strings from onActivityResult, and
	 * Double.valueOf relies on the price that onClick already checked as numeric and at least 1.
	 * isEnabled, sfrom, isMianYi and orderState are fixed constants.
	 */
	private  Order initOrderData(){

		order = new Order();

		order.setIsEnabled(1);
		if(mCheck.isChecked()){
			// When "send now" is checked the time text is empty, so the current time is used
			// instead.
			order.setOrderSendtime(DateUtil.getCurrentTime());
		}else{
			order.setOrderSendtime(mTime.getText().toString().trim());
		}		
		order.setDeliverTimeStart(dilver_start_time);
		order.setDeliverTimeStart2(dilver_end_time);
		order.setSfrom(1);

		order.setEndCityName(toCity);
		order.setEndName(toAddress);
		order.setStartName(fromAddress);
		order.setStartCityName(fromCity);
		order.setStartPointX(Double.parseDouble(startPointX));
		order.setStartPointY(Double.parseDouble(startPointY));
		order.setEndPointX(Double.parseDouble(endPointX));
		order.setEndPointY(Double.parseDouble(endPointY));

		order.setRouteId(routeId);

		order.setAreaCode(areaCode);		
		order.setLading(mGoodsName.getText().toString().trim());	
		order.setOrderRemark(mDliverRemark.getText().toString().trim());	
		order.setPrice(Double.valueOf(mPrice.getText().toString().trim()));

		order.setIsMianYi(0);

		order.setPublishTime(DateUtil.getCurrentTime());
		order.setGoodImage(good_img_path);
		order.setOrderState(2);
		return order;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		//自己设置好的起始点和终点的返回判断
		if(resultCode == 500){
			boolean isCurrentHistoryList = data.getBooleanExtra("isCurrentHistoryList", false);
			if(isCurrentHistoryList){
				fromAddress = data.getStringExtra("start");
				fromCity = data.getStringExtra("city");
				toAddress = data.getStringExtra("end");
				// The destination city is read from the same "city" extra as the start city.
				toCity = data.getStringExtra("city");
				startPointX = data.getStringExtra("startPointX");
				startPointY = data.getStringExtra("startPointY");
				endPointX = data.getStringExtra("endPointX");
				endPointY = data.getStringExtra("endPointY");
				routeId = data.getIntExtra("routeId", 0);
				areaCode = data.getStringExtra("areaCode");
				driver_dliver_go.setText(toAddress);
				driver_dliver_come.setText(fromAddress);
			}else{
				fromAddress = data.getStringExtra("start");
				fromCity = "";
				toAddress = "";
				toCity = "";
				areaCode = "";
				routeId = 0;
				driver_dliver_come.setText(fromAddress);
				driver_dliver_go.setText("");
				startPointX = data.getStringExtra("startPointX");
				startPointY = data.getStringExtra("startPointY");
				endPointX = data.getStringExtra("endPointX");
				endPointY = data.getStringExtra("endPointY");
			}
		}else if(resultCode == 600){
			fromAddress = data.getStringExtra("start");
			fromCity = data.getStringExtra("city");
			toAddress = data.getStringExtra("end");
			toCity = data.getStringExtra("city");
			startPointX = data.getStringExtra("startPointX");
			startPointY = data.getStringExtra("startPointY");
			endPointX = data.getStringExtra("endPointX");
			endPointY = data.getStringExtra("endPointY");
			routeId = data.getIntExtra("routeId", 0);
			driver_dliver_go.setText(toAddress);
			driver_dliver_come.setText(fromAddress);
			areaCode = data.getStringExtra("areaCode");
		}else if (resultCode == 300){
			//定时发货的两个时间
			dilver_start_time = data.getStringExtra("dliver_start_time");
			dilver_end_time = data.getStringExtra("dliver_end_time");
		}else if(requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK){
			File f = new File(FILE_PIC_SCREENSHOT,  localTempImageFileName);
			if (f.exists()) {
				// 设置唯一标识
				localImageFileName = "";
				localImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				PictureUtils.saveBitmap(PictureUtils.getSmallBitmap(f.getAbsolutePath(), 300, 200), FILE_PIC_SCREENSHOT.getAbsolutePath()+File.separator+localImageFileName);
				try {
					PictureUtils.deleteTempFile(f.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				good_img_path = FILE_PIC_SCREENSHOT.getAbsolutePath()+File.separator+localImageFileName;
				bitmapUtils.clearDiskCache();
			}
		}
		// The superclass call comes after the fragment has used the result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 打开对话框
	 */
	private void startProgressDialog() {
		// The dialog is created on first use; stopProgressDialog nulls it, so the next start
		// builds a new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}
	/**
	 * 关闭对话框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	//点击事件
	public void onClick(View v){
		switch (v.getId()) {
		// The start picker is opened with request code 500; onActivityResult then branches on the
		// result code the picker returns.
		case R.id.driver_dliver_come:
			//出发地
			Intent dliverCome = new Intent(getActivity(),PublishPositionActivity.class);
			dliverCome.putExtra("fromActivity", "passengerDilverCome");
			startActivityForResult(dliverCome,500);
			break;
		case R.id.driver_dliver_go:
			// A destination can only be chosen once a start exists, both in the field and on
			// screen; the start is passed to the picker as transStartAddress.
			if(! CommonUtil.stringIsEmpty(fromAddress) && !CommonUtil.stringIsEmpty(driver_dliver_come.getText().toString().trim())){
				//前往该目的地
				Intent dliverGo = new Intent(getActivity(),PublishPositionActivity.class);
				dliverGo.putExtra("fromActivity", "passengerDilverGo");
				dliverGo.putExtra("transStartAddress", fromAddress);
				startActivityForResult(dliverGo,600);
			//否则提示用户，要指定出发地
			}else{
				ToastUtil.showLong(getActivity(), "请先输入起始地");
			}
			break;
		case R.id.driver_dliver_save_btn:
			//不能为空验证
			//出发地不能为空
			if(CommonUtil.stringIsEmpty(driver_dliver_come.getText().toString().trim())){
				ToastUtil.showLong(getActivity(), "请输入您的起始点");
				return;
			}
			//保存之前判断各个参数是否为空？
			if(CommonUtil.stringIsEmpty(driver_dliver_go.getText().toString().trim())){
				ToastUtil.showLong(getActivity(), "请输入您的目的地");
				return;
			}
			// 发货人姓名
			if(CommonUtil.stringIsEmpty(mConsignorName.getText().toString().trim())){
				ToastUtil.showLong(getActivity(), "请输入发货人姓名");
				return;
			}
			// 手机号码
			if (CommonUtil.stringIsEmpty(mConsignorPhone.getText().toString().trim())) {
				ToastUtil.showLong(getActivity(), "请输入手机号");
				return;
			}
			if (!CommonUtil.stringIsEmpty(mConsignorPhone.getText().toString().trim()) && !CommonUtil.isMobileNumber(mConsignorPhone.getText().toString().trim())) {
				ToastUtil.showLong(getActivity(), "请输入正确的手机号");
				return;
			}
			// The shipper's phone must differ from the driver's own saved phone.
			if(mConsignorPhone.getText().toString().trim().equals(dirverPhone)){
				ToastUtil.showLong(getActivity(), "请填写货主手机号，车主禁止发单");
				return;
			}

			// 物品名称
			if(CommonUtil.stringIsEmpty(mGoodsName.getText().toString().trim())){
				ToastUtil.showLong(getActivity(), "请输入货物名称");
				return;
			}
			// 发货时间
			if(CommonUtil.stringIsEmpty(mTime.getText().toString().trim()) && !mCheck.isChecked()){
				ToastUtil.showLong(getActivity(), "请选择发货时间");
				return;
			}
			// 发货时间须能解析，且不能早于当前日期
			if(!CommonUtil.stringIsEmpty(mTime.getText().toString().trim())){				
				// Tries date with time first and then date only. Only earlier days fail the check
				// against today's midnight: today at 08:00 passes even late in the day, while any
				// time yesterday is rejected.
				Date endDate = DateUtil.getDate(mTime.getText().toString().trim() , "yyyy-MM-dd HH:mm");
				if(endDate==null){
					endDate = DateUtil.getDate(mTime.getText().toString().trim(),"yyyy-MM-dd");
				}
				if(endDate==null){
					ToastUtil.showLong(getActivity(), "请输入正确的发货时间");
					return;
				}
				if(currentDate.getTime() - endDate.getTime() >0){
					ToastUtil.showLong(getActivity(), "发货时间不能小于当前时间");
					return;
				}
			}
			
			// 成交价格
			if(CommonUtil.stringIsEmpty(mPrice.getText().toString().trim())){
				ToastUtil.showLong(getActivity(),"请输入您成交的价格");
				return;
			}
			if(!CommonUtil.stringIsEmpty(mPrice.getText().toString().trim())){
				try {
					// BigDecimal compares the exact text: "0.5" is rejected, "1" passes, and
					// non-numeric text such as "abc" throws and gets the same toast as an empty
					// price.
					if(new BigDecimal(mPrice.getText().toString().trim()).compareTo(new BigDecimal(1))<0){
						ToastUtil.showLong(getActivity(), "成交价格不能小于1元");
						return;
					}
				} catch (NumberFormatException e) {
					ToastUtil.showLong(getActivity(),"请输入您成交的价格");
					return;
				}
			}
			// A new task is created for each tap, since an AsyncTask runs only once.
			new PostSaveOrderTask().execute();
			break;
		case R.id.driver_dliver_time:
			//点击选择时间，能弹除相应的对话框
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this.getActivity(), DateUtil.getCurrentDateString("yyyy年MM月dd日HH:mm"));
			dateTimePicKDialog.dateTimePicKDialog(mTime);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交数据到服务器
	 */
	public class PostSaveOrderTask extends AsyncTask<String, Integer, Result>{
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			Log.v("TAG1", "111111111111111111111111111");
			initOrderData();
			Result response = new Result();
			try {
				Log.i("ORder", new Gson().toJson(order));
				if(order != null){
					// The shipper's phone is passed twice, together with the stored user_phone
					// property and the order as JSON.
					response = AppContext.driverAddNewOrder(appContext, mConsignorName.getText().toString().trim() , mConsignorPhone.getText().toString().trim() , mConsignorPhone.getText().toString().trim() , appContext.getProperty("user_phone") , new Gson().toJson(order) );
				}

				// "100" means the call returned without an AppException. On "200", onPostExecute
				// closes the dialog and shows a generic failure message.
				errorCode = "100";
			} catch (AppException e) {
				errorCode  = "200";                    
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
			// The dialog is closed first; the fragment may be detached by the time the task ends,
			// so the result is then dropped.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				// On success the host activity is finished and the main screen is started from it;
				// otherwise the server's error text is shown, or a generic failure message if
				// there is none.
				if (result !=null && result.isSuccess()){
					getActivity().finish();
					IntentUtil.start_activity(getActivity(), AppMainActivity.class);
				}else if(result !=null && !CommonUtil.stringIsEmpty(result.getErrorMessage())){
					ToastUtil.showLong(getActivity(), "系统异常:"+result.getErrorMessage());
				}else {		
					ToastUtil.showLong(getActivity(), "发布需求失败");
				}
			} else {
				ToastUtil.showLong(getActivity(), "发布需求失败");
			}
		}
	}
}
