/*
 * A fragment form for publishing a freight request. Start and destination come back from the
 * position picker (result codes 500 and 600), the delivery window from the time-setting screen
 * (300), the send date from a date-time dialog, and an optional goods photo from the camera app.
 * The remaining fields are typed in. These results fill shared route fields that changeAddress can
 * swap. On submit, onClick validates the form. PostSaveOrderTask then builds an Order, stores it
 * as JSON in an app property and opens the confirm screen. onCreateView must run initHelper first,
 * because initData reads appContext and takePhoto needs FILE_PIC_SCREENSHOT.
 */
package com.miralin.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.FileHelper;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.ui.PassengerDliverConfirmActivity;
import com.miralin.ui.PassengerTimeSettingActivity;
import com.miralin.ui.PublishPositionActivity;
import com.miralin.ui.SpaceImageDetailActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.PictureUtils;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.DateTimePickDialogUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 发布一张货运需求表单
 */
public class PassengerDliverFragment extends Fragment implements View.OnClickListener {
    private TextView passenger_dliver_come;
    private TextView passenger_dliver_go;
    private TextView passenger_dliver_start_time;
    private TextView passenger_dliver_end_time;
    private EditText passenger_dliver_goods_name;
    private EditText passenger_dliver_goods_weight;
    private EditText passenger_dliver_goods_price;
    private EditText passenger_dliver_goods_receive_people;
    private EditText passenger_dliver_goods_receive_phone;
    private EditText passenger_dliver_goods_memo;
    private TextView passenger_dliver_goods_image;
    private Button passenger_dliver;
    private ImageView passenger_change;

    //当前时间
    private String currentTime;
    //选择时间
    private String selectTime;

    /**
     * Outcome flag written by PostSaveOrderTask in the background and read in onPostExecute: "100"
     * means the order was built and stored, "200" means an exception occurred.
     */
    private String errorCode = "";
    /**
     * Delivery window bounds, copied from the time-setting result (resultCode 300) and sent as the
     * order's two deliver-start values.
     */
    private String dilver_start_time = "";
    private String dilver_end_time = "";
    /**
     * Path of the compressed goods photo. It stays empty until a photo is taken, and it is sent as
     * the order image and shown in the image detail screen.
     */
    private String   good_img_path = "";
    private ImageView iv_good_img;
    private CheckBox cb_mianyi;
    private LinearLayout publish_driver_carsort2;
    
    /**
     * Route state filled by onActivityResult, exchanged by changeAddress and read by
     * PostSaveOrderTask. The coordinate strings stay null until a picker returns them, and
     * Double.parseDouble then throws, so the task ends with errorCode "200".
     */
    private String fromAddress;
    private String fromCity;
    private String toAddress;
    private String toCity;
    private String areaCode;
    private String startPointX;
    private String startPointY;
    private String endPointX;
    private String endPointY;
    /**
     * Route id from the picker. It is 0 when none was passed or when only a start address was
     * chosen.
     */
    private int routeId;
    
    /**
     * Today at midnight, because it is built by parsing the "yyyy-MM-dd" form of the current date;
     * the submit check compares the send date against it.
     */
    private Date currentDate;
    private BitmapUtils bitmapUtils;
    
