/* Stand-in for the Baidu Map SDK's DrivingRouteResult: the answer of a driving route search. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private List<DrivingRouteLine> mRouteLines = new ArrayList<>();

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
