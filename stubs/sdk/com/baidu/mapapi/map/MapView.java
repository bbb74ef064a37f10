/* Stand-in for the Baidu Map SDK's MapView: an empty view group that owns one BaiduMap. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

	private BaiduMap mBaiduMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Empty here; the real MapView pauses, resumes and releases its rendering in these.
	 */
	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
