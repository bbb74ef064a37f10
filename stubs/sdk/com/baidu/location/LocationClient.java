/* Stand-in for the Baidu Location SDK's LocationClient. There is no location source here: it
 * reports nothing until a test gives it a location through setLocation. */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static List<LocationClient> sStartedClients = new ArrayList<>();

	private List<BDLocationListener> mListeners = new ArrayList<>();
	private LocationClientOption mOption;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	/**
	 * The option's scan span is never used here; the real client repeats fixes at that interval.
	 */
	public void start() {
		if (!sStartedClients.contains(this)) {
			sStartedClients.add(this);
		}
	}

	public void stop() {
		sStartedClients.remove(this);
	}

	public boolean isStarted() {
		return sStartedClients.contains(this);
	}

	/**
	 * Test hook: hands the location to the listeners of every started client, on the caller's
	 * thread.
	 */
	public static void setLocation(BDLocation location) {
		for (LocationClient client : new ArrayList<>(sStartedClients)) {
			for (BDLocationListener listener : new ArrayList<>(client.mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}
}
