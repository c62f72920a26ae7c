/*
 * Lets the user pick a route, either by searching on typed text or by choosing from a saved
 * history, and returns the chosen route to the calling screen as an activity result. onCreate
 * builds the views, reads a caller tag and an optional start address from the intent, and fills
 * the list with history stored in shared preferences under "history_route_area". The search button
 * starts PostTask, which queries routes off the main thread and replaces the list adapter with the
 * results. Tapping any row, whether from history or from results, sets a result code chosen by the
 * caller tag and finishes the activity. When a start address was passed in, history is filtered to
 * routes starting there, the search uses it as the fixed start, and tapped routes are appended to
 * history.
 */
package com.miralin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.PublishPositionAdapter;
import com.miralin.adapter.PublishPositionHintAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Result;
import com.miralin.bean.Route;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PublishPositionActivity extends BaseFragmentActivity implements View.OnClickListener{

	private EditText tv_title_et;
	private LinearLayout tt_base_left_back;
	private TextView btn_left,btn_right;
	private Button btn_search_address;
	private AppContext appContext;
	private AppException appException;
	/**
	 * Caller tag from the intent extra "fromActivity"; the row click handler compares it with
	 * fixed strings to pick the result code.
	 */
	private String fromActivity = "";
	private ListView publish_position_list;
	private PublishPositionAdapter searchAdapter;
	private PublishPositionHintAdapter historyAdatper;
	/**
	 * Holds the last parsed search result, replaced on each successful search.
	 */
	private List<Route> searchList;
	/**
	 * Mirrors the JSON list kept under the "address" key; saveHistorySearch appends to it and
	 * rewrites the whole list.
	 */
	private List<Route> historyList;
	private boolean isCanSearch = false;
	private CustomProgressDialog progressDialog;
	private CountDownTimer countDownTimer;
	private int secondTotal = 8;
	/**
	 * Set by doInBackground to "100" when the request returned and to "200" when it threw
	 * AppException, then read by onPostExecute to choose between showing results and showing the
	 * stored exception.
	 */
	private String errorCode = "";
	private String startX;
	private String startY;
	private String endX;
	private String endY;
	private SharedPreferences mySharedPreferences;
	/**
	 * Optional start address from the intent. When non-empty it filters the history, is sent as
	 * the route start in the search, flips the adapter flag and turns on saving of tapped routes.
	 */
	private String transStartAddress = "";
	/**
	 * Stays true while history is shown and becomes false once search results replace it; it is
	 * sent back only to the two passenger callers.
	 */
	private boolean isCurrentHistoryList = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.activity_publish_position);
		initView(savedInstanceState);
		
		fromActivity = getIntent().getStringExtra("fromActivity");
		transStartAddress = getIntent().getStringExtra("transStartAddress");
		appContext.addActivity(this);
		
		if (!appContext.isNetworkConnected()) {// 网络没有连接
			ToastUtil.showLong(appContext,
					com.miralin.R.string.network_not_connected);
		}
		// Must run after initView and the intent reads, because it needs publish_position_list and
		// transStartAddress.
		initHistoryAddress();
	}
	
	// 历史搜索是否已存在
	private boolean isHistoryExits(Route searchAddress){
		// Duplicates are matched by route id alone, so two routes with the same id count as one
		// even if their other fields differ; an empty history gives false.
		boolean result = false;
		if(!CommonUtil.listIsEmpty(historyList)){
			for(Route entity:historyList){
				if(entity.getId()==searchAddress.getId()){
					result  = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so it goes through defaultFinish like the on-screen
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running timer so it cannot tick after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("地址查询页");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("地址查询页");
	}

	private void initData() {
		
	}

	private void initHistoryAddress(){
		if (historyList == null) {
			historyList = new ArrayList<Route>();
		}
		
		String routeInfo = this.getSharedPreferences("history_route_area", MODE_PRIVATE).getString("address", "");
		// This assignment replaces the list created above with whatever Gson parses from the
		// stored JSON.
		historyList = new Gson().fromJson(routeInfo,new TypeToken<List<Route>>(){}.getType());
		if(!CommonUtil.listIsEmpty(historyList)){
			List<Route> tempList = new ArrayList<Route>();
			if(!CommonUtil.stringIsEmpty(transStartAddress)){ // 装货地址
				for(Route route:historyList){
					// Example: with transStartAddress "A" and stored routes {id 3, start A}, {id
					// 0, start A} and {id 5, start B}, only id 3 is kept.
					if(route.getId()>0 && !CommonUtil.stringIsEmpty(route.getStart()) && route.getStart().equals(transStartAddress)){
						tempList.add(route);
					}
				}
				// If the filter keeps nothing, no adapter is set and the list stays empty.
				if(!CommonUtil.listIsEmpty(tempList)){
					isCurrentHistoryList = true;
					historyAdatper = new PublishPositionHintAdapter(appContext, tempList, publish_position_list);
					publish_position_list.setAdapter(historyAdatper);
				}
			}else{
				isCurrentHistoryList = true;
				historyAdatper = new PublishPositionHintAdapter(appContext, historyList, publish_position_list);
				publish_position_list.setAdapter(historyAdatper);
			}
			
			
		}
	}
	
	/**
	 * Builds a Route from the tapped row. When its id is not in history yet, the route is appended
	 * and the full list is written back as JSON; commit writes synchronously before the activity
	 * finishes.
	 */
	private void saveHistorySearch(String start,String end,String city,int Id,String areaCode,String startPointX , String startPointY , String endPointX , String endPointY){
		Route entity  = new Route();
		entity.setCity(city);
		entity.setStart(start);
		entity.setEnd(end);
		entity.setStartPointX(startPointX);
		entity.setStartPointY(startPointY);
		entity.setEndPointX(endPointX);
		entity.setEndPointY(endPointY);
		entity.setId(Id);
		entity.setAreaCode(areaCode);
		if(!isHistoryExits(entity)){
    		SharedPreferences mycity = this.getSharedPreferences("history_route_area", MODE_PRIVATE);
    		SharedPreferences.Editor edit = mycity.edit();
    		if (historyList == null) {
    			historyList = new ArrayList<Route>();
    		}
    		historyList.add(entity);
    		edit.putString("address", new Gson().toJson(historyList));
			edit.commit();
    	}
	}
	
	
	private void initView(Bundle savedInstanceState) {
		btn_left = (TextView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		tv_title_et = (EditText) findViewById(R.id.tv_title_et);
		tv_title_et.setText("");
		btn_right = (TextView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		tt_base_left_back = (LinearLayout) findViewById(R.id.ll_left);
		
		btn_search_address = (Button) findViewById(R.id.btn_search_address);
		btn_search_address.setOnClickListener(this);
		// ListView
		publish_position_list = (ListView) findViewById(R.id.publish_position_list);
		publish_position_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The item comes from whichever adapter is current, so one handler serves both
				// history rows and search rows.
				Route searchAddress = (Route) publish_position_list.getAdapter().getItem(position);
				// A route counts as having coordinates only when all four values are non-null; in
				// that case they are saved to "latAndLon" for later rows that lack them.
				if(searchAddress.getStartPointX()!=null && searchAddress.getStartPointY()!=null && searchAddress.getEndPointX()!=null &&searchAddress.getEndPointY()!=null){
					startX = searchAddress.getStartPointX();
					startY = searchAddress.getStartPointY();
					endX = searchAddress.getEndPointX();
					endY = searchAddress.getEndPointY();
					mySharedPreferences = getSharedPreferences("latAndLon", MODE_PRIVATE);
					SharedPreferences.Editor edit = mySharedPreferences.edit();
					edit.putString("startX", startX);
					edit.putString("startY", startY);
					edit.putString("endX", endX);
					edit.putString("endY", endY);
					edit.commit();
				}else{
					// Falls back to the last saved coordinates, or "" if none were ever saved. For
					// example, tapping a route without points after one that had them sends the
					// earlier route's points.
					SharedPreferences preferences = getSharedPreferences("latAndLon", MODE_PRIVATE);
					startX = preferences.getString("startX", "");
					startY = preferences.getString("startY", "");
					endX = preferences.getString("endX", "");
					endY = preferences.getString("endY", "");	
				}
				
				// Only routes picked while a start address was passed in are added to history,
				// which matches the history filter in initHistoryAddress.
				if(!CommonUtil.stringIsEmpty(transStartAddress)){
					saveHistorySearch(searchAddress.getStart(),searchAddress.getEnd(),searchAddress.getCity(),searchAddress.getId(),CommonUtil.stringIsEmpty(searchAddress.getAreaCode())? "":searchAddress.getAreaCode(),startX,startY,endX,endY);
				}
				
				Intent addressIntent = new Intent();
				addressIntent.putExtra("searchAddress", searchAddress.getStart());
				addressIntent.putExtra("city", searchAddress.getCity());
				addressIntent.putExtra("start", searchAddress.getStart());
				addressIntent.putExtra("end", searchAddress.getEnd());
				addressIntent.putExtra("routeId", searchAddress.getId());
				
				addressIntent.putExtra("startPointX", startX);	
				addressIntent.putExtra("startPointY",startY);
				addressIntent.putExtra("endPointX", endX);	
				addressIntent.putExtra("endPointY", endY);

				addressIntent.putExtra("areaCode", CommonUtil.stringIsEmpty(searchAddress.getAreaCode())? "":searchAddress.getAreaCode());
				// Maps the caller tag to a result code: for example "routeto" gives 400 and
				// "editroutefrom" gives 700. Any other tag sets no result before finishing.
				if (fromActivity.equals("publishfrom")) {
					PublishPositionActivity.this.setResult(100, addressIntent);
				}else if(fromActivity.equals("publishto")){
					PublishPositionActivity.this.setResult(200, addressIntent);
				}else if(fromActivity.equals("routefrom")){
					PublishPositionActivity.this.setResult(300, addressIntent);
				}else if(fromActivity.equals("routeto")){
					PublishPositionActivity.this.setResult(400, addressIntent);
				}else if(fromActivity.equals("editroutefrom")){
					PublishPositionActivity.this.setResult(700, addressIntent);
				}else if(fromActivity.equals("editrouteto")){
					PublishPositionActivity.this.setResult(800, addressIntent);
				}else if (fromActivity.equals("passengerDilverCome")) {
					addressIntent.putExtra("isCurrentHistoryList", isCurrentHistoryList);
					PublishPositionActivity.this.setResult(500, addressIntent);
				}else if(fromActivity.equals("passengerDilverGo")){
					addressIntent.putExtra("isCurrentHistoryList", isCurrentHistoryList);
					PublishPositionActivity.this.setResult(600, addressIntent);
				}
				defaultFinish();
			}
		});
	}

	/**
	 * Starts PostTask only when the trimmed input is non-empty and the network type is not 0;
	 * otherwise it shows a toast and does nothing else.
	 */
	private void addressSearch() {
		String currentCity = appContext.getProperty("currentCity");
		if (!CommonUtil.stringIsEmpty(currentCity)) {
			currentCity = appContext.getProperty("currentCity");
		}
		String start = tv_title_et.getText().toString().trim();
		if (CommonUtil.stringIsEmpty(start)) { // 起点为空
			ToastUtil.showLong(this,"请先输入地址，然后点击查询");
		} else {
			if (appContext.getNetworkType() == 0) { // 网络连接异常
				ToastUtil.showLong(this,"当前网络链接异常，请稍后再试");
			} else {
				new PostTask().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			defaultFinish();
			break;
		case R.id.btn_search_address:
			addressSearch();
			break;
		case R.id.btn_right:
			// Clears the input and empties the list; history is not shown again until
			// initHistoryAddress runs once more.
			tv_title_et.setText("");
			publish_position_list.setAdapter(null);
			break;
		case R.id.ll_left:
			defaultFinish();
			break;
		default:
			break;
		}
	}



	/**
	 * Runs one route search: a progress dialog is shown before the work, the request runs in the
	 * background, and the list is updated on the main thread.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is dismissed first, so it closes on every outcome below.
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null && result.isSuccess()) {
					String routeInfo = result.getResultData();
					if (!CommonUtil.stringIsEmpty(routeInfo)) {
						try{
							// Parsing sits inside the try, so malformed JSON shows a toast and
							// leaves the current adapter in place.
							List<Route> lineList = new Gson().fromJson(routeInfo,new TypeToken<List<Route>>(){}.getType());
							if (!CommonUtil.listIsEmpty(lineList)) {
								searchList = lineList;
								if (searchList != null) {
									isCurrentHistoryList = false;
									// The adapter's boolean is false when a start address was
									// passed in and true otherwise.
									if(!CommonUtil.stringIsEmpty(transStartAddress)){  // 卸货地
										searchAdapter = new PublishPositionAdapter(appContext, searchList, publish_position_list,false);
									}else{
										searchAdapter = new PublishPositionAdapter(appContext, searchList, publish_position_list,true);
									}
									
									publish_position_list.setAdapter(searchAdapter);
									
								}
							}else{
								publish_position_list.setAdapter(null);
								ToastUtil.showLong(PublishPositionActivity.this, "未获取到线路数据");
							}
						}catch(Exception ex){
							ToastUtil.showLong(PublishPositionActivity.this, "数据解析异常");
						}
					}else{
						publish_position_list.setAdapter(null);
						ToastUtil.showLong(PublishPositionActivity.this, "未获取到线路数据");
					}
					
                }else{
					publish_position_list.setAdapter(null);
                	ToastUtil.showLong(PublishPositionActivity.this, "系统异常：" + result.getErrorMessage());
                }
				
			} else {
				// The request threw, so appException was set in doInBackground and shows its own
				// message.
				publish_position_list.setAdapter(null);
				appException.makeToast(PublishPositionActivity.this);
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected Result doInBackground(String... params) {
			// Returned unchanged if the request throws, so onPostExecute always receives a
			// non-null Result on that path.
			Result result = new Result();
			// 创建Http请求
			try {
				// With a start address, it is sent as the first route argument and the typed text
				// as the second; without one, the typed text is sent first and the second is "".
				if(!CommonUtil.stringIsEmpty(transStartAddress)){  // 卸货地
					result = AppContext.customerRequestRoute(appContext,CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), transStartAddress, tv_title_et.getText().toString().trim(),"");
				}else{
					result = AppContext.customerRequestRoute(appContext,CommonUtil.getDeviceId(appContext), appContext.getProperty("user_phone"), tv_title_et.getText().toString().trim(),"","");
				}
				errorCode = "100";
			} catch (AppException e) {
				errorCode = "200";
				appException = e;
			}
			return result;
		}
	}

	// 显示
	private void startProgressDialog() {
		// The dialog is created on first use and kept until stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(PublishPositionActivity.this);
			progressDialog.setMessage("正在处理，请稍后...");
		}
		progressDialog.show();
	}

	// 隐藏
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next search create a fresh dialog.
			progressDialog = null;
		}
	}
}
