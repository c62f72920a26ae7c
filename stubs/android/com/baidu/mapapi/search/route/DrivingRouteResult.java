// Stand-in for a Baidu driving route answer: its status and route lines.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

	public DrivingRouteResult(ERRORNO error) {
		this.error = error;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
