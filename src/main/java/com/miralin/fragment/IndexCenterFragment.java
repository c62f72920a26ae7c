/*
 * Builds the home screen: inflates the layout, finds the three count labels and four image views,
 * and on every onStart runs a PageTask whose UI-thread step fills the counts and, once per view,
 * sets up the banner pager. The lifecycle order matters: onCreateView runs initView,
 * onActivityCreated sets appContext, and onStart starts the task, so appContext and the views are
 * ready before onPostExecute reads them. The errorCode field is shared state: the background step
 * writes it and onPostExecute reads it to decide whether to touch the views.
 */
package com.miralin.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.TopViewPagerAdapter;
import com.miralin.app.AppContext;
import com.miralin.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class IndexCenterFragment extends Fragment
{

	/**
	 * Assigned in onActivityCreated, which runs before onStart, so PageTask.onPostExecute can read
	 * login state from it.
	 */
	private AppContext appContext;

	// 读取后台的返回参数
	private String errorCode = "100";
	
	/**
	 * Empty container that receives indexHeaderView once the banner adapter is first set.
	 */
	private RelativeLayout ll_top_picture_view;
	// 首页下拉 广告图
	private ViewPager indexTopViewPager;
	private TopViewPagerAdapter indexTopViewPagerAdapter;
	private CirclePageIndicator indexCirclePageIndicator;
	
	private TextView tv_songhuo_num;
	private TextView tv_leiji_shouru_num;
	private TextView tv_huozhu_pingjia_num;
	
	private ImageView iv_new_indent;
	private ImageView iv_underway_indent;
	private ImageView iv_published_route;
	private ImageView iv_publish_new_route;
	
	private LayoutInflater indexInflater;
	/**
	 * Holds the pager and indicator; a new header is inflated on each onCreateView, so a recreated
	 * view starts with no adapter and gets its banner built again.
	 */
	private View indexHeaderView;
	
	private void initHelper()
	{
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.index_center, container, false);
		
		initView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		initHelper();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
			
		initData();
	}
	
	private void initView(View rootView)
	{
		if (indexInflater == null)
		{
			// The inflater is kept in a field, so later view creations reuse it instead of asking
			// the activity again.
			indexInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Inflated with no parent so it can be attached to ll_top_picture_view later with addView.
		indexHeaderView = indexInflater.inflate(R.layout.top_picture_view, null);
		//首页顶部 广告
		indexTopViewPager = (ViewPager) indexHeaderView.findViewById(R.id.top_viewpager);
		indexCirclePageIndicator = (CirclePageIndicator) indexHeaderView.findViewById(R.id.top_view_indicator);
		ll_top_picture_view = (RelativeLayout) rootView.findViewById(R.id.ll_top_picture_view);
		
		tv_songhuo_num = (TextView) rootView.findViewById(R.id.tv_songhuo_num);
		tv_leiji_shouru_num = (TextView) rootView.findViewById(R.id.tv_leiji_shouru_num);
		tv_huozhu_pingjia_num = (TextView) rootView.findViewById(R.id.tv_huozhu_pingjia_num);
		
		iv_new_indent = (ImageView) rootView.findViewById(R.id.iv_new_indent);
		iv_underway_indent = (ImageView) rootView.findViewById(R.id.iv_underway_indent);
		iv_published_route = (ImageView) rootView.findViewById(R.id.iv_published_route);
		iv_publish_new_route = (ImageView) rootView.findViewById(R.id.iv_publish_new_route);
		
	}
	
	
	private void initData()
	{
		try 
		{
			// Each start launches a new task with page 0 and refresh true; the background step
			// only sets errorCode and returns.
			new PageTask(0, true).execute();
		}
		catch (Exception e)
		{
			new PageTask(0, true).cancel(true);
		}
	}
	
	public class PageTask extends AsyncTask<String , Integer, String> 
	{
		private int currentPage = 0; // 初始页
		private boolean isRefresh = false;
		
		public PageTask(int _pageIndex, boolean _isRefresh)
		{
			currentPage = _pageIndex;
			isRefresh = _isRefresh;
		}
		
		@Override
		protected void onPreExecute() 
		{

			
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			int _pageIndex = currentPage;

			// Runs on the worker thread; onPostExecute updates the views only when this value
			// equals "100".
			errorCode = "100";
			
			return "success";
		}

		@Override
		protected void onPostExecute(String result)
		{			
			if (errorCode.equals("100"))
			{
				// The property must be exactly "true"; a null or any other value falls through to
				// the zero counts.
				if (appContext.getProperty("isLogin") != null && appContext.getProperty("isLogin").equals("true"))
				{
					tv_songhuo_num.setText("15");
					tv_leiji_shouru_num.setText("55.00");
					tv_huozhu_pingjia_num.setText("28");
				}
				else
				{
					tv_songhuo_num.setText("0");
					tv_leiji_shouru_num.setText("0.00");
					tv_huozhu_pingjia_num.setText("0");
				}
				
				
				// Built only on the first completed task for the current view, so later onStart calls
				// do not rebuild the banner or add the header twice.
				if (indexTopViewPager.getAdapter() == null)
				{
					List<String> imageList = new ArrayList<String>();
					imageList.add("/upload/201406/10/201406101820290469.jpg");
					imageList.add("/upload/201406/10/201406101820290469.jpg");
					imageList.add("/upload/201406/10/201406101820290469.jpg");
					// Three list entries give the pager three pages and the indicator three dots;
					// "other" is passed as it stands.
					indexTopViewPagerAdapter = new TopViewPagerAdapter(getActivity(),imageList,"other");

					indexTopViewPager.setAdapter(indexTopViewPagerAdapter);
					indexCirclePageIndicator.setViewPager(indexTopViewPager);
					
					// Clears anything left in the container, so it ends up holding only the
					// header.
					ll_top_picture_view.removeAllViews();
					ll_top_picture_view.addView(indexHeaderView);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
	
	
	
}
