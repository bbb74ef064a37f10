/* Stand-in for the Baidu Map SDK's RoutePlanSearch. There is no route service here, so every
 * driving search answers at once, on the caller's thread, with RESULT_NOT_FOUND and no route. */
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

	/** Answers with RESULT_NOT_FOUND and an empty route list; returns true (request taken). */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult result = new DrivingRouteResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		if (mListener != null) {
			mListener.onGetDrivingRouteResult(result);
		}
		return true;
	}
}
