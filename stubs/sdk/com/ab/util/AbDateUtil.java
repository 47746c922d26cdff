/*
 * Stand-in for AndBase's com.ab.util.AbDateUtil (the AndBase library is not served by any registry):
 * the date helpers the app and AbWheelUtil call.
 */
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {

	/** Today's date (device clock, default time zone) in the given SimpleDateFormat pattern. */
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** Gregorian leap-year rule. */
	public static boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}
}
