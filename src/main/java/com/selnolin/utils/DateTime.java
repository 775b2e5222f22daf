/*
 * Turns an "HH:mm" time into today's epoch seconds, so it can be compared with getNowSecond; both
 * values are truncated to whole seconds.
 */
package com.selnolin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Business hours ("HH:mm") are compared with the current time, both as epoch seconds.
 */
public class DateTime {

	public static long getNowSecond() {
		return System.currentTimeMillis() / 1000;
	}

	/** Today's time "HH:mm" as epoch seconds; 0 when it cannot be read. */
	public static long stringToLong(String hour) {
		try {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// The text is parsed in the device's default time zone, so "09:30" becomes today at
			// 09:30 local time; a null or malformed hour lands in the catch.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " " + hour.trim()).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}
}
