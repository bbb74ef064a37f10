/* Stand-in for the Baidu Cloud Push SDK's PushManager. There is no push service here: it records
 * that push was started and which notification builders were set. */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

	private static boolean sStarted;
	private static Context sContext;
	private static int sLoginType;
	private static String sApiKey;
	private static Map<Integer, PushNotificationBuilder> sBuilders = new HashMap<>();

	public static void startWork(Context context, int loginType, String apiKey) {
		sStarted = true;
		sContext = context;
		sLoginType = loginType;
		sApiKey = apiKey;
	}

	public static void setNotificationBuilder(Context context, int id, PushNotificationBuilder builder) {
		sBuilders.put(id, builder);
	}

	/** Whether startWork was called (for tests). */
	public static boolean isStarted() {
		return sStarted;
	}

	/** The context given to startWork (for tests). */
	public static Context getContext() {
		return sContext;
	}

	/** The login type given to startWork (for tests). */
	public static int getLoginType() {
		return sLoginType;
	}

	/** The api key given to startWork (for tests). */
	public static String getApiKey() {
		return sApiKey;
	}

	/** The builder set for the id, or null (for tests). */
	public static PushNotificationBuilder getNotificationBuilder(int id) {
		return sBuilders.get(id);
	}
}
