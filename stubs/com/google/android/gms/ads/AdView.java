// Stand-in for the Play services ads SDK, not the real SDK: a plain view type, which the app only
// checks for when clearing ad rows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
