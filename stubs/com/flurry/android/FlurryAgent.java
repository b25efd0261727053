// Stand-in for the Flurry analytics SDK, not the real SDK: static calls that report nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	/**
	 * The key and context are ignored; no Flurry session starts.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void logEvent(String eventId, boolean timed) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}
}
