// Stand-in for Google Analytics v1 (easytracking), not the real SDK: a tracker whose calls send
// nothing.
package com.google.android.apps.analytics.easytracking;

public class EasyTracker {

	private static final EasyTracker TRACKER = new EasyTracker();

	public static EasyTracker getTracker() {
		return TRACKER;
	}

	public void trackEvent(String category, String action, String label, int value) {
	}
}
