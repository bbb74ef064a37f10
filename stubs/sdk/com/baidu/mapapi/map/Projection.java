/* Stand-in for the Baidu Map SDK's Projection: converts between map positions and screen points,
 * linearly at 100000 px per degree with the map centre at point (0, 0) and y growing southwards. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private static final double PX_PER_DEGREE = 1e5;

	private LatLng mCenter;

	Projection(LatLng center) {
		mCenter = center;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round((latLng.longitude - mCenter.longitude) * PX_PER_DEGREE),
				(int) Math.round((mCenter.latitude - latLng.latitude) * PX_PER_DEGREE));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(mCenter.latitude - point.y / PX_PER_DEGREE,
				mCenter.longitude + point.x / PX_PER_DEGREE);
	}
}
