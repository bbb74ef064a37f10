/* Stand-in for the Baidu Map SDK's RouteLine: a route with its start and end points. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine<T> {

	private LatLng mStarting;
	private LatLng mTerminal;

	public LatLng getStarting() {
		return mStarting;
	}

	public void setStarting(LatLng starting) {
		mStarting = starting;
	}

	public LatLng getTerminal() {
		return mTerminal;
	}

	public void setTerminal(LatLng terminal) {
		mTerminal = terminal;
	}
}
