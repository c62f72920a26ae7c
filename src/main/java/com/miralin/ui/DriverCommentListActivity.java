/*
 * Shows the driver's comment list. onCreate inflates the list layout, places a
 * DriverCommentListFragment in publish_container, sets the title and the back listeners, then
 * registers the activity with AppContext. Every exit (the back key, the title box and its arrow)
 * goes through defaultFinish.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.DriverCommentListFragment;
import com.miralin.ui.base.BaseFragmentActivity;

public class DriverCommentListActivity extends BaseFragmentActivity implements View.OnClickListener{

	private int orderStatus=100;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_comment_list);
		initView(savedInstanceState);
		
		// Registration happens after initView, so nothing in initView may use appContext.
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key after defaultFinish keeps the default back handling from running
		// as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	private AppContext appContext; 
	
	
	/**
	 * 标题左盒子
	 */
	 private LinearLayout tt_base_left_back;
	 
	 /**
	  * 标题左按钮
	  */
	 private ImageView btn_left;
	 
	     /**
	     * 标题文本
	     */
	   private TextView tv_title;
	   
	   
	/** 
	* 初始化View 
	*/ 
	private void initView(Bundle savedInstanceState) {
		// The fragment is replaced on every onCreate; the savedInstanceState argument is passed in
		// but not read.
		FragmentTransaction mFragementTransaction=getSupportFragmentManager().beginTransaction(); 
		//得到FragmentActivity最顶层的容器View的id 
		mFragementTransaction.replace(R.id.publish_container, new DriverCommentListFragment());
		mFragementTransaction.commit();
		//初始化标题
		
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("评价列表");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	
	}
	
	
	@Override
	public void onClick(View v) {
		// Any other clicked view falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		}
	}

}
