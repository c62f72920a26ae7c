/*
 * Lets a passenger enter delivery details and confirm redeeming one goods item, identified by the
 * goodsID intent extra. onCreate caches the AppContext, binds the views, then starts
 * PostTaskConvertible, which fetches the item and the passenger's saved name and phone to prefill
 * the form. The confirm button checks name, phone and address in that order, and runs
 * PostTaskSureConvertible only when all three are filled. A successful reply opens
 * PassengerFindConvertibleSuccessActivity with the parsed ConvertibleEntity. Both tasks report
 * their outcome through the shared errorCode field, which doInBackground sets and onPostExecute
 * reads.
 */
package com.miralin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.ConvertibleEntity;
import com.miralin.bean.Result;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我要兑换 即确定要兑换 下 填写客户信息
 *
 */
public class PassengerFindConvertibleActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private TextView tv_title, tt_base_right_text;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back, tt_base_right;
	private Button mSureConvertibleBtn;
	private EditText mConvertibleName, mConvertiblePhone, mConvertibleAddress;
	private String passengerUserPhone, passengerUserName, passengerUserAddress, goodsID;
	/**
	 * Outcome code shared by both tasks: "100" is success, "200" is a failed prefill fetch and
	 * "201" is a failed submit; each doInBackground overwrites it before its own onPostExecute
	 * reads it.
	 */
	private String errorCode = "100";
	private AppContext appContext;
	private AppException appException;
	private CustomProgressDialog progressDialog;
	private ConvertibleEntity convertibleEntity;
	private ImageView mGoodsImag;
	private TextView mGoodsTitle, mGoodsPoints;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_sure_convertible);
		
		// Sent with both requests as the item id; a missing extra leaves it null.
		goodsID = this.getIntent().getStringExtra("goodsID");
		
		// Order matters: appContext must be set and the views bound before initData, because the
		// task reads appContext and its onPostExecute writes into the views.
		initHelper();
		initView();
		initData();
	}
	
	
	
	/**
     * 初始化
     */
    private void initHelper(){
    	appContext = AppContext.getInstance();
    }
	

	/** 
	 * 初始化 UI
	 */
	private void initView() {
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title); 
		tt_base_right = (LinearLayout)findViewById(R.id.tt_base_right);
		// The right header area gets this listener, but onClick has no case for its id, so taps on
		// it do nothing.
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		
		tv_title.setText("我要兑换");
		
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		
		mConvertibleName = (EditText) findViewById(R.id.passenger_find_convertible_name);
		mConvertiblePhone = (EditText) findViewById(R.id.passenger_find_convertible_phone);
		mConvertibleAddress = (EditText) findViewById(R.id.passenger_find_convertible_address);
		mGoodsImag = (ImageView) findViewById(R.id.passenger_find_convertible_image);
		mGoodsTitle = (TextView) findViewById(R.id.passenger_find_convertible_title);
		mGoodsPoints = (TextView) findViewById(R.id.passenger_find_convertible_need_point);
		
		mSureConvertibleBtn = (Button)findViewById(R.id.passenger_find_convertible_makesure);
		mSureConvertibleBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		new PostTaskConvertible().execute();
	}
    
	/**
     * 按钮
     */
	public void onClick(View v) {
		switch(v.getId()){
		//兑换
		case R.id.passenger_find_convertible_makesure:
			// Checks stop at the first empty field, so only one toast shows; for example, an empty
			// name and an empty phone give only the name prompt.
			if(CommonUtil.stringIsEmpty(mConvertibleName.getText().toString())){
				Toast.makeText(appContext, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
			} else if(CommonUtil.stringIsEmpty(mConvertiblePhone.getText().toString())){
				Toast.makeText(appContext, "请填写收货人电话", Toast.LENGTH_SHORT).show();
			} else if(CommonUtil.stringIsEmpty(mConvertibleAddress.getText().toString())){
				Toast.makeText(appContext, "请填写收货详细地址", Toast.LENGTH_SHORT).show();
			} else{
				new PostTaskSureConvertible().execute();
			}
			break;
		//back
		case R.id.tt_base_left_back_arrow:
		case R.id.tt_base_left_back:
			finish();
			break;
		}
	}
	
	/**
	 * 启动转圈
	 */
	private void startProgressDialog(){
		// Created lazily, and stopProgressDialog sets it back to null, so each submit builds a new
		// dialog.
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}
	/**
	 * 停止转圈
	 */
	private void stopProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	

	/**
	 * 初始化
	 *
	 */
	public class PostTaskConvertible extends AsyncTask<String, Integer, Result>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				// Identifies the passenger by the stored user_phone property; on AppException the
				// empty Result made above is returned and errorCode becomes "200".
				response = AppContext.Convertible(appContext, goodsID, 
						appContext.getProperty("user_phone"));
				errorCode = "100";
			} catch (AppException e) {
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

		@SuppressLint("ResourceAsColor") 
		@Override
		protected void onPostExecute(Result result) {
			// Only a "100" code with a successful, non-empty reply fills the form; a "200" failure
			// or an unsuccessful reply leaves the fields empty and shows no message.
			if(errorCode.equals("100")){
				if(result != null && result.isSuccess()){
					if(!CommonUtil.stringIsEmpty(result.getResultData())){
						convertibleEntity = new Gson().fromJson(result.getResultData(), ConvertibleEntity.class);
						if(convertibleEntity != null){
							// Only name and phone are prefilled from the reply, so the address
							// must still be typed.
							mConvertibleName.setText(convertibleEntity.getUserName());
							mConvertiblePhone.setText(convertibleEntity.getUserPhone());
							ImageLoader.getInstance().displayImage(convertibleEntity.getGoodsUrl(), 
									mGoodsImag);
							mGoodsTitle.setText(convertibleEntity.getGoodsTitle());
							mGoodsPoints.setText(convertibleEntity.getGoodsScore());
						}
					}
				}
			}
		}
	}
	

	/**
	 * 确定兑换
	 *
	 */
	public class PostTaskSureConvertible extends AsyncTask<String, Integer, Result>{

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				response = AppContext.SureConvertible(appContext, 
						appContext.getProperty("user_phone"), 
						mConvertiblePhone.getText().toString(), 
						mConvertibleName.getText().toString(), 
						mConvertibleAddress.getText().toString(), 
						goodsID);
				errorCode = "100";
			} catch (AppException e) {
				// Kept so that onPostExecute, on the UI thread, can show its message.
				appException = e;
				errorCode = "201";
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

		@SuppressLint("ResourceAsColor") 
		@Override
		protected void onPostExecute(Result result) {
			// Dismissed before any branch so the spinner closes whatever the outcome.
			stopProgressDialog();
			if(errorCode.equals("100")){
				if(result != null && result.isSuccess()){
					if(!CommonUtil.stringIsEmpty(result.getResultData())){
						convertibleEntity = new Gson().fromJson(result.getResultData(), ConvertibleEntity.class);
						if(convertibleEntity != null){
							// finish is not called here, so this screen stays on the back stack
							// behind the success screen.
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), PassengerFindConvertibleSuccessActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("convertibleEntity", convertibleEntity);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			} else if(errorCode.equals("201")){
				// Reached only after an exception, so the caught exception is reported.
				appException.makeToast(appContext);
			}
		} 
	}

}
