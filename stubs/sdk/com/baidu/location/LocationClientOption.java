/* Stand-in for the Baidu Location SDK's LocationClientOption: settings of a LocationClient. */
package com.baidu.location;

public class LocationClientOption {

	private String mCoorType;
	private boolean mOpenGps;
	private int mScanSpan;

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public String getCoorType() {
		return mCoorType;
	}

	public void setOpenGps(boolean enabled) {
		mOpenGps = enabled;
	}

	public boolean isOpenGps() {
		return mOpenGps;
	}

	/** Interval between fixes in milliseconds. */
	public void setScanSpan(int ms) {
		mScanSpan = ms;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
