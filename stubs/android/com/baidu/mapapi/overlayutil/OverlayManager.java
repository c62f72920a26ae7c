// Stand-in for the Baidu overlay helper: accepts the calls; nothing is drawn here.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void addToMap() {
	}

	public void removeFromMap() {
	}

	public void zoomToSpan() {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
