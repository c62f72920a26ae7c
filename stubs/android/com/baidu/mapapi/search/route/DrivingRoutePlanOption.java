// Stand-in for a Baidu driving route request: its two end points.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	private PlanNode from;
	private PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
