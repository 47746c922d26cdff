package com.symelio.babyschool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times are kept as text in the local tables, as "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeUtil {
	/**
	 * Formats by precision: 0 year, 1 month, 2 day, 3 second.
	 */
	private static final String[] FORMATS = { "yyyy", "yyyy-MM", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" };

	public static String getFullTime() {
		return new SimpleDateFormat(FORMATS[3], Locale.CHINA).format(new Date());
	}

	/**
	 * Parses a time written in format fmt (see FORMATS; the tables use 3). A missing or unreadable
	 * time gives the current time.
	 */
	public static Calendar toCalendar(String time, int fmt) {
		Calendar cal = Calendar.getInstance();
		if (time != null) {
			try {
				cal.setTime(new SimpleDateFormat(FORMATS[fmt], Locale.CHINA).parse(time));
			} catch (ParseException e) {
			}
		}
		return cal;
	}
}
