package com.belneza.kompas.official.analytics;

import android.content.Context;

import com.belneza.kompas.official.configs.Global;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Thin wrappers around FlurryAgent. Every method returns true once its call returns.
 */
public class FlurryUtil {
	/**
	 * Opens the session and starts actName as a timed event. Close both with endSessionWithFlurry
	 * using the same context and actName.
	 */
	public static boolean startSessionWithFlurry(Context context, String actName) {
		boolean isSend = false;
		// Start Local Flurry
		FlurryAgent.onStartSession(context, Global.FLURRY_KEY);
		// Start Content Page
		FlurryAgent.onPageView();
		// Log Name of the action
		FlurryAgent.logEvent(actName, true);
		isSend = true;
		return isSend;
	}

	/**
	 * The timed event is ended before the session closes, so the end is reported while the session
	 * is still open.
	 */
	public static boolean endSessionWithFlurry(Context context, String actName) {
		boolean isSend = false;
		// End Log Action
		isSend = endEventWithFlurry(actName);
		// End Local Flurry
		FlurryAgent.onEndSession(context);
		return isSend;
	}

	public static boolean logEventWithFlurry(Context context, String actName, HashMap<String, String> data,
			boolean isTimedEvent) {
		boolean isSend = false;
		// Sending user value with flurry Log Action
		FlurryAgent.logEvent(actName, data, isTimedEvent);
		isSend = true;
		return isSend;
	}

	public static boolean endEventWithFlurry(String actName) {
		boolean isSend = false;
		// End the timed event
		FlurryAgent.endTimedEvent(actName);
		isSend = true;
		return isSend;
	}

	public static boolean logEventManualWithFlurry(String actName, HashMap<String, String> data, boolean isTimedEvent) {
		boolean isSend = false;
		// Log Action with the data
		FlurryAgent.logEvent(actName, data, isTimedEvent);
		isSend = true;
		return isSend;
	}

	/**
	 * The result is true even when onError throws. The exception is swallowed so error reporting
	 * never propagates a failure.
	 */
	public static boolean logEventError(String version, String errorMessage, String logClassName) {
		boolean isSend = false;
		try {
			// Open and Sender Error Log
			FlurryAgent.onError(version, errorMessage, logClassName);
			isSend = true;
		} catch (Exception ex) {
			isSend = true;
		}

		return isSend;
	}

}
