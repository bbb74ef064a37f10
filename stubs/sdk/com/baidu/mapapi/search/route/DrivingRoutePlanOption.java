/* Stand-in for the Baidu Map SDK's DrivingRoutePlanOption: start and end of a driving route search. */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	private PlanNode mFrom;
	private PlanNode mTo;

	public DrivingRoutePlanOption from(PlanNode node) {
		mFrom = node;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode node) {
		mTo = node;
		return this;
	}

	public PlanNode getFrom() {
		return mFrom;
	}

	public PlanNode getTo() {
		return mTo;
	}
}
