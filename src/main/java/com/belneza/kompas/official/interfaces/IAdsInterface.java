/*
 * Contract for ad handling that takes an Activity and reads or sets an already-run flag.
 */
package com.belneza.kompas.official.interfaces;

import android.app.Activity;

public interface IAdsInterface {
	void adsActivity(Activity act);
	void setAlreadyRun(boolean value);
	boolean alreadRun();
}
