/*
 * Shows a Toast immediately. The duration is Toast.LENGTH_SHORT or LENGTH_LONG, and the resId
 * overload resolves a string resource. Calls must come from a thread that has a Looper, normally
 * the main thread.
 */
package com.solromex.tjnm.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
