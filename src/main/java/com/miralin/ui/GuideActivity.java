/*
 * Shows first-run guide pages in a ViewPager and lets the user pick a driver or passenger role
 * before entering the main screen. initView inflates three page layouts and wires their buttons to
 * this activity. On the last page it shows only the button that matches the stored "userRole"
 * property. Choosing a role saves it, marks the app as no longer first-run and logged out, then
 * finishes and starts AppMainActivity. Analytics page tracking starts in onResume and ends in
 * onPause under the same page name.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miralin.R;
import com.miralin.adapter.SplashPagerAdapter;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity implements
		OnClickListener {

	private List<View> viewList;// 用来存放ViewPager页面view的集合
	private SplashPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private View viewFirst, viewSecond, viewThird, viewFouth;
	private Button splash_btn_first, splash_btn_second, splash_btn_third;
	private RelativeLayout splash_btn_driver,splash_btn_passenger;
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		appContext = AppContext.getInstance();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("引导页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("引导页");
	}

	private void initView() {
		viewPager = (ViewPager) this.findViewById(R.id.splash_viewpager);
		viewList = new ArrayList<View>();
		LayoutInflater lf = getLayoutInflater();
		lf = LayoutInflater.from(this);

		viewFirst = lf.inflate(R.layout.splash_view_first, null);
		// Only three pages are inflated: viewThird uses the second-to-last layout and viewFouth
		// the last, so the pager indices are 0, 1 and 2.
		viewThird = lf.inflate(R.layout.splash_view_item_seclast, null);
		viewFouth = lf.inflate(R.layout.splash_view_item_last, null);

		// The buttons on the first two pages share the id R.id.splash_btn, so onClick cannot tell
		// them apart and both jump forward.
		splash_btn_first = (Button) viewFirst.findViewById(R.id.splash_btn);
		splash_btn_first.setOnClickListener(this);
		splash_btn_third = (Button) viewThird.findViewById(R.id.splash_btn);
		splash_btn_third.setOnClickListener(this);

		splash_btn_driver = (RelativeLayout) viewFouth
				.findViewById(R.id.splash_btn_driver);
		splash_btn_driver.setOnClickListener(this);		
		splash_btn_passenger = (RelativeLayout) viewFouth
				.findViewById(R.id.splash_btn_passenger);
		splash_btn_passenger.setOnClickListener(this);
		
		//根据用户的角色显示界面
		if(appContext.getProperty("userRole").equals("driver"))
		{
			// For "driver" only the driver button shows; a role matching neither branch leaves
			// both buttons at their layout visibility.
			splash_btn_driver.setVisibility(View.VISIBLE);
			splash_btn_passenger.setVisibility(View.GONE);
		}else if(appContext.getProperty("userRole").equals("passenger"))
		{
			splash_btn_driver.setVisibility(View.GONE);
			splash_btn_passenger.setVisibility(View.VISIBLE);
		}

		// 将view添加到适配器中
		viewList.add(viewFirst);
		viewList.add(viewThird);
		viewList.add(viewFouth);

		pagerAdapter = new SplashPagerAdapter(viewList);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_btn://跳转到最后一个引导页
			// With three pages, indices run 0 to 2; ViewPager clamps a larger index to the last
			// page, so 3 lands on index 2, where the role buttons are.
			viewPager.setCurrentItem(3);
			break;
		case R.id.splash_btn_driver:
			appContext.setProperty("userRole","driver");
			startAppMain();			
			break;
		case R.id.splash_btn_passenger:
			appContext.setProperty("userRole","passenger");
			startAppMain();			
			break;
		}
	}

	/**
	 * 跳转到主界面
	 */
	private void startAppMain() {

		// The properties are written before the activity finishes and the main screen starts, so
		// they are already stored when AppMainActivity opens.
		appContext.setProperty("is_login","false");
		appContext.setProperty("isFirst","false");  //现在已经不是第一次点开APP；
		defaultFinish(); // 结束引导页
		//进入主页
		IntentUtil.start_activity(GuideActivity.this,AppMainActivity.class);
	} 
}
