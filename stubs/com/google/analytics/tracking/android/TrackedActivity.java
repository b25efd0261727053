// Stand-in for Google Analytics v2, not the real SDK: a plain Activity that tracks nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
