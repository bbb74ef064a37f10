/* Stand-in for the Baidu Map SDK's InfoWindow: a popup at a map position. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private BitmapDescriptor mBitmapDescriptor;
	private LatLng mPosition;
	private int mYOffset;
	private OnInfoWindowClickListener mListener;

	/** Called when the popup is tapped. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmapDescriptor = bd;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}

	/** The popup's content (for tests). */
	public BitmapDescriptor getBitmapDescriptor() {
		return mBitmapDescriptor;
	}

	/** The popup's position (for tests). */
	public LatLng getPosition() {
		return mPosition;
	}

	/** The popup's y offset in pixels (for tests). */
	public int getYOffset() {
		return mYOffset;
	}

	/** The click listener (for tests). */
	public OnInfoWindowClickListener getListener() {
		return mListener;
	}
}
