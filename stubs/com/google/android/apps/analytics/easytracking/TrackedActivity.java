// Stand-in for Google Analytics v1 (easytracking), not the real SDK: a plain Activity that tracks
// nothing.
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
