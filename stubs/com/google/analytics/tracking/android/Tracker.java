// Stand-in for Google Analytics v2, not the real SDK: a tracker whose calls send nothing.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void trackException(String description, boolean fatal) {
	}

	public void trackView(String appScreen) {
	}
}
