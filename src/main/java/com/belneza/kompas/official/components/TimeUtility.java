/*
 * Formats the device clock with SimpleDateFormat in Locale.US, so digits and names are the same on
 * every device.
 */
package com.belneza.kompas.official.components;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The current time, or a time some days back, as text.
 */
public class TimeUtility {

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(Calendar.getInstance().getTime());
	}

	/**
	 * This moment the given number of days ago, as "yyyy-MM-dd HH:mm:ss", so it compares as text
	 * with the stored created times.
	 */
	public static String dayBefore(int days) {
		Calendar calendar = Calendar.getInstance();
		// Subtracting from DAY_OF_MONTH rolls back across month and year ends, e.g. 3 days back
		// from the 2nd lands in the previous month; a negative argument moves forward.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
	}
}
