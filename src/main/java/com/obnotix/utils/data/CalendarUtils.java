/*
 * Formats dates as second-precision text in the JVM's default time zone.
 */
package com.obnotix.utils.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。
 */
public class CalendarUtils {

	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 格式为yyyy-MM-dd HH:mm:ss；date为null时返回空串。 */
	public static String datetimeToString(Date date) {
		if (date == null)
			return "";
		// A new formatter is made for every call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DATETIME_FORMAT).format(date);
	}
}
