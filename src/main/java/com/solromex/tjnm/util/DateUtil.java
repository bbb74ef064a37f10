/*
 * Converts between the server's date strings, epoch milliseconds and display text. It uses
 * SimpleDateFormat with Locale.CHINA in the device's default time zone, creating a new formatter
 * per call. Every method that parses a string returns that string unchanged on failure. Week and
 * day calculations start from the private getTodayStart, which truncates the current time to local
 * midnight, and treat Sunday as the first day.
 */
package com.solromex.tjnm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理。服务器时间字符串形如 "2015-03-02 10:20:30.0"
 */
public class DateUtil {
	/** 服务器时间格式（末尾的 ".0" 解析时忽略） */
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Long arithmetic: MINUTE is 60,000 ms, HOUR 3,600,000 ms and DAY 86,400,000 ms.
	 */
	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 按 fromPattern 解析再按 toPattern 输出，解析失败时原样返回
	 */
	public static String formatDateStr(String dateStr, String fromPattern, String toPattern) {
		try {
			// parse(String) stops at the first character it cannot use. So "2015-03-02 10:20:30.0"
			// with toPattern "MM-dd" gives "03-02". Catching Exception also covers a null dateStr
			// or an invalid pattern.
			Date date = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(dateStr);
			return new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
		} catch (Exception e) {
			return dateStr;
		}
	}

	/**
	 * 服务器时间字符串按 pattern 输出，解析失败时原样返回
	 */
	public static String getDateStr(String dateStr, String pattern) {
		return formatDateStr(dateStr, SERVER_PATTERN, pattern);
	}

	public static String formatNow(String pattern) {
		return formatTimestamp(System.currentTimeMillis(), pattern);
	}

	public static String formatTimestamp(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
	}

	/**
	 * 相对时间：刚刚、x分钟前、x小时前、x天前（7 天内），更早显示日期；解析失败时原样返回
	 */
	public static String getTimeLevelStr(String dateStr) {
		Date date;
		try {
			date = new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(dateStr);
		} catch (ParseException e) {
			return dateStr;
		}
		// Integer division truncates. 90 minutes ago is 5,400,000 ms, which is not below HOUR but
		// is below DAY, so it gives 5,400,000 / 3,600,000 = "1小时前". A time in the future makes
		// diff negative, which falls under MINUTE and gives "刚刚".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 8 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 星期几：1 = 周日 … 7 = 周六（Calendar.DAY_OF_WEEK）
	 */
	public static int getDayOfWeekByTimeStamp(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 今天星期几：1 = 周日 … 7 = 周六
	 */
	public static int getDayOfWeekNow() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 当前月份，从 0 开始（Calendar.MONTH）
	 */
	public static int getMonthNow() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/**
	 * 本周起止毫秒：{周日 00:00:00.000, 周六 23:59:59.999}，与 getDayOfWeekNow 一致以周日为一周开始
	 */
	public static long[] getStartEndTimeInWeek() {
		Calendar calendar = getTodayStart();
		// Example: on Wednesday, DAY_OF_WEEK is 4, and SUNDAY (1) minus 4 moves back 3 days to
		// Sunday midnight. On Sunday it moves 0 days.
		calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		long start = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		// The end is the following Sunday's midnight minus 1 ms. Adding days through Calendar
		// keeps local midnight even across a daylight-saving change.
		return new long[] { start, calendar.getTimeInMillis() - 1 };
	}

	/**
	 * 今天 0 点起加 day 天 minute 分钟的毫秒数（测试数据用）
	 */
	public static long getTimestampByDayMinute(int day, int minute) {
		Calendar calendar = getTodayStart();
		calendar.add(Calendar.DAY_OF_MONTH, day);
		// Example: (1, 90) gives tomorrow at 01:30 local time. Negative values move backwards.
		calendar.add(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}

	/**
	 * 当前时间是否在 start 与 end 之间（正在播出）
	 */
	public static boolean isNowBetween(long start, long end) {
		long now = System.currentTimeMillis();
		// The range is half-open: a programme ending at 20:00 is no longer current at exactly
		// 20:00, so back-to-back slots never both match.
		return now >= start && now < end;
	}

	private static Calendar getTodayStart() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
