/*
 * Null-safe string checks. The pattern ones rely on String.matches, which must match the whole
 * string.
 */
package com.solromex.tjnm.util;

/**
 * 字符串校验
 */
public class StringUtil {

	/**
	 * 大陆手机号：1 开头，第二位 3-9，共 11 位
	 */
	public static boolean isMobileNO(String str) {
		// "13812345678" passes. "12812345678" fails on the second digit, and a "+86" prefix or
		// spaces also fail.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 登录密码：6-16 位字母或数字
	 */
	public static boolean checkPwd(String str) {
		return str != null && str.matches("^[A-Za-z0-9]{6,16}$");
	}

	/**
	 * 智能卡密码：6 位数字
	 */
	public static boolean checkPwd2(String str) {
		return str != null && str.matches("^\\d{6}$");
	}

	/**
	 * null、空串或只有空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 能否解析为 double
	 */
	public static boolean isDouble(String str) {
		try {
			// Accepts forms such as "1e3", "NaN" and " 5 ", because parseDouble trims surrounding
			// whitespace. null throws inside the try and gives false.
			Double.parseDouble(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
