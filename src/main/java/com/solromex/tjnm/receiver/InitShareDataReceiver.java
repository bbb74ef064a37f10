/*
 * Starts the share-text loading service when a broadcast with the action "tjnm.alerm.action"
 * arrives; broadcasts with other actions are ignored.
 */
package com.solromex.tjnm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solromex.tjnm.service.InitShareDataService;

/**
 * 闹钟定时服务启动的广播接受者
 * 
 */
public class InitShareDataReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("tjnm.alerm.action")) {
			Intent serviceIntent = new Intent(context,
					InitShareDataService.class);
			// Each matching broadcast sends a new start request, and the service fetches again on
			// every onStartCommand.
			context.startService(serviceIntent);
		}
	}

}
