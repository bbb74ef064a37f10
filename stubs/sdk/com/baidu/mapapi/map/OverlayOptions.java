/* Stand-in for the Baidu Map SDK's OverlayOptions: describes an overlay before it is added. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** Builds the overlay that BaiduMap.addOverlay adds. */
	abstract Overlay newOverlay();
}
