/*
 * Wraps org.json lookups so callers never handle JSONException or null containers. The parsers
 * fall back to empty containers, and the getters substitute a neutral value. This lets chained
 * calls such as getString(getJSONObject(json, a), b) run on missing data without checks.
 */
package com.solromex.tjnm.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 不抛异常的 JSON 取值：缺少或为 null 时字符串返回 ""，数字返回 0，
 * 数组/对象返回空的 JSONArray/JSONObject（getJSONObject(JSONArray, int) 越界时返回 null）
 */
public class JsonUtil {

	/**
	 * 解析 JSON 数组字符串，失败时返回空数组
	 */
	public static JSONArray fromArray(String str) {
		try {
			return new JSONArray(str);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/**
	 * 解析 JSON 对象字符串，失败时返回空对象
	 */
	public static JSONObject fromObject(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * 字符串值；缺少或为 null 时返回 ""
	 */
	public static String getString(JSONObject json, String key) {
		if (json == null) {
			return "";
		}
		Object value = json.opt(key);
		// Without the JSONObject.NULL check, an explicit JSON null would come back as the text
		// "null". Other values go through toString, so the number 12 becomes "12".
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		return value.toString();
	}

	public static int getInt(JSONObject json, String key) {
		// optInt coerces values: "12" gives 12, 3.9 gives 3, and non-numeric text gives 0.
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static double getDouble(JSONObject json, String key) {
		return json == null ? 0 : json.optDouble(key, 0);
	}

	/**
	 * 数组值；缺少时返回空数组（调用处直接取 length()）
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		JSONArray array = json == null ? null : json.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * 对象值；缺少时返回空对象
	 */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		JSONObject object = json == null ? null : json.optJSONObject(key);
		return object == null ? new JSONObject() : object;
	}

	/**
	 * 数组第 index 个对象；越界或不是对象时返回 null（结果只再交给本类的取值方法）
	 */
	public static JSONObject getJSONObject(JSONArray array, int index) {
		// Unlike the other getters this can return null, but getString, getInt and getDouble all
		// accept a null object and return their defaults.
		return array == null ? null : array.optJSONObject(index);
	}
}
