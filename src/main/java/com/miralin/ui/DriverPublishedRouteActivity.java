/*
 * Lists the logged-in driver's routes and hosts the add-route form in publish_container on the
 * same screen. GetDriverLineTask fetches the driver record, converts each DriverLine into a Route,
 * and fills the list through PublishRouteAdapter, showing the empty label when there are none. The
 * list reloads in onStart while the form is hidden, and again whenever the form closes, so a route
 * added there appears without any extra call. The back key and the title back button both close an
 * open form before they leave the screen.
 */
package com.miralin.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.PublishRouteAdapter;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.bean.Driver;
import com.miralin.bean.DriverLine;
import com.miralin.bean.Result;
import com.miralin.bean.Route;
import com.miralin.fragment.DriverPublishRouteFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车主已发布的线路列表；"添加线路"在本界面打开 DriverPublishRouteFragment
 */
public class DriverPublishedRouteActivity extends BaseFragmentActivity implements View.OnClickListener {

	private AppContext appContext;
	private TextView tv_title;
	private LinearLayout tt_base_left_back, tt_base_right;
	private ListView routeList;
	private TextView routeEmpty;
	private View publish_container;
	/** 从用户中心进入时返回用户中心 */
	private String isFromUserCenter;
	/**
	 * Set by the background task on failure and shown by onPostExecute.
	 */
	private AppException appException;
	/**
	 * "100" after a successful request and "200" after an AppException. It is written in
	 * doInBackground and read in onPostExecute.
	 */
	private String errorCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_published_route);
		isFromUserCenter = getIntent().getStringExtra("isFromUserCenter");
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("我的线路");
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
		tt_base_right = (LinearLayout) findViewById(R.id.tt_base_right);
		tt_base_right.setOnClickListener(this);
		routeList = (ListView) findViewById(R.id.driver_published_route_list);
		routeEmpty = (TextView) findViewById(R.id.driver_published_route_empty);
		publish_container = findViewById(R.id.publish_container);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 每次回到本界面（添加、修改、删除线路之后）重新加载
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		} else if (publish_container.getVisibility() != View.VISIBLE) {
			new GetDriverLineTask().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 显示或关闭添加线路的表单
	 */
	private void showAddForm(boolean show) {
		// Looked up before the transaction, so that closing can remove whichever form instance is
		// attached.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.publish_container);
		if (show) {
			// replace drops any earlier form, so only one form is ever attached.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.publish_container, new DriverPublishRouteFragment()).commit();
		} else if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
		publish_container.setVisibility(show ? View.VISIBLE : View.GONE);
		tt_base_right.setVisibility(show ? View.GONE : View.VISIBLE);
		tv_title.setText(show ? "添加线路" : "我的线路");
		// Closing the form reloads the list, so a route just added shows up.
		if (!show && appContext.isNetworkConnected()) {
			new GetDriverLineTask().execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (publish_container.getVisibility() == View.VISIBLE) {
				showAddForm(false);
			} else {
				defaultFinish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_right:
			showAddForm(true);
			break;
		case R.id.tt_base_left_back:
			if (publish_container.getVisibility() == View.VISIBLE) {
				showAddForm(false);
			} else {
				// This screen is finished first, and the caller is reopened explicitly instead of
				// through the back stack: the user center when isFromUserCenter is "true",
				// otherwise the main screen.
				appContext.finishActivityByName(this);
				if ("true".equals(isFromUserCenter)) {	//从用户中心过来
					IntentUtil.start_activity(this, UserCenterAcitvity.class);
				} else {
					IntentUtil.start_activity(this, AppMainActivity.class);
				}
			}
			break;
		}
	}

	/**
	 * 获取车主的线路（车主信息中的 driverLines）
	 */
	public class GetDriverLineTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected Result doInBackground(String... params) {
			// Starts as an empty Result, so a value is returned even when the request throws.
			Result response = new Result();
			try {
				response = AppContext.GetDriver(appContext, CommonUtil.getDeviceId(appContext),
						appContext.getProperty("user_phone"));
				errorCode = "100";
			} catch (AppException e) {
				appException = e;
				errorCode = "200";
			}
			return response;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Any value other than "100" means the request threw, so appException is set and its
			// toast is shown instead of updating the list.
			if (!errorCode.equals("100")) {
				appException.makeToast(DriverPublishedRouteActivity.this);
				return;
			}
			List<Route> routes = new ArrayList<Route>();
			// A successful reply with empty data leaves the list empty; a rejected reply also
			// shows a failure toast.
			if (result != null && result.isSuccess() && !CommonUtil.stringIsEmpty(result.getResultData())) {
				Driver driver = new Gson().fromJson(result.getResultData(), Driver.class);
				if (driver != null && !CommonUtil.listIsEmpty(driver.getDriverLines())) {
					for (DriverLine line : driver.getDriverLines()) {
						Route route = new Route();
						// Line ids must be numeric strings, or parseInt throws
						// NumberFormatException.
						route.setId(Integer.parseInt(line.getId()));
						route.setStart(line.getStartName());
						route.setEnd(line.getEndName());
						route.setCity(line.getStartCityName());
						// DriverLine carries no coordinates, so these are set to empty strings.
						route.setStartPointX("");
						route.setStartPointY("");
						route.setEndPointX("");
						route.setEndPointY("");
						routes.add(route);
					}
				}
			} else if (result != null && !result.isSuccess()) {
				ToastUtil.showLong(DriverPublishedRouteActivity.this, "获取线路失败");
			}
			// A new adapter is set on every load, which replaces the previous list contents.
			routeList.setAdapter(new PublishRouteAdapter(DriverPublishedRouteActivity.this, routes, routeList));
			routeEmpty.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
