/*
 * Loads the current user's found-goods list once, when the view is created, and only if the
 * network is connected. PageTask fetches the data by the stored "user_phone" and parses the JSON
 * result into PassengerFindListEntity objects. It then fills the list, or shows the no-data or
 * failure layout. onDestroyView cancels a pending task, dismisses the dialog and drops the
 * adapter, so a recreated view builds a new adapter.
 */
package com.miralin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miralin.R;
import com.miralin.adapter.PassengerFindListAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.PassengerFindListEntity;
import com.miralin.bean.Result;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PassengerFindListFragment extends Fragment implements View.OnClickListener {

	private AppContext appContext;
	private ListView listView;
	private PassengerFindListEntity findEntity;
	private boolean isCanPost = true;
	/**
	 * Holds the exception from the last failed fetch. onPostExecute uses it to show the error
	 * toast when errorCode is "200".
	 */
	private AppException appException;
	private List<PassengerFindListEntity> goodsList = new ArrayList<PassengerFindListEntity>();
	private PassengerFindListAdapter passengerFindAdapter = null;
	private LinearLayout request_layout, loading_nodata_layout, loading_failure_layout;
	private ImageView reload_data;
	private CustomProgressDialog progressDialog = null;
	private PageTask pageTask = null;
	/**
	 * Set to "100" on the worker thread after a call returns, or "200" after AppException, then
	 * read in onPostExecute.
	 */
	private String errorCode = "100";// 错误代码

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/* 初始化上下文 */
	private void initHelper() {
		appContext = AppContext.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initHelper();
		View rootView = inflater.inflate(R.layout.fragment_passenger_find_goods_list, container,
				false);
		initView(rootView);
		// Runs after initView, because PageTask.onPreExecute sets the visibility of layouts that
		// initView looks up.
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (pageTask != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the result
			// never reaches the views of a destroyed layout.
			pageTask.cancel(true);
			pageTask = null;
		}
		stopProgressDialog();
		// Reset so the next onPostExecute in a new view creates an adapter and binds it to the new
		// ListView. The old adapter holds the old ListView.
		passengerFindAdapter = null;
		super.onDestroyView();
	}

	private void initView(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.driver_order_list);
		request_layout = (LinearLayout) rootView.findViewById(R.id.request_layout);
		loading_nodata_layout = (LinearLayout) rootView.findViewById(R.id.loading_nodata_layout);
		loading_failure_layout = (LinearLayout) rootView.findViewById(R.id.loading_failure_layout);
	}

	@Override
	public void onClick(View v) {

	}

	private void initData() {
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		} else {
			pageTask = new PageTask();
			pageTask.execute();
		}
	}

	/** 获取列表数据 **/
	public class PageTask extends AsyncTask<String, Integer, Result> {
		/**
		 * isRefresh is never read or changed by the task.
		 */
		private boolean isRefresh = false;

		@Override
		protected Result doInBackground(String... params) {
			isCanPost = false;
			Result response = null;
			try {
				response = AppContext.findGoodsList(appContext,
						appContext.getProperty("user_phone"));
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
			stopProgressDialog();
			// The call returned without throwing, but the result can still be null or a failure.
			// Those cases show a "系统异常：" toast with the server message, or with nothing appended
			// if result is null.
			if (errorCode.equals("100")) {
				listView.setVisibility(View.VISIBLE);
				if (result != null && result.isSuccess()) {
					goodsList = new Gson().fromJson(result.getResultData(),
							new TypeToken<List<PassengerFindListEntity>>() {
							}.getType());
					if (!CommonUtil.listIsEmpty(goodsList)) {
						// On the first load the adapter is created with the parsed list and bound.
						// On later loads the parsed entries go to the existing adapter through
						// addMoreDataFirst.
						if (passengerFindAdapter == null) {
							passengerFindAdapter = new PassengerFindListAdapter(getActivity(),
									goodsList, listView);
							listView.setAdapter(passengerFindAdapter);
						} else {
							passengerFindAdapter.addMoreDataFirst(goodsList);
						}
					} else {
						loading_nodata_layout.setVisibility(View.VISIBLE);// 无数据
					}
				} else {
					ToastUtil.showLong(appContext, "系统异常："
							+ (result != null ? result.getErrorMessage() : ""));
				}
			} else if (errorCode.equals("200")) {
				loading_failure_layout.setVisibility(View.VISIBLE);
				appException.makeToast(appContext);
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
			// Hides the layouts from any earlier attempt so that only the new request's outcome is
			// shown.
			request_layout.setVisibility(View.GONE);
			loading_nodata_layout.setVisibility(View.GONE);
			loading_failure_layout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
