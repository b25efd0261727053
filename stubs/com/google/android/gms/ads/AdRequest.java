// Stand-in for the Play services ads SDK, not the real SDK: only the test-device constant the app
// reads. No ad is ever requested.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
}
