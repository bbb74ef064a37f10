/* Stand-in for the Baidu Map SDK's PlanNode: a start or end point of a route search. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {

	private LatLng mLocation;

	private PlanNode(LatLng location) {
		mLocation = location;
	}

	public static PlanNode withLocation(LatLng latLng) {
		return new PlanNode(latLng);
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
