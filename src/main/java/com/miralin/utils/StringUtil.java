/*
 * Turns server timestamps into relative labels such as minutes, hours or days ago, and gives
 * today's date as a yyyyMMdd number.
 */
package com.miralin.utils;

import java.util.Date;

/**
 * 字符串工具：友好时间、今天的日期数字
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成 "刚刚 / n分钟前 / n小时前 / n天前 / yyyy-MM-dd"；无法解析时原样返回
	 */
	public static String getFriendlyTime(String dateTime) {
		Date date = DateUtil.getDate(dateTime, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			// Unparseable text comes back unchanged, and null comes back as the empty string.
			return dateTime == null ? "" : dateTime;
		}
		// Whole minutes elapsed, rounded down; a timestamp in the future gives a negative value
		// and falls into the first branch.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		// For example, 135 minutes gives "2小时前", and anything from 43200 minutes (30 days) on
		// shows the plain date.
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return (minutes / 60) + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return (minutes / (60 * 24)) + "天前";
		}
		return DateUtil.getFormatDateTime(date, "yyyy-MM-dd");
	}

	/**
	 * 今天，形如 20240501
	 */
	public static long getToday() {
		// The date digits are parsed as a long, so two such values compare in calendar order.
		return Long.parseLong(DateUtil.getCurrentDateString("yyyyMMdd"));
	}
}
