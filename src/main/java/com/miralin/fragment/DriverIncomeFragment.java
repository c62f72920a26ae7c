/*
 * Loads and shows the driver's income orders once each time the view is created. onCreateView
 * calls initData, which checks connectivity and then runs PostGatherIncomeListTask. That task
 * fetches orders with states "5,6" in the background. It parses the JSON result into a list of
 * Order, binds it to the pull-to-refresh list and writes the count into income_layout_tv. Any
 * failure or empty result clears the list adapter.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.MyWalletListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DriverIncomeFragment extends Fragment implements View.OnClickListener {
	
	private AppContext appContext;
	private PullToRefreshListView driver_publish_list;
	private TextView income_layout_tv;
	private TextView consume_layout_tv;
	private String errorCode = "";
	/**
	 * Keeps the exception caught on the background thread so onPostExecute can show its message.
	 */
	private AppException appException;
	private MyWalletListAdapter adapter;

	//还是保持初始化方法和初始化布局分隔开
	private void initHelper() {
		appContext = AppContext.getInstance();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化工具类和重复使用的变量
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_mywallet, container, false);
		initView(rootView);
		initData();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车主收入页");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车主收入页");
	}
	
	private void initView(View rootView) {
		income_layout_tv = (TextView) rootView.findViewById(R.id.income_layout_tv);
		driver_publish_list = (PullToRefreshListView) rootView.findViewById(R.id.driver_publish_list);
	}
	
	private void initData() {
		// When offline only a toast appears; no request is made, and the list keeps its inflated,
		// empty state.
		if(!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}else {
			new PostGatherIncomeListTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No view ids are handled, so every click is ignored.
		default:
			break;
		}
	}

	public class PostGatherIncomeListTask extends AsyncTask<String, Integer, Result>{
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Result doInBackground(String... params) {
			Result response = new Result();
			try {
				// Both states go in one comma-separated string; 0 and 10000 are passed as given,
				// with an empty final argument.
				response = AppContext.GetOrderByState(appContext, CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), "5,6" ,0, 10000, "");
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}
			
			return response;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// The task can finish after the fragment has detached; returning early skips all view
			// and adapter work.
			if (getActivity() == null) {
				return;
			}
			// On "200" (AppException) a toast is shown and the list is cleared.
			if(errorCode.equals("100")){
				if(result != null && result.isSuccess()){
					String gatherString = result.getResultData();
					if (!CommonUtil.stringIsEmpty(gatherString)){
						// The TypeToken keeps the generic element type, so Gson builds Order
						// objects rather than generic maps.
						List<Order> orderList = new Gson().fromJson(gatherString, new TypeToken<List<Order>>(){}.getType());
						if (!CommonUtil.listIsEmpty(orderList)){
							adapter = new MyWalletListAdapter(getActivity(), orderList, driver_publish_list);
							driver_publish_list.setAdapter(adapter);
							// The text shows how many orders arrived, e.g. three orders give "3",
							// not a summed amount.
							income_layout_tv.setText(String.valueOf(orderList.size()));
						}else{
							// Setting a null adapter clears any list shown before, so stale orders
							// never remain after an empty result.
							driver_publish_list.setAdapter(null);
						}
					}else{
						//如果字符串为空
						driver_publish_list.setAdapter(null);
					}
				}else{
					driver_publish_list.setAdapter(null);
				}
			}else{
				appException.makeToast(appContext);
				driver_publish_list.setAdapter(null);
			}
		}
		
        @Override  
        protected void onProgressUpdate(Integer... values) {//当在doInBackground()中调用了publishProgress()时，该方法就会被调用  
        	
        }

	}

}
