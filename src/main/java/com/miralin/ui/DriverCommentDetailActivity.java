/*
 * Shows the comment detail screen. onCreate inflates the detail layout, puts a
 * DriverCommentDetailFragment into driver_comment_container, sets the title text and the click
 * listeners, then registers the activity with AppContext. The back key and both title-bar views
 * close it through defaultFinish.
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
import com.miralin.fragment.DriverCommentDetailFragment;
import com.miralin.ui.base.BaseFragmentActivity;

public class DriverCommentDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_comment_detail);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true after defaultFinish stops the framework's own back handling for this key;
		// other keys pass to the superclass.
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
		// There is no savedInstanceState check here, so a new fragment replaces the container
		// content on every onCreate, recreation included.
		FragmentTransaction mFragementTransaction=getSupportFragmentManager().beginTransaction(); 
		//得到FragmentActivity最顶层的容器View的id 
		mFragementTransaction.replace(R.id.driver_comment_container, new DriverCommentDetailFragment());
		mFragementTransaction.commit();
		//初始化标题
		
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("评价详情");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	
	}
	
	
	@Override
	public void onClick(View v) {
		// The box and its arrow image have separate ids, and both lead to the same defaultFinish
		// call; any other view does nothing.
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
