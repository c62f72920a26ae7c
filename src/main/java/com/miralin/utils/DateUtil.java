/*
 * Formats and parses dates with SimpleDateFormat patterns; the server's format is "yyyy-MM-dd
 * HH:mm:ss".
 */
package com.miralin.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化与解析（SimpleDateFormat 格式）
 */
public class DateUtil {

	private DateUtil() {
	}

	public static String getCurrentDateString(String pattern) {
		return getFormatDateTime(new Date(), pattern);
	}

	/**
	 * 当前时间，服务器使用的格式
	 */
	public static String getCurrentTime() {
		return getCurrentDateString("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 解析失败返回 null
	 */
	public static Date getDate(String s, String pattern) {
		if (s == null) {
			return null;
		}
		// This parse is lenient and stops at the first character it cannot use, so text after a
		// valid date is ignored; it returns null only when parsing cannot start.
		return new SimpleDateFormat(pattern).parse(s, new ParsePosition(0));
	}

	public static Date getDateFromString(String s, String pattern) {
		return getDate(s, pattern);
	}

	public static String getFormatDateTime(Date d, String pattern) {
		// Each call builds its own SimpleDateFormat, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(pattern).format(d);
	}

	/**
	 * 整个字符串能按该格式解析时为 true
	 */
	public static boolean isCanConvert(String s, String pattern) {
		if (s == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict mode rejects out-of-range fields such as month 13, which lenient parsing would
		// roll over into the next year.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// Requiring the parse position to reach the end rejects trailing text; with "yyyy-MM-dd",
		// a string that also has a time part returns false.
		return format.parse(s, pos) != null && pos.getIndex() == s.length();
	}
}
