/* Stand-in for the Baidu Map SDK's BitmapDescriptor: remembers the resource id or view it came from. */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private int mResourceId;
	private View mView;

	BitmapDescriptor(int resourceId, View view) {
		mResourceId = resourceId;
		mView = view;
	}

	/** The drawable id given to fromResource, or 0 (for tests). */
	public int getResourceId() {
		return mResourceId;
	}

	/** The view given to fromView, or null (for tests). */
	public View getView() {
		return mView;
	}
}
