// Stand-in for the Play services ads SDK, not the real SDK: a banner that shows a plain grey
// placeholder with the word "Iklan" (ad), so ad rows are visible. loadAd fetches nothing. Like a
// banner, it takes its own taps, so they never reach the list row it sits in.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PublisherAdView extends FrameLayout {

	private static final int PLACEHOLDER_HEIGHT_DP = 50;

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);

		TextView placeholder = new TextView(context);
		placeholder.setText("Iklan");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.DKGRAY);
		placeholder.setBackgroundColor(Color.LTGRAY);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PLACEHOLDER_HEIGHT_DP,
				getResources().getDisplayMetrics());
		addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void loadAd(PublisherAdRequest request) {
	}
}
