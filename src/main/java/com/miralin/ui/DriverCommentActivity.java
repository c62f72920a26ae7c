/*
 * Shows the driver comment screen. onCreate inflates the layout, puts a DriverCommentFragment into
 * driver_comment_container and wires the shared title bar, then registers the activity with
 * AppContext. The back key and both title-bar views all end in defaultFinish, so every exit goes
 * through the base class's finish routine.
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
import com.miralin.fragment.DriverCommentFragment;
import com.miralin.ui.base.BaseFragmentActivity;

public class DriverCommentActivity extends BaseFragmentActivity implements View.OnClickListener{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_comment);
		initView(savedInstanceState);
		
		// appContext is assigned only after initView, so initView must not use it.
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true after defaultFinish keeps the framework's own back handling from also
		// running; every other key goes to the superclass.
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
		
		// On recreation the fragment manager restores the fragment it already holds, so adding one
		// only when there is no saved state keeps a single DriverCommentFragment in the container.
		if (savedInstanceState == null) {
		FragmentTransaction mFragementTransaction=getSupportFragmentManager().beginTransaction(); 
		//得到FragmentActivity最顶层的容器View的id 
		mFragementTransaction.replace(R.id.driver_comment_container, new DriverCommentFragment());
		mFragementTransaction.commit();
		}
		//初始化标题
		
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("评价");
		btn_left.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		
	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left box and the arrow inside it are both listened to, so a tap on either area
		// closes the screen the same way.
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		}
	}

}
