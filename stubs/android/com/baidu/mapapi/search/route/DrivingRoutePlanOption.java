// Stand-in for a Baidu driving route request: its two end points; no route service reads them here.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	public DrivingRoutePlanOption from(PlanNode from) {
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		return this;
	}
}
