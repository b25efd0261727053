// Stand-in for the Play services ads SDK, not the real SDK: the listener type the app implements.
// No app event is ever sent.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
	void onAppEvent(String name, String data);
}
