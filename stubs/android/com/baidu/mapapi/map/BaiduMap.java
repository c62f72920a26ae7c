// Stand-in for the Baidu map controller: accepts the calls and keeps the listeners; nothing is drawn here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;

	public void clear() {
	}

	public void hideInfoWindow() {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}
}
