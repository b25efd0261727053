/*
 * Receives push messages through the GCM base service and turns each one into a system
 * notification whose tap target depends on the message's "type" extra. onMessage hands the intent
 * to handleMessage, which reads the extras, picks an Intent, wraps it in a PendingIntent and posts
 * the notification. onRegistered sends the new registration id to the push server through a Task
 * built by registerIdToServer; the other callbacks only log. Both server helpers are static, so
 * they can be called with any Context, not only from the service.
 */
package com.belneza.kompas.official;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCM";
	private JSONArray mPurchaseTracker;

	public GCMIntentService() {
		// The sender id goes to the GCMBaseIntentService constructor, which uses it for
		// registration.
		super(Global.PUSH_NOTIF_SENDER_ID);
		Logging.setLog(Logging.LOGTYPE.error, "",
				"pushnotification: GCMIntentService", null);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Logging.setLog(Logging.LOGTYPE.error, "",
				"pushnotification: onRecoverableError", null);
		// Only adds a log line; whether the base class retries still depends solely on the value
		// super returns.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Logging.setLog(Logging.LOGTYPE.error, "", "pushnotification: onError",
				null);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		handleMessage(context, intent);

		Logging.setLog(Logging.LOGTYPE.error, "",
				"pushnotification: onMessage", null);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		// Every registration id the base class reports is forwarded to the server, with no local
		// check for an id that has not changed.
		registerIdToServer(this, regId);
		Logging.setLog(Logging.LOGTYPE.error, "",
				"pushnotification: onRegistered", null);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(TAG, "ON UNREGISTER: " + regId);
		Logging.setLog(Logging.LOGTYPE.error, "",
				"pushnotification: onUnregistered", null);
	}

	private void handleMessage(Context context, Intent intent) {
		Logging.setLog(Logging.LOGTYPE.error, "",
				"pushnotification: handleMessage", null);
		// Every field starts with a default, so a null Bundle or a missing key still yields a
		// notification: type "00" opens MainActivity and the text is empty.
		Bundle bundlePush = intent.getExtras();
		String type = "00";
		String message = "";
		String kanal = "";
		String guid = "";
		String uri = "";

		if (bundlePush != null) {
			if (bundlePush.containsKey("type")) {
				// Bundle.getString returns null when the key holds no String, so type can end up
				// null here despite the default.
				type = bundlePush.getString("type");
			}
			if (bundlePush.containsKey("message")) {
				message = bundlePush.getString("message");
			}
			if (bundlePush.containsKey("kanal")) {
				kanal = bundlePush.getString("kanal");
			}
			if (bundlePush.containsKey("guid")) {
				guid = bundlePush.getString("guid");
			}
			if (bundlePush.containsKey("uri")) {
				uri = bundlePush.getString("uri");
			}
		}

		NotificationManager notificationManager;
		Notification notification;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent;
		Intent notificationIntent = null;

		// A null type throws on trim() and, like any other exception while building the intent,
		// falls to the catch that opens MainActivity instead.
		try {
			if (type.trim().equals("00")) {
				notificationIntent = new Intent(context, MainActivity.class);
			} else if (type.trim().equals("01")) {
				// For type "01" the link is built from the push's kanal and guid, while the
				// "kanal" extra comes from the last kanal saved in preferences.
				String link = MasterAdapter.getDetailUrl(kanal, guid, false);
				notificationIntent = new Intent(context,
						DetailPageActivityViewPagerDummy.class);
				notificationIntent.putExtra("link", link);
				notificationIntent.putExtra("guid", guid);
				notificationIntent.putExtra("kanal",
						PreferenceUtil.loadLastKanal(context));

				// The "list" extra is a one-element JSON array, e.g. guid "a1" gives
				// [{"guid":"a1"}].
				JSONObject detail = new JSONObject();
				JSONArray detailList = new JSONArray();
				try {
					detail.put("guid", guid);
					detailList.put(detail);
				} catch (Exception e) {
				}

				notificationIntent.putExtra("list", detailList.toString());
			} else if (type.trim().equals("02")) {
				// Types "02" and "03" both hand the push's uri to whatever app handles ACTION_VIEW
				// for it.
				notificationIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
			} else if (type.trim().equals("03")) {
				notificationIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
			} else {
				notificationIntent = new Intent(context, MainActivity.class);
			}
		} catch (Exception e) {
			notificationIntent = new Intent(context, MainActivity.class);
		}

		// The cast keeps the low 32 bits of the millisecond clock, and a negative result is
		// negated, e.g. -5 becomes 5.
		int identifierPushNotif = (int) System.currentTimeMillis();
		if (identifierPushNotif < 0) {
			identifierPushNotif = identifierPushNotif * -1;
		}

		// Using the same id as request code keeps each notification's PendingIntent separate, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of one still on screen.
		contentIntent = PendingIntent.getActivity(context,
				identifierPushNotif, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(message)
				.setWhen(System.currentTimeMillis()).setContentTitle(context.getString(R.string.app_name))
				.setContentText(message).setContentIntent(contentIntent).build();
		// Auto-cancel removes the notification once tapped; only-alert-once keeps an update to it
		// from sounding again.
		notification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND;

		// Pattern in milliseconds: wait 100, vibrate 100, pause 200, vibrate 500.
		notification.vibrate = new long[] { 100, 100, 200, 500 };

		// Posting under a fresh id adds a new notification instead of replacing the previous one.
		notificationManager.notify(identifierPushNotif, notification);
	}

	public static boolean registerIdToServer(Context context, String regId) {
		Task task = new Task(context);
		// The registration id replaces the "{token}" placeholder, so the token travels in the URL
		// itself; the request body below is set empty.
		task.setUrl(Global.PUSH_NOTIF_URL.replace("{token}", regId));

		JSONObject data = new JSONObject();
		try {
			data.put("token", regId);
			// Seconds as a float, e.g. 1500 ms gives "1.5".
			data.put(
					"timestamp",
					String.valueOf(System.currentTimeMillis() / 1000.0f));
		} catch (Exception e) {
			e.printStackTrace();
		}

		task.setRequest("");
		// Only success and failure are logged; key-pair and connection errors pass silently.
		task.setTaskListener(new Task.TaskListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onRequestSuccess(Object tag, JSONObject response) {
				Logging.setLog(Logging.LOGTYPE.error, "",
						"pushnotification: onRequestSuccess", null);
			}

			@Override
			public void onRequestFailed(Object tag, JSONObject response) {
				Logging.setLog(Logging.LOGTYPE.error, "",
						"pushnotification: onRequestFailed", null);
			}

			@Override
			public void onKeyPairError() {
			}

			@Override
			public void onConnectionFailedWithErrorCode(Object tag,
					int responseCode) {
			}
		});

		task.executeRequest();

		// Always true; the outcome of the request reaches only the listener.
		return true;
	}

	public static boolean unRegisterIdToServer(Context context) {
		// Sends an empty request whose listener ignores every outcome, and reports true
		// regardless.
		Logging.setLog(Logging.LOGTYPE.error, "", "pushnotification: ", null);
		Task task = new Task(context);
		task.setRequest("");
		task.setTaskListener(new Task.TaskListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onRequestSuccess(Object tag, JSONObject response) {
			}

			@Override
			public void onRequestFailed(Object tag, JSONObject response) {
			}

			@Override
			public void onKeyPairError() {
			}

			@Override
			public void onConnectionFailedWithErrorCode(Object tag,
					int responseCode) {
			}
		});

		task.executeRequest();

		return true;
	}

}
