/* Stand-in for the Baidu Cloud Push SDK's PushManager. There is no push service here: it records
 * that push was started and which notification builders were set, answers startWork with a bind
 * broadcast carrying a user id and a channel id that it makes, and lets a test deliver a
 * notification click. Both broadcasts go to the app's PushMessageReceiver. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PushManager {

	private static boolean sStarted;
	private static Context sContext;
	private static int sLoginType;
	private static String sApiKey;
	private static Map<Integer, PushNotificationBuilder> sBuilders = new HashMap<>();
	/** This device's ids with the push service, made on the first startWork. */
	private static String sUserId;
	private static String sChannelId;

	public static void startWork(Context context, int loginType, String apiKey) {
		sStarted = true;
		sContext = context;
		sLoginType = loginType;
		sApiKey = apiKey;
		// The ids are made at random and kept for the process, unlike the push service, which gets
		// them from its server.
		if (sChannelId == null) {
			Random random = new Random();
			sUserId = String.valueOf(Math.abs(random.nextLong()));
			sChannelId = String.valueOf(Math.abs(random.nextLong()));
		}
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("errorCode", 0).putExtra("userId", sUserId).putExtra("channelId", sChannelId));
	}

	/** Test hook: the user taps a notification with this title, description and custom content. */
	public static void clickNotification(Context context, String title, String description, String customContent) {
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICK).setPackage(context.getPackageName())
				.putExtra("title", title).putExtra("description", description).putExtra("customContent", customContent));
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
