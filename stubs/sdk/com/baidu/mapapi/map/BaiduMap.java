/* Stand-in for the Baidu Map SDK's BaiduMap: draws nothing, keeps its markers, info window,
 * my-location state, centre and listeners so that tests can read them. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private List<Marker> mMarkers = new ArrayList<>();
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfiguration;
	private LatLng mCenter = new LatLng(0, 0);
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;

	/** Called when a marker is tapped. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Called when the map or a point of interest on it is tapped. */
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	/** Adds a marker built from the options and returns it. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		if (overlay instanceof Marker) {
			mMarkers.add((Marker) overlay);
		}
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mCenter = update.target;
	}

	/**
	 * Takes effect at once here; the real map animates to the new status over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mCenter = update.target;
	}

	public Projection getProjection() {
		return new Projection(mCenter);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfiguration = config;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** Markers added so far (for tests). */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/** The shown info window, or null (for tests). */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/** Whether the my-location layer is on (for tests). */
	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/** The last my-location data (for tests). */
	public MyLocationData getLocationData() {
		return mLocationData;
	}

	/** The my-location configuration (for tests). */
	public MyLocationConfiguration getLocationConfiguration() {
		return mLocationConfiguration;
	}

	/** The centre last set by setMapStatus or animateMapStatus (for tests). */
	public LatLng getMapCenter() {
		return mCenter;
	}

	/** Test hook: taps the marker, as a user would; returns the listener's answer. */
	public boolean tapMarker(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** Test hook: taps the map at the given point, as a user would. */
	public void tapMap(LatLng latLng) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(latLng);
		}
	}
}
