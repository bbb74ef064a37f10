/* Stand-in for the Baidu Cloud Push SDK's PushMessageReceiver. There is no push service here: the
 * PushManager stand-in sends the app its bind result and notification clicks as broadcasts, and this
 * receiver hands each one to its callback. Only the callbacks the app overrides are here. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			// No app id or request id exists here: both are null.
			onBind(context, intent.getIntExtra("errorCode", 0), null,
					intent.getStringExtra("userId"), intent.getStringExtra("channelId"), null);
		} else if (ACTION_CLICK.equals(intent.getAction())) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("customContent"));
		}
	}

	/** The answer to startWork: errorCode 0 when bound, with the ids that push messages are sent to. */
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	/** The user tapped a notification that the push service showed. */
	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
