/*
 * Static push helpers. They keep an in-memory log string, read a log saved in the default shared
 * preferences under "log_text", and look up string meta-data declared in the app's manifest.
 */
package com.solromex.tjnm.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 推送辅助方法
 */
public class Utils {
	/** 推送日志 */
	public static String logStringCache = "";

	/** 读取保存的推送日志 */
	public static String getLogText(Context context) {
		// Returns "" when no log has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}

	/** 读取 manifest 中的 meta-data 值 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// metaData is null when the manifest declares no meta-data. A key whose value is not a
			// string also yields null from getString.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
