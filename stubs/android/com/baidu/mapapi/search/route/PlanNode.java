// Stand-in for a Baidu route end point: a coordinate, or a city and place name; no route service reads it here.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
	public static PlanNode withLocation(LatLng location) {
		return new PlanNode();
	}

	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		return new PlanNode();
	}
}
