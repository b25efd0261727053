/*
 * Static helpers with no state of their own. The ads and from-other-activity flags live on the
 * AppDelegate application object. Every flag accessor reaches it through getApplicationContext, so
 * all screens share those flags for the life of the process. md5 and readAll serve the image
 * cache, which names disk files by md5 and reads download bodies with readAll.
 */
package com.belneza.kompas.official.components;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens: menu items, the ads flags kept in AppDelegate, sizes,
 * dates and the store link.
 */
public class Util {

	/**
	 * A side menu or share list item: its title and its image (a drawable id as a string).
	 */
	public static HashMap<String, String> createMapItem(String title, String image) {
		// A new map on every call; the keys are the Global constants that ShareAppsAdapter reads
		// back.
		HashMap<String, String> item = new HashMap<String, String>();
		item.put(Global.LIST_ITEM_TITLE, title);
		item.put(Global.LIST_ITEM_IMAGE, image);
		return item;
	}

	private static AppDelegate getAppDelegate(Context context) {
		// Throws ClassCastException when the application object is not an AppDelegate.
		return (AppDelegate) context.getApplicationContext();
	}

	public static boolean getFromOtherActivityFromAppDelegate(Context context) {
		return getAppDelegate(context).getFromOtherActivity();
	}

	public static void setFromOtherActivityFromAppDelegate(Context context, boolean otherActivity) {
		getAppDelegate(context).setFromOtherActivity(otherActivity);
	}

	public static boolean getAdsLoadStatusFromAppDelegate(Context context) {
		return getAppDelegate(context).getAdsLoadStatus();
	}

	public static void setAdsLoadStatusFromAppDelegate(Context context, boolean status) {
		getAppDelegate(context).setAdsLoadStatus(status);
	}

	/**
	 * One line with the ads flags of AppDelegate, for the logs.
	 */
	public static String getAdsLog(Context context) {
		AppDelegate appDelegate = getAppDelegate(context);
		return "adsLoadStatus: " + appDelegate.getAdsLoadStatus() + ", adsLoadStatusTimer: " + appDelegate.getAdsLoadStatusTimer()
				+ ", fromOtherActivity: " + appDelegate.getFromOtherActivity();
	}

	/**
	 * True when the task on top belongs to another application, that is the user left the app.
	 * Needs the GET_TASKS permission.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationSentToBackground(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is fetched; an empty list or a missing topActivity counts as still
			// in the foreground.
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			// A SecurityException from a missing permission is logged, and the method then answers
			// false.
			Logging.setLog(Logging.LOGTYPE.error, "", "running tasks", e);
		}
		return false;
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Reads at most 4096 bytes per call, e.g. a 10,000-byte body takes at least three reads.
		byte[] chunk = new byte[4096];
		int read;
		while ((read = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		in.close();
		return buffer.toByteArray();
	}

	/**
	 * The MD5 of the text as lower case hex, or "" when it can't be made.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hashing the UTF-8 bytes gives the same name for the same URL on every run; the
			// 16-byte digest becomes 32 hex characters.
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff maps the signed byte to 0-255, so -1 prints as ff rather than a
				// negative number.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Opens the app's page in the store app, or in the browser when no store app is there.
	 */
	public static void openGooglePlay(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		}
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context passed should be an Activity.
		context.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	public static float pixelsToSp(Context context, float px) {
		// E.g. 48 px at a scaledDensity of 3.0 gives 16 sp; scaledDensity includes the user's font
		// scale.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static float convertDpToPixel(float dp, Context context) {
		// densityDpi over 160 (DENSITY_DEFAULT), e.g. 16 dp at 480 dpi gives 16 × 3 = 48 px; the
		// float cast avoids integer division.
		return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * The type the ContentResolver knows for the uri, else the one of its file extension. Null
	 * when neither is known.
	 */
	public static String getMimeType(Context context, Uri uri) {
		String mimeType = null;
		try {
			// getType can throw or give null, e.g. for a file URI; both cases fall through to the
			// extension lookup.
			mimeType = context.getContentResolver().getType(uri);
		} catch (Exception e) {
		}
		if (mimeType == null) {
			// The extension is taken from the URI text, e.g. photo.JPG gives JPG, which is
			// lower-cased below so that the lookup matches.
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			if (extension != null && !extension.equals("")) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
			}
		}
		return mimeType;
	}

	/**
	 * The installed versionName, or "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the manifest sets none, and it is turned into an empty
			// string here.
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "get version name", e);
			return "";
		}
	}

	/**
	 * A list row's pubdate ("yyyy-MM-dd HH:mm:ss") as e.g. "05 Mar 2014 | 14:30 WIB". A value that
	 * does not parse is shown as it came.
	 */
	public static String convertDateTimeToFormattedTime(String dateTime) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
			// The month abbreviation follows the device locale, and the hour is two-digit 24-hour,
			// e.g. an input ending 09:05:00 shows 09:05 WIB.
			return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date) + " | "
					+ new SimpleDateFormat("HH:mm", Locale.US).format(date) + " WIB";
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "convert date time", e);
			return dateTime;
		}
	}
}
