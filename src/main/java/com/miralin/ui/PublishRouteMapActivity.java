/*
 * Shows a driving route between two places on a Baidu map. onCreate builds the views and the route
 * search, then copies the start and end data from the launching Intent. On each start, if the
 * network is up, onStart issues a driving search. The result arrives asynchronously in
 * onGetDrivingRouteResult, which draws the first route line through a MyDrivingRouteOverlay. The
 * useDefaultIcon flag is shared between changeRouteIcon and the overlay's marker getters, and the
 * MapView and search object follow the activity lifecycle through onPause, onResume and onDestroy.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class PublishRouteMapActivity extends BaseFragmentActivity implements
		View.OnClickListener, BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener {
	private LinearLayout tt_base_left_back;
	private ImageView btn_left;
	private TextView tv_title;
	private AppContext appContext;
	private Intent currenIntent;
	/**
	 * All eight values come straight from Intent extras and may be null; coordinates stay strings
	 * and are parsed only when the search is built.
	 */
	private String fromAddress,toAddress,fromCity,toCity,fromlat,fromlon,tolat,tolon;
	// 地图相关
	private RouteLine route = null;
	/**
	 * Set only after a successful driving result; changeRouteIcon does nothing while it is null.
	 */
	private OverlayManager routeOverlay = null;
	private MapView mMapView = null;	// 地图View
	private BaiduMap mBaidumap = null;
	private int nodeIndex = -1;
	/**
	 * Read by MyDrivingRouteOverlay whenever markers are drawn, so flipping it and re-adding the
	 * overlay changes the start and end icons.
	 */
	private boolean useDefaultIcon = false;

	// 搜索相关
	private RoutePlanSearch mSearch = null; // 搜索模块

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_scan_map);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		initIntentData();
		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}
	/**
	 * 初始化页面传参
	 */
	private void initIntentData() {
		currenIntent = getIntent();
		fromAddress = currenIntent.getStringExtra("fromAddress");
		toAddress = currenIntent.getStringExtra("toAddress");
		fromCity = currenIntent.getStringExtra("fromCity");
		 toCity = currenIntent.getStringExtra("toCity");
		 fromlat = currenIntent.getStringExtra("fromlat");
		 fromlon = currenIntent.getStringExtra("fromlon");
		 tolat = currenIntent.getStringExtra("tolat");
		 tolon = currenIntent.getStringExtra("tolon");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == (KeyEvent.KEYCODE_BACK)) {
			defaultFinish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen clears the map and searches again.
		initData();
	}
	private void initData() {
		// Without a connection no search is issued and the map stays empty; onCreate has already
		// shown the offline toast.
		if (appContext.isNetworkConnected()) {
			initBaiduMap();
		} else
			return;
	}
	

	
	private void initView(Bundle savedInstanceState) {
		btn_left=(ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title=(TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("查看地图");
		btn_left.setOnClickListener(this);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.fragment_scan_mapview);
		mBaidumap = mMapView.getMap();
		// 设置地图点击事件监听
		mBaidumap.setOnMapClickListener(this);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Registers this activity for the asynchronous route results; the transit and walking
		// callbacks stay empty because only drivingSearch is called.
		mSearch.setOnGetRoutePlanResultListener(this);
		tt_base_left_back=(LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;

		}
	}

	private void initBaiduMap() {
		route = null;
		// Clears any overlay from a previous start so a repeated search does not stack routes.
		mBaidumap.clear();

		// 设置起终点信息：有坐标时按坐标，否则按城市名和地址
		PlanNode stNode ;
		PlanNode enNode ;
		
		// Coordinates are used only when both latitude strings have at least two characters; the
		// longitudes are not checked, and parseDouble throws NumberFormatException on a
		// non-numeric string. For example fromlat "3" fails the length test and the search falls
		// back to city and address names.
		if(fromlat!=null&&fromlat.length()>=2&&tolat!=null&&tolat.length()>=2){
			 stNode = PlanNode.withLocation(new LatLng(Double.parseDouble(fromlon), Double.parseDouble(fromlat)));
			 enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(tolon), Double.parseDouble(tolat)));
		}else{
			 stNode = PlanNode.withCityNameAndPlaceName(fromCity, fromAddress);
			 enNode = PlanNode.withCityNameAndPlaceName(toCity, toAddress);
		}
		
		// The search runs asynchronously; its route comes back through onGetDrivingRouteResult.
		mSearch.drivingSearch((new DrivingRoutePlanOption())
				.from(stNode).to(enNode));
	
	}
	

	@Override
	public void onMapClick(LatLng point) {
		// Tapping anywhere on the map closes an open info window.
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves POI taps unhandled here.
		return false;
	}
	// 切换起终点图标
	public void changeRouteIcon(View v) {
		if (routeOverlay == null) {
			return;
		}
		if (useDefaultIcon) {
			((Button) v).setText("自定义起终点图标");
			Toast.makeText(this, "将使用系统起终点图标", Toast.LENGTH_SHORT).show();

		} else {
			((Button) v).setText("系统起终点图标");
			Toast.makeText(this, "将使用自定义起终点图标", Toast.LENGTH_SHORT).show();

		}
		useDefaultIcon = !useDefaultIcon;
		// Removing and re-adding the overlay redraws the markers, so the getters below are
		// consulted again with the new flag value.
		routeOverlay.removeFromMap();
		routeOverlay.addToMap();
	}

	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// When the flag is false, null is returned instead of a drawable.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any error, including an ambiguous address, ends here with a not-found toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.showLong(this, "抱歉，未找到您要找的路线");
			return;
		}

		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first of the returned route lines is kept and drawn.
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;
			// The overlay receives marker taps on the map.
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// Moves and zooms the camera so the whole route fits in view.
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}
	@Override
	protected void onPause() {
		// The MapView is given each lifecycle event so its rendering pauses and resumes with the
		// activity.
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("查看地图页");
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("查看地图页");
	}

	@Override
	protected void onDestroy() {
		// Releases the search module before the map view is destroyed.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	

}