    private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_passenger_dliver, container, false);
		initView(rootView);
		initData();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one given to onPageStart in onResume so the start and end
		// events pair up.
		MobclickAgent.onPageEnd("货主发布需求页");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onPageStart("货主发布需求页");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * 初始化帮助类
	 */
	private void initHelper(){
		appContext = AppContext.getInstance();
		// Formatting to a date-only string and parsing it back drops the time of day. For example,
		// a call at 15:30 yields today at 00:00.
		currentDate = DateUtil.getDateFromString(DateUtil.getCurrentDateString("yyyy-MM-dd"), "yyyy-MM-dd");
		bitmapUtils = new BitmapUtils(appContext);
		// Static and rebuilt on every onCreateView. The folder is per user, taken from the stored
		// "user_phone" property, and both the camera's temporary file and the compressed copy are
		// written into it.
		FILE_PIC_SCREENSHOT = new File(FileHelper.getSDPATH() + "/" + "CountryTrack" + "/" + appContext.getProperty("user_phone") + "/" + "temp");
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView(View rootView) {
		passenger_dliver_come = (TextView) rootView.findViewById(R.id.passenger_dliver_come);
		passenger_dliver_come.setOnClickListener(this);
		passenger_dliver_go = (TextView) rootView.findViewById(R.id.passenger_dliver_go);
		passenger_dliver_go.setOnClickListener(this);
		passenger_dliver_start_time = (TextView) rootView.findViewById(R.id.passenger_dliver_start_time);
		passenger_dliver_start_time.setOnClickListener(this);
		passenger_dliver_end_time = (TextView) rootView.findViewById(R.id.passenger_dliver_end_time);
		passenger_dliver_end_time.setOnClickListener(this);
		passenger_dliver_goods_name = (EditText) rootView.findViewById(R.id.passenger_dliver_goods_name);
		passenger_dliver_goods_weight = (EditText) rootView.findViewById(R.id.passenger_dliver_goods_weight);
		passenger_dliver_goods_price = (EditText) rootView.findViewById(R.id.passenger_dliver_goods_price);
		passenger_dliver_goods_receive_people = (EditText) rootView.findViewById(R.id.passenger_dliver_goods_receive_people);
		passenger_dliver_goods_receive_phone = (EditText) rootView.findViewById(R.id.passenger_dliver_goods_receive_phone);
		passenger_dliver_goods_memo = (EditText) rootView.findViewById(R.id.passenger_dliver_goods_memo);
		passenger_dliver = (Button) rootView.findViewById(R.id.passenger_dliver);
		passenger_dliver.setOnClickListener(this);
		passenger_dliver_goods_image = (TextView) rootView.findViewById(R.id.passenger_dliver_goods_image);
		passenger_dliver_goods_image.setOnClickListener(this);
		iv_good_img = (ImageView) rootView.findViewById(R.id.iv_good_img);
		iv_good_img.setOnClickListener(this);
		
		passenger_change = (ImageView) rootView.findViewById(R.id.passenger_change);
		passenger_change.setOnClickListener(this);
		publish_driver_carsort2 = (LinearLayout) rootView.findViewById(R.id.publish_driver_carsort2);

		cb_mianyi = (CheckBox) rootView.findViewById(R.id.cb_mianyi);
		// The listener fires only on later changes, so the checkbox's initial state is applied
		// here by hand.
		if (cb_mianyi.isChecked()) {
			passenger_dliver_goods_price.setEnabled(false);
			passenger_dliver_goods_price.setText("");
		} 
		cb_mianyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked, the price is cleared and locked; the task then sends price 0 with
				// the mianyi flag set to 1.
				if (isChecked) {
					passenger_dliver_goods_price.setEnabled(false);
					passenger_dliver_goods_price.setText("");
				}else{
					passenger_dliver_goods_price.setEnabled(true);
				}
			}
		});
		
	}
	
	/**
	 * 页面返回数据回调方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 地址选择
		if (resultCode == 500) {
			// Result codes are tested before request codes, so the photo branch is reached only
			// when resultCode is none of 500, 600 or 300.
			boolean isCurrentHistoryList = data.getBooleanExtra("isCurrentHistoryList", false);
			if (isCurrentHistoryList) {
				fromAddress = data.getStringExtra("start");
				fromCity = data.getStringExtra("city");
				toAddress = data.getStringExtra("end");
				// Both cities come from the same "city" extra, so start and destination get the
				// same city name.
				toCity = data.getStringExtra("city");
				startPointX = data.getStringExtra("startPointX");
				startPointY = data.getStringExtra("startPointY");
				endPointX = data.getStringExtra("endPointX");
				endPointY = data.getStringExtra("endPointY");
				routeId = data.getIntExtra("routeId", 0);
				areaCode = data.getStringExtra("areaCode");
				passenger_dliver_go.setText(toAddress);
				passenger_dliver_come.setText(fromAddress);
			}else{
				// Only a start address was chosen. Destination, cities, area code and route id are
				// cleared so a stale route is not kept. The end coordinates are still read from
				// whatever extras the picker sent.
				fromAddress = data.getStringExtra("start");
				fromCity = "";
				toAddress = "";
				toCity = "";
				areaCode = "";
				routeId = 0;
				passenger_dliver_come.setText(fromAddress);
				passenger_dliver_go.setText("");
				startPointX = data.getStringExtra("startPointX");
				startPointY = data.getStringExtra("startPointY");
				endPointX = data.getStringExtra("endPointX");
				endPointY = data.getStringExtra("endPointY");
			}
		}
		else if (resultCode == 600) {
			fromAddress = data.getStringExtra("start");
			fromCity = data.getStringExtra("city");
			toAddress = data.getStringExtra("end");
			toCity = data.getStringExtra("city");
			startPointX = data.getStringExtra("startPointX");
			startPointY = data.getStringExtra("startPointY");
			endPointX = data.getStringExtra("endPointX");
			endPointY = data.getStringExtra("endPointY");
			routeId = data.getIntExtra("routeId", 0);
			passenger_dliver_go.setText(toAddress);
			passenger_dliver_come.setText(fromAddress);
			areaCode = data.getStringExtra("areaCode");
		}
		// 时间选择
		else if (resultCode == 300) {
			// The two times are stored separately for the order and joined with "到" only for
			// display.
			dilver_start_time = data.getStringExtra("dliver_start_time");
			dilver_end_time = data.getStringExtra("dliver_end_time");
			passenger_dliver_start_time.setText(data.getStringExtra("dliver_start_time") + "到" + data.getStringExtra("dliver_end_time"));
		}
		// 拍摄照片
        else if( requestCode == FLAG_CHOOSE_PHONE ) {
            if( resultCode == Activity.RESULT_OK ) {

                // The camera wrote its full image to this file because takePhoto passed it as
                // EXTRA_OUTPUT. If the capture produced nothing, the file is missing and nothing
                // changes.
                File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
                if( f.exists() ) {
                    // 压缩保存照片
                    localImageFileName = "";
                    localImageFileName = String.valueOf(new Date().getTime()) + ".png";
                    // The photo is scaled down with bounds 300 and 200, then saved under a new
                    // timestamp name, and the original temp file is removed.
                    Bitmap bitmap = PictureUtils.getSmallBitmap(
                            f.getAbsolutePath(), 300, 200);
                    PictureUtils.saveBitmap(bitmap, FILE_PIC_SCREENSHOT.getAbsolutePath() + File.separator + localImageFileName);
                    try {
						PictureUtils.deleteTempFile(f.getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
					} // 清空原始临时文件

                    good_img_path = (FILE_PIC_SCREENSHOT.getAbsolutePath() + File.separator +  localImageFileName);
					// The disk cache is cleared before display so the view loads the newly saved
					// file rather than a cached bitmap.
					bitmapUtils.clearDiskCache();
					bitmapUtils.display(iv_good_img, good_img_path);
					iv_good_img.setVisibility(View.VISIBLE);  
					publish_driver_carsort2.setVisibility(View.VISIBLE);  
                }
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 初始化默认数据
	 */
	private void initData(){
		// Defaults to today's date with no time. The submit check therefore falls back to the
		// date-only format when parsing it.
		passenger_dliver_end_time.setText(DateUtil.getCurrentDateString("yyyy-MM-dd"));

		// 设置发货起始地信息
		if (appContext.containsProperty("user_realAddress") && !CommonUtil.stringIsEmpty(appContext.getProperty("user_realAddress"))) {
			// Only the label is set here; fromAddress stays null. Until a start is picked, the
			// destination click refuses, and submit stores no start coordinates.
			passenger_dliver_come.setText(appContext.getProperty("user_realAddress"));
		}
	}
	
	/**
	 * Static, so the temp name set in takePhoto is still there when onActivityResult runs on a new
	 * instance of this fragment in the same process.
	 */
	private static String localTempImageFileName = "";
	private static String localImageFileName = "";
	public static File FILE_PIC_SCREENSHOT = null;
	private static final int FLAG_CHOOSE_PHONE = 2;
	private void takePhoto() {
        // Does nothing when external storage is not mounted. A missing camera app shows a
        // message.
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
            try {
                localTempImageFileName = "";
                // A millisecond timestamp gives each capture its own file name inside
                // FILE_PIC_SCREENSHOT.
                localTempImageFileName = String.valueOf( new Date().getTime() ) + ".png";
                File filePath = FILE_PIC_SCREENSHOT;
                if( !filePath.exists() ) {
                    // The per-user folder may not exist yet, and the camera cannot write into a
                    // missing directory.
                    filePath.mkdirs();
                }
                Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                File f = new File( filePath, localTempImageFileName );
                Uri u = Uri.fromFile( f );
                intent.putExtra( "orientation", 0 );
                // With EXTRA_OUTPUT, the camera writes the full image to this file, and
                // onActivityResult finds it again by localTempImageFileName.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult( intent, FLAG_CHOOSE_PHONE );
            } catch (ActivityNotFoundException e) {
                ToastUtil.showLong(getActivity(), "无法打开相机");
            }
        }
    }
	
	/**
	 * 地址交换
	 */
	private void changeAddress(){
		// Names, cities and coordinates are swapped. routeId and areaCode keep their values.
		String tempAddress = fromAddress;
		// The old start values are saved first because the start fields are overwritten before the
		// destination fields are assigned.
		String tempCity = fromCity;
		String tempPointX = startPointX;
		String tempPointY = startPointY;
		startPointX = endPointX;
		startPointY = endPointY;
		endPointX = tempPointX;
		endPointY = tempPointY;
		
		passenger_dliver_come.setText(toAddress);
		fromCity = toCity;
		fromAddress = toAddress;
		
		passenger_dliver_go.setText(tempAddress);
		toAddress = tempAddress;
		toCity = tempCity;
	}
	
	/**
     * 时间比较工具类
     * @param selectTime
     * @param currentTime
     */
    private void timeUtile(String selectTime,String currentTime){
		// Both strings must match this pattern. If a parse fails, that calendar keeps the current
		// instant from Calendar.getInstance(), and the comparison still runs.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		try {
			c1.setTime(df.parse(selectTime));
			c2.setTime(df.parse(currentTime));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}
		int result = c1.compareTo(c2);
		// A negative result means the selected time is earlier than the current one, which only
		// shows a toast and returns nothing.
		if (result < 0) {
			Toast.makeText(getActivity(), "选择送货时间必须大于当前时间", Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * 保存订单数据
	 */
	private Order order;
	/**
	 * Builds the order in doInBackground and reports success only through the errorCode field,
	 * while the returned Result stays empty. The built Order is kept in the outer order field.
	 */
	public class PostSaveOrderTask extends AsyncTask<String, Integer, Result> {
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Result doInBackground(String... params) {
			Result result = new Result();
			
			try {
				order = new Order();

				order.setIsEnabled(1);
				order.setOrderSendtime( passenger_dliver_end_time.getText().toString().trim());
				order.setDeliverTimeStart(dilver_start_time);
				order.setDeliverTimeStart2(dilver_end_time);
				order.setSfrom(1);
				order.setEndCityName(toCity);
				order.setEndName(toAddress);
				order.setStartName(fromAddress);
				order.setStartCityName(fromCity);
				// Throws if a coordinate string is null or not numeric. The catch below turns that
				// into errorCode "200".
				order.setStartPointX(Double.parseDouble(startPointX));
				order.setStartPointY(Double.parseDouble(startPointY));
				order.setEndPointX(Double.parseDouble(endPointX));
				order.setEndPointY(Double.parseDouble(endPointY));
				order.setRouteId(routeId);
				order.setAreaCode(areaCode);
				
				order.setLading(passenger_dliver_goods_name.getText().toString().trim());
				order.setOrderRemark(passenger_dliver_goods_memo.getText().toString().trim());
				if (cb_mianyi.isChecked()) {
					order.setPrice(0.0);
					order.setIsMianYi(1);
				}else{				
					// Input already passed priceBelowOne in onClick. A value that does not parse
					// here still lands in the catch.
					order.setPrice(Double.valueOf(passenger_dliver_goods_price.getText().toString().trim()));
					order.setIsMianYi(0);
				}
				order.setPublishTime(DateUtil.getCurrentTime());
				order.setGoodImage(good_img_path);
				
				if (!CommonUtil.stringIsEmpty(appContext.getProperty("passenger_new_publish_order"))) {
					appContext.setProperty("passenger_new_publish_order", "");
				}
				// The JSON of the new order replaces any earlier value under this key; the task
				// passes nothing else onward.
				appContext.setProperty("passenger_new_publish_order", new Gson().toJson(order));
				
				errorCode = "100";

			} catch (Exception e) {
				// Any failure while building or storing the order ends here. onPostExecute then
				// shows a message instead of opening the confirm screen.
				errorCode = "200";
			}
			return result;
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
			// The fragment may have been detached while the task ran. Without an activity there is
			// nothing to start or toast on.
			if (getActivity() == null) {
				return;
			}
			if (errorCode.equals("100")) {
				IntentUtil.start_activity(getActivity(), PassengerDliverConfirmActivity.class);
			} else {
				ToastUtil.showLong(getActivity(), "订单信息不完整，请检查后重新提交");
			}
		}
	}
	
	/**
	 * Returns true for values below 1 and for anything BigDecimal cannot parse. For example,
	 * "0.99" compares as -1 and returns true, "1" compares as 0 and returns false, and "abc"
	 * returns true.
	 */
	private boolean priceBelowOne(String text) {
		try {
			return new BigDecimal(text).compareTo(new BigDecimal(1)) < 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.passenger_dliver_start_time:  // 发货时间
			intent = new Intent(appContext, PassengerTimeSettingActivity.class);
			// Request code 300 matches the resultCode 300 branch in onActivityResult, which reads
			// dliver_start_time and dliver_end_time.
			startActivityForResult(intent, 300);
			
			break;
			
		case R.id.iv_good_img:  // 货物照片
			intent = new Intent(getActivity(), SpaceImageDetailActivity.class);
			// The path, on-screen position and size of the thumbnail are passed so the detail
			// screen can start its display from where the image sits. The default transition is
			// turned off right after.
			intent.putExtra("images", good_img_path);
            // 传递当前点击的位置给展示图片的界面
            int[] location = new int[2];
            iv_good_img.getLocationOnScreen(location);
            intent.putExtra("locationX", location[0]);
            intent.putExtra("locationY", location[1]);

            intent.putExtra("width", iv_good_img.getWidth());
            intent.putExtra("height", iv_good_img.getHeight());
			startActivity(intent);
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.passenger_dliver_come:  // 发货地
			intent = new Intent(getActivity(), PublishPositionActivity.class);
			intent.putExtra("fromActivity", "passengerDilverCome");
			startActivityForResult(intent, 500);
			break;
		case R.id.passenger_change:  // 地址交换
			changeAddress();
			break;
		case R.id.passenger_dliver_go:  // 目的地  
			// Both the stored start and the visible label must be non-empty. The label alone can
			// be pre-filled by initData without fromAddress being set.
			if (CommonUtil.stringIsEmpty(fromAddress) || CommonUtil.stringIsEmpty(passenger_dliver_come.getText().toString().trim())) {
				ToastUtil.showLong(getActivity(), "请先输入起始地");
				return;
			}
			intent = new Intent(getActivity(), PublishPositionActivity.class);
			intent.putExtra("fromActivity", "passengerDilverGo");
			intent.putExtra("transStartAddress", fromAddress );
			// The start address is sent along so the picker can offer routes from it. Its result
			// comes back as resultCode 600.
			startActivityForResult(intent, 600);
			break;
		case R.id.passenger_dliver_end_time:  // 送货时间
			// 时间选择器  
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), DateUtil.getCurrentDateString("yyyy年MM月dd日HH:mm" ));
			// The dialog writes the chosen date and time straight into the send-time text view,
			// which submit later parses.
			dateTimePicKDialog.dateTimePicKDialog(passenger_dliver_end_time);
			break;
			
		case R.id.passenger_dliver_goods_image:  // 货物照片拍摄
			takePhoto();
			break;	
			
		case R.id.passenger_dliver:  // 提交订单
			// Fields are checked in form order and the first failure stops with its own message.
			// Only the checked fields decide whether the task runs.
			if (CommonUtil.stringIsEmpty( passenger_dliver_come.getText().toString().trim() )) {
				ToastUtil.showLong(getActivity(), "请输入您的起始点");
				return;
			}else if (CommonUtil.stringIsEmpty( passenger_dliver_go.getText().toString().trim() )) {
				ToastUtil.showLong(getActivity(), "请输入您的目的地");
				return;
			}else if (CommonUtil.stringIsEmpty( passenger_dliver_end_time.getText().toString().trim() )) {
				ToastUtil.showLong(getActivity(), "请输入发货时间");
				return;
			}else{
				
				// The dialog's value is tried with minutes first. If that fails, the date-only
				// default from initData is tried.
				Date endDate = DateUtil.getDate(passenger_dliver_end_time.getText().toString().trim(), "yyyy-MM-dd HH:mm");
				if (endDate == null) {
					endDate = DateUtil.getDate(passenger_dliver_end_time.getText().toString().trim(), "yyyy-MM-dd");
				}
				
				if (endDate == null) {
					ToastUtil.showLong(getActivity(), "请输入正确的发货时间");
				    return; 
				}else{
					// Compared against today at midnight, so any time today passes and only
					// earlier days are rejected. For example, yesterday at 23:00 is 1 hour before
					// midnight, the difference is positive, and the date is rejected.
					if ((currentDate.getTime() - endDate.getTime()) > 0) {
						ToastUtil.showLong(getActivity(), "发货时间不能小于当前时间");
					    return; 
					}
				}
				
				if (CommonUtil.stringIsEmpty(passenger_dliver_goods_name.getText().toString().trim())) {
					ToastUtil.showLong(getActivity(), "请输入货物名称");
					return;
				}
				// With the mianyi checkbox on, the price field is skipped, since the task sends 0
				// for it.
				if (!cb_mianyi.isChecked()) {
					if (CommonUtil.stringIsEmpty(passenger_dliver_goods_price.getText().toString().trim())) {
						ToastUtil.showLong(getActivity(), "请输入您希望成交的价格");
						return;
					} else if(!CommonUtil.stringIsEmpty(passenger_dliver_goods_price.getText().toString().trim()) 
							&& priceBelowOne(passenger_dliver_goods_price.getText().toString().trim())){
						ToastUtil.showLong(getActivity(), "成交价格不能小于1元");
						return;
					}
				}
				
			}
			
			// 准备数据并提交
			new PostSaveOrderTask().execute();
			
			
			break;
			
		default:
			break;
		}
	}
}
