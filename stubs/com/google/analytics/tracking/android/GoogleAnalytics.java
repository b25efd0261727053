// Stand-in for Google Analytics v2, not the real SDK: hands out trackers that send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
	private final Tracker defaultTracker = new Tracker();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker getDefaultTracker() {
		return defaultTracker;
	}

	/**
	 * The tracking id is ignored; nothing is ever sent.
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}
}
