/*
 * Turns dates into display text. Input is parsed with Locale.US, and the hour is formatted with
 * Locale.US, so digits stay the same everywhere. Only the weekday and month names follow the
 * device locale.
 */
package com.belneza.kompas.official.components;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the long form shown to the reader, in the default locale, e.g. "Wednesday, 05 March 2014".
 */
public class TimeUtils {

	private static final String LONG_DATE_FORMAT = "EEEE, dd MMMM yyyy";

	/**
	 * Today, for the date overlay of the headers.
	 */
	public static String showLongDateString() {
		return new SimpleDateFormat(LONG_DATE_FORMAT, Locale.getDefault()).format(new Date());
	}

	/**
	 * A comment's pubDate ("yyyy-MM-dd HH:mm:ss") in long form with its time. A value that does not
	 * parse is shown as it came.
	 */
	public static String showLongDateString(String dateTime) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
			// Parse and format both use the default time zone, so the clock time passes through
			// unchanged; e.g. an input ending 14:30:00 shows 14:30 WIB.
			return new SimpleDateFormat(LONG_DATE_FORMAT, Locale.getDefault()).format(date) + " | "
					+ new SimpleDateFormat("HH:mm", Locale.US).format(date) + " WIB";
		} catch (Exception e) {
			// A null dateTime also lands here, because parse throws, and null is then returned.
			return dateTime;
		}
	}
}
