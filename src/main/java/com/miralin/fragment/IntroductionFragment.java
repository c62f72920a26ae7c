/*
 * Shows an introduction text chosen by the type given to the constructor and reports the page to
 * Umeng analytics while it is visible. onCreateView finds tv_introduction, and onStart then runs
 * initData. Only "driver" or "passenger" set the text; a null or any other type leaves the
 * layout's own text.
 */
package com.miralin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 乡间货的介绍页
 * 
 */
public class IntroductionFragment extends Fragment implements OnClickListener
{

	private AppContext appContext;

	/**
	 * Null when the no-argument constructor is used, which leaves the text unchanged.
	 */
	private String introductionType;
	
	private TextView tv_introduction;
	
	private void initHelper()
	{
		appContext = AppContext.getInstance();
	}
	
	public IntroductionFragment()
	{
		
	}
	
	public IntroductionFragment(String type)
	{
		this.introductionType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		initHelper();
		
		View rootView = inflater.inflate(R.layout.fragment_introduction, container, false);
		
		initView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Uses the same page name as onPageStart so the analytics library can pair the end with
		// the start.
		MobclickAgent.onPageEnd("乡间货的介绍页");
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("乡间货的介绍页");
	}
	
	@Override
	public void onStart()
	{
		// Runs before super.onStart and after onCreateView has set tv_introduction, so the view
		// exists here.
		initData();
		
		super.onStart();
	}
	
	private void initView(View rootView)
	{
		tv_introduction = (TextView) rootView.findViewById(R.id.tv_introduction);
		
		
	}
	
	private void initData()
	{
		if ("driver".equals(introductionType))
		{
			tv_introduction.setText("用户服务协议");
		}
		else if ("passenger".equals(introductionType))
		{
			tv_introduction.setText("用户服务协议");
		}
	}
	
	

	@Override
	public void onClick(View v) 
	{
		v.getId();
	}
	
}
