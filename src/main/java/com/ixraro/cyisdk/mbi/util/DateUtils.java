package com.ixraro.cyisdk.mbi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

	/**
	 * The date in the given SimpleDateFormat pattern, with Latin digits whatever the device locale.
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
