/*
 * Every call here forwards to both the Flurry and Google Analytics helpers in this package, so a
 * caller makes one call per event. logEventManual uses the manual variants of each helper, errors
 * go to both back ends, and ending a timed event goes to Flurry alone. Each method returns true
 * whatever the helpers report.
 */
package com.belneza.kompas.official.analytics;

import android.content.Context;

import java.util.HashMap;

public class AnalyticsUtil {
	/*
	 * Sends the event to both Flurry and Google Analytics. The data map is
	 * read for the "parameter" and "description" keys.
	 */
	public static boolean logEvent(Context context, String actName, HashMap<String, String> data, boolean isTimedEvent) {

		FlurryUtil.logEventWithFlurry(context, actName, data, isTimedEvent);
		GAnalyticsUtil.logEventWithGA(context, actName, data);
		return true;
	}

	/**
	 * data must not be null, because the Google Analytics helper reads its action and label keys
	 * from it.
	 */
	public static boolean logEventManual(Context context, String actName, HashMap<String, String> data,
			boolean isTimedEvent) {

		FlurryUtil.logEventManualWithFlurry(actName, data, isTimedEvent);
		GAnalyticsUtil.logEventManualWithGA(context, actName, data);
		return true;
	}

	public static boolean logEventError(Context c, String version, String errorMessage, String logClassName) {

		FlurryUtil.logEventError(version, errorMessage, logClassName);
		GAnalyticsUtil.logEventError(c, errorMessage);
		return true;
	}

	/**
	 * Ends a timed event started through Flurry, for example by logEvent with isTimedEvent true;
	 * no Google Analytics call is made.
	 */
	public static boolean endEvent(String actName) {
		FlurryUtil.endEventWithFlurry(actName);
		return true;
	}

}
