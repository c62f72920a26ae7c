/*
 * Shows the result of a completed redemption from the ConvertibleEntity passed in the
 * convertibleEntity extra: the passenger's name, the goods title, the points and the image.
 * initView binds the views before initData fills them, and initHelper sets appContext before
 * onClick can use it. Both the home button and the back controls finish this screen and lead to
 * AppMainActivity, but they do the two steps in opposite order.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.ConvertibleEntity;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 兑换成功 显示兑换的商品信息
 *
 */
public class PassengerFindConvertibleSuccessActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private TextView tv_title, tt_base_right_text;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back, tt_base_right;
	private Button mWithdrawaslsSuccessBtn;
	private String passengerSuccessUserName;
	private AppContext appContext;
	private ImageView mSuccessGoodsImag;
	private TextView mSuccessGoodsName, mSuccessGoodsTitle, mSuccessGoodsPoints;
	private ConvertibleEntity convertibleEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_sure_convertible_success);
		
		initView();
		initHelper();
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
		// Taps on the right header area reach onClick but match no case, so nothing happens.
		tt_base_right.setOnClickListener(this);
		tt_base_right_text = (TextView) findViewById(R.id.tt_base_right_text);
		
		tv_title.setText("兑换成功");
		
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		
		
		mSuccessGoodsName = (TextView) findViewById(R.id.passenger_convertible_success_name);
		mSuccessGoodsTitle = (TextView) findViewById(R.id.passenger_convertible_success_goods_title);
		mSuccessGoodsPoints = (TextView) findViewById(R.id.passenger_convertible_success_goods_points);
		mSuccessGoodsImag = (ImageView) findViewById(R.id.passenger_convertible_success_goods_image);
		
		mWithdrawaslsSuccessBtn = (Button)findViewById(R.id.passenger_withdrawasls_success_btn);
		mWithdrawaslsSuccessBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// A missing or null extra leaves every view at its layout default.
		convertibleEntity = (ConvertibleEntity) this.getIntent().getSerializableExtra("convertibleEntity");
		if(convertibleEntity != null){
			// This field shows the passenger's name from the reply, not a goods name.
			mSuccessGoodsName.setText(convertibleEntity.getUserName());
			mSuccessGoodsTitle.setText(convertibleEntity.getGoodsTitle());
			mSuccessGoodsPoints.setText(convertibleEntity.getGoodsScore());
			ImageLoader.getInstance().displayImage(convertibleEntity.getGoodsUrl(), mSuccessGoodsImag);
		}
	}
   
	/**
     * 按钮
     */
	public void onClick(View v) {
		switch(v.getId()){
		//返回首页
		case R.id.passenger_withdrawasls_success_btn:
			Intent intent = new Intent();
			// Builds the intent from appContext rather than this activity, then finishes this
			// screen after starting the main screen.
			intent.setClass(appContext, AppMainActivity.class);
			startActivity(intent);
			defaultFinish();
			break;
		//back
		case R.id.tt_base_left_back_arrow:
		case R.id.tt_base_left_back:
			// Back finishes this screen first and then opens AppMainActivity through IntentUtil,
			// so back also ends on the main screen.
			defaultFinish();
			IntentUtil.start_activity(PassengerFindConvertibleSuccessActivity.this,
					AppMainActivity.class);
			break;
		}
	}
	
}
