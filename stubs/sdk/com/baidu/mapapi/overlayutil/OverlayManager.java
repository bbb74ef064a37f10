/* Stand-in for OverlayManager from the Baidu map demo source (overlayutil): adds a group of
 * overlays to a BaiduMap and centres the map on them. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected BaiduMap mBaiduMap;
	private List<Overlay> mOverlayList = new ArrayList<>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays this manager adds. */
	public abstract List<OverlayOptions> getOverlayOptions();

	public void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			mOverlayList.add(mBaiduMap.addOverlay(options));
		}
	}

	/** Centres the map on the first added marker. */
	public void zoomToSpan() {
		// The real manager fits every marker into view; this stub only recentres on the first.
		if (!mOverlayList.isEmpty() && mOverlayList.get(0) instanceof Marker) {
			Marker first = (Marker) mOverlayList.get(0);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(first.getPosition()));
		}
	}
}
