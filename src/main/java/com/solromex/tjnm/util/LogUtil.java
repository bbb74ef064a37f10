/*
 * Thin wrappers that log debug and error text under one fixed tag.
 */
package com.solromex.tjnm.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
	private static final String TAG = "TJNM";

	public static void LogD(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogE(String msg) {
		Log.e(TAG, msg);
	}
}
