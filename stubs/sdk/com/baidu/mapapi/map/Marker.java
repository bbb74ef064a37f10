/* Stand-in for the Baidu Map SDK's Marker: a marker added to a BaiduMap. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;
	private Bundle mExtraInfo;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		mPosition = position;
		mIcon = icon;
		mZIndex = zIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** The marker's icon (for tests). */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	/** The marker's z-index (for tests). */
	public int getZIndex() {
		return mZIndex;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}
}
