/*
 * Shows the broadcast's "msg" extra as a short toast and then as a notification under a fixed
 * title, using the text for both ticker and body, with default sound, vibration and lights and
 * dismissal on tap.
 */
package com.solromex.tjnm.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.solromex.tjnm.R;

import java.util.UUID;

/**
 * 推送广播接收者
 * 
 */
public class AlarmBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		Toast.makeText(context, msg + "notification", Toast.LENGTH_SHORT).show();
		// 1. 获取通知管理者
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 2. 构建通知
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context);
		// 设置显示图标
		notification.setSmallIcon(R.drawable.ic_launcher);
		// 设置通知栏标题和内容部分
		notification.setContentTitle("节目预告");
		notification.setTicker(msg);
		notification.setContentText(msg);

		// setAutoCancel() : 能够使得当点击通知后立即让其消失
		notification.setAutoCancel(true);
		// 设置多个效果混合 声音和震动
		notification.setDefaults(Notification.DEFAULT_ALL);

		Intent intent1 = new Intent();
		// FLAG_CANCEL_CURRENT drops an existing matching PendingIntent before this one is created;
		// FLAG_IMMUTABLE keeps its wrapped intent unchangeable.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent1, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The random tag used when posting makes each broadcast add its own notification rather
		// than replace the previous one.
		notification.setContentIntent(contentIntent);

		// 3. 通知管理者发出通知
		mNotificationManager.notify(UUID.randomUUID().toString(), 0,
				notification.build());
	}
}
