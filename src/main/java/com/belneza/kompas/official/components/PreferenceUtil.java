/*
 * Reads and writes two values in the private preferences file named by Global.TAG: the last kanal,
 * stored as its enum constant name, and the zoom step, stored as an int. Writes use commit, so the
 * values are on disk when a save method returns.
 */
package com.belneza.kompas.official.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;

/**
 * What is kept between launches: the last kanal read and the article zoom level.
 */
public class PreferenceUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Global.TAG, Context.MODE_PRIVATE);
	}

	/**
	 * The kanal saved last, terbaru when none was saved or the saved name is unknown.
	 */
	public static KANAL_LIST loadLastKanal(Context context) {
		// The stored value is the enum name, so renaming a KANAL_LIST constant makes older saves
		// fall back to terbaru.
		String kanal = getPreferences(context).getString(Global.LAST_KANAL_READ, KANAL_LIST.terbaru.name());
		try {
			// valueOf throws IllegalArgumentException for an unknown name; that case is caught
			// below.
			return KANAL_LIST.valueOf(kanal);
		} catch (Exception e) {
			return KANAL_LIST.terbaru;
		}
	}

	public static void saveLastKanal(Context context, KANAL_LIST kanal) {
		getPreferences(context).edit().putString(Global.LAST_KANAL_READ, kanal.name()).commit();
	}

	/**
	 * The zoom step of the article text, 0 until one is saved.
	 */
	public static int loadDetailZoom(Context context) {
		return getPreferences(context).getInt(Global.ZOOM_PERSISTANCE, 0);
	}

	public static void saveDetailZoom(Context context, int zoom) {
		getPreferences(context).edit().putInt(Global.ZOOM_PERSISTANCE, zoom).commit();
	}
}
