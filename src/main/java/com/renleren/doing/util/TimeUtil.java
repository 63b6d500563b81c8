/*
 * Turns server timestamps into display text: relative ages for recent items and calendar-based
 * labels. All output is formatted in the default locale and time zone.
 */
package com.renleren.doing.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示，参数均为服务器时间（秒）
 */
public class TimeUtil {

	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 多久以前：刚刚、N分钟前、N小时前、N天前，一周以上显示日期
	 */
	public static String timeAgo(long seconds) {
		// Example: 3,700 seconds ago gives 3700 / 3600 = 1, so "1小时前". A future time makes diff
		// negative and shows "刚刚".
		long diff = System.currentTimeMillis() / 1000 - seconds;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return format(seconds, "yyyy-MM-dd");
	}

	/**
	 * 今天：HH:mm；昨天：昨天 HH:mm；今年：MM-dd HH:mm；更早：yyyy-MM-dd HH:mm
	 */
	public static String long2Txt(long seconds) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(seconds * 1000);
		if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
			return format(seconds, "yyyy-MM-dd HH:mm");
		}
		// Day-of-year difference, meaningful only because the year check above passed. A later day
		// this year gives a negative value and falls to the MM-dd form.
		int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return format(seconds, "HH:mm");
		} else if (days == 1) {
			return format(seconds, "昨天 HH:mm");
		}
		return format(seconds, "MM-dd HH:mm");
	}

	/**
	 * 拆分 "yy/MM/dd"：[0] 年，[1] 月（如 "5月"），[2] 日
	 */
	public static String[] getRecordTime(String time) {
		String[] times = time.split("/");
		// Parsing drops leading zeros, so "05" becomes "5月". Input without a second part throws.
		times[1] = Integer.parseInt(times[1]) + "月";
		return times;
	}

	private static String format(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(
				seconds * 1000));
	}
}
