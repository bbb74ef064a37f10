/* Stand-in for the Baidu Map SDK's RoutePlanSearch. There is no route service here: a driving
 * search answers at once, on the caller's thread, with one route line straight from the start to
 * the end, or with RESULT_NOT_FOUND when either point is missing. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/** Answers with the route from the option's start to its end; returns true (request taken). */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult result = new DrivingRouteResult();
		if (option.getFrom().getLocation() == null || option.getTo().getLocation() == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			DrivingRouteLine line = new DrivingRouteLine();
			line.setStarting(option.getFrom().getLocation());
			line.setTerminal(option.getTo().getLocation());
			result.getRouteLines().add(line);
		}
		if (mListener != null) {
			mListener.onGetDrivingRouteResult(result);
		}
		return true;
	}
}
