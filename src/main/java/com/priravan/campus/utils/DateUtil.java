/*
 * Turns Unix timestamps given in seconds into display strings. converTime gives a coarse "time
 * ago" label measured against the current clock, while getStandardTime and getTimeAsYMD format the
 * instant in the default time zone. main is a manual check that parses a fixed date and prints its
 * relative label.
 */
package com.priravan.campus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static void main(String[] args) throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		Date parse = sdf.parse("2010-11-05 10:40:52");
		System.out.println(converTime(parse.getTime() / 1000));
	}

	public static String converTime(long publishTime) {
		long currentTime = System.currentTimeMillis() / 1000;
		// Both values are in seconds. A publish time in the future gives a negative diff and falls
		// through to the last branch.
		long diff = currentTime - publishTime;
		String publishTime1 = "";
		// Each step uses strict greater-than and integer division, with 31536000 s as 365 days,
		// 86400 as one day and 3600 as one hour. For example, a diff of 90000 gives 90000/86400 =
		// 1 with the day suffix, and exactly 60 s still reaches the last branch.
		if (diff > 31536000) {
			publishTime1 = diff / 31536000 + "年前";
		} else if (diff > 86400) {
			publishTime1 = diff / 86400 + "天前";
		} else if (diff > 3600) {
			publishTime1 = diff / 3600 + "小时前";
		} else if (diff > 60) {
			publishTime1 = diff / (60) + "分钟前";
		} else {
			publishTime1 = "刚刚";
		}
		return publishTime1;
	}

	/**
	 * 时间戳转标准时间
	 */
	public static String getStandardTime(long dateStamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		// Seconds times 1000 gives the milliseconds that Date expects. A new formatter is made on
		// each call, so no instance is shared.
		Date date = new Date(dateStamp * 1000);
		return formatter.format(date);
	}

	/**
	 * 时间戳转成yyyy年MM月dd日格式
	 */
	public static String getTimeAsYMD(long dateStamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date(dateStamp * 1000);
		return formatter.format(date);
	}
}
