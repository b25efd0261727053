// Stand-in for the Play services ads SDK, not the real SDK: an interstitial that never loads or
// shows anything.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

public class PublisherInterstitialAd {

	public PublisherInterstitialAd(Context context) {
	}

	public void loadAd(PublisherAdRequest request) {
	}
}
