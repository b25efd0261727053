// Stand-in for the GCM client library, not the real SDK: there is no push service to register
// with. The registration id is the one last handed to GCMBaseIntentService in a REGISTRATION
// intent, kept in the app's preferences, and "" until then.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Every device counts as supported.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The manifest is not checked.
	 */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * No request goes out, so no registration follows by itself.
	 */
	public static void register(Context context, String... senderIds) {
	}

	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
