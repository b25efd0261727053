/*
 * Keeps two typefaces in static fields and loads each from assets on first request. A failed load
 * stores Typeface.DEFAULT, so it is not retried for the rest of the process. Callers can pass any
 * Context, because only its assets are read.
 */
package com.belneza.kompas.official.components;

import android.content.Context;
import android.graphics.Typeface;

import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

/**
 * The app's typefaces from assets. Each is loaded once and kept for the process.
 */
public class FontUtil {

	private static Typeface lucidaReguler = null;
	private static Typeface lucidaBold = null;

	public static Typeface getLucidaReguler(Context context) {
		if (lucidaReguler == null) {
			lucidaReguler = loadFont(context, Global.LUCIDA_REGULER);
		}
		return lucidaReguler;
	}

	public static Typeface getLucidaBold(Context context) {
		if (lucidaBold == null) {
			lucidaBold = loadFont(context, Global.LUCIDA_BOLD);
		}
		return lucidaBold;
	}

	/**
	 * A font that can't be read gives the default typeface.
	 */
	private static Typeface loadFont(Context context, String asset) {
		try {
			// createFromAsset throws when the asset cannot be read as a font, so a misnamed asset
			// lands in the catch.
			return Typeface.createFromAsset(context.getAssets(), asset);
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "load font " + asset, e);
			return Typeface.DEFAULT;
		}
	}
}
