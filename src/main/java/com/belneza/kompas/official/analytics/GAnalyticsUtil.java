package com.belneza.kompas.official.analytics;

import android.content.Context;

import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.util.HashMap;

/**
 * Mixes two trackers. logEventWithGA uses the EasyTracker singleton, while the other methods use
 * GoogleAnalytics.getInstance. An event reaches only the tracker its method uses.
 */
public class GAnalyticsUtil  {

	/**
	 * data must not be null. A missing "parameter" or "description" key is passed on as null. The
	 * event value is always 0.
	 */
	public static boolean logEventWithGA(Context context, String actName, HashMap<String, String> data) {
		boolean isSend = false;
		EasyTracker easyTracker = EasyTracker.getTracker();
		easyTracker.trackEvent(actName, data.get(Global.ANALYTIC_GOOGLE_ACTION_KEY), data.get(Global.ANALYTIC_GOOGLE_LABEL_KEY), 0);
		isSend = true;
		return isSend;
	}

	/**
	 * Same mapping as logEventWithGA, but sent through the default tracker of the GoogleAnalytics
	 * instance.
	 */
	public static boolean logEventManualWithGA(Context context, String actName, HashMap<String, String> data) {
		boolean isSend = false;
		GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(context);
		Tracker tracker = gAnalytics.getDefaultTracker();
		tracker.trackEvent(actName, data.get(Global.ANALYTIC_GOOGLE_ACTION_KEY), data.get(Global.ANALYTIC_GOOGLE_LABEL_KEY), 0L);
		isSend = true;
		return isSend;
	}

	/**
	 * Method use for logging error using Google Analytics
	 * 
	 * @param c
	 *            - as the current context
	 * @param errorMessage
	 *            - string value as the error message
	 * @return bolean for checking if the logging is running
	 */
	public static boolean logEventError(Context c, String errorMessage) {
		boolean isSend = false;
		GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(c);
		Tracker tracker = gAnalytics.getDefaultTracker();
		// false marks the exception as non-fatal.
		tracker.trackException(errorMessage, false);
		isSend = true;
		return isSend;
	}
	
	/**
	 * Method use for logging a page view with the Torberio tracker
	 * 
	 * @param context
	 *            - as the current context
	 * @param contentPage
	 *            - string value as the page view
	 */
	public static void otherLog(Context context, String contentPage){
		int TORBERIO_LAYOUT = 0;
		int TORBERIO_TRACK = 0;
		GoogleAnalytics mGaInstance;
		Tracker mGaTracker = null;
		try {
			if (TORBERIO_LAYOUT == 0 || TORBERIO_TRACK == 0) {
				mGaInstance = GoogleAnalytics.getInstance(context);
				mGaTracker = mGaInstance.getTracker(Global.GOOGLE_TORBERIO_ANALYTICS);
			}
			// Send the title and name using page method
			mGaTracker.trackView(contentPage);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Torberio Google analytics", ex);
		}
	}
}
