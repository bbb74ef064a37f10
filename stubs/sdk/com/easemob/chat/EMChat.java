/* Stand-in for the Easemob IM SDK's EMChat: keeps the application context and the settings it is given. */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();

	Context mAppContext;
	private boolean mDebugMode;
	private boolean mAutoLogin = true;
	private boolean mAppInited;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		mAppContext = context.getApplicationContext();
	}

	public void setDebugMode(boolean enabled) {
		mDebugMode = enabled;
	}

	public void setAutoLogin(boolean enabled) {
		mAutoLogin = enabled;
	}

	public void setAppInited() {
		mAppInited = true;
	}
}
