// Stand-in for the Facebook SDK 3.x, not the real SDK: no network. authorize signs in at once with
// a token made from the app id and the permissions asked for. dialog keeps the action and
// parameters of its last call in static fields a test can read, and answers onComplete with a
// post_id made from the app id and the shared name, caption and link.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	// The last dialog call, null before any.
	public static String lastDialogAction = null;
	public static Bundle lastDialogParameters = null;

	private final String appId;
	private String accessToken = null;
	// 0: the token does not expire.
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Checks only that a token exists, while the SDK also compares a nonzero accessExpires with
	 * the clock; here accessExpires stays 0, so the two agree.
	 */
	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "token_" + appId + "_" + TextUtils.join(",", permissions);
		accessExpires = 0;

		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(accessExpires));
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		lastDialogAction = action;
		lastDialogParameters = new Bundle(parameters);

		String shared = parameters.getString("name") + "\n" + parameters.getString("caption") + "\n"
				+ parameters.getString("link");
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + Integer.toHexString(shared.hashCode()));
		listener.onComplete(values);
	}
}
