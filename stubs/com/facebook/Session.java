// Stand-in for the Facebook SDK 3.x, not the real SDK: a sign-in stand-in with no network. Opening
// the active session succeeds at once and closing it signs out; no login screen is ever started, so
// no activity result belongs to it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String SAVED_STATE_KEY = "com.facebook.Session.state";

	private static Session activeSession = null;

	private SessionState state;

	private Session(SessionState state) {
		this.state = state;
	}

	/**
	 * Null until a session was opened.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Opens a new active session and tells the callback, before returning.
	 */
	public static Session openActiveSession(Context context, StatusCallback callback) {
		activeSession = new Session(SessionState.OPENED);
		callback.call(activeSession, activeSession.state, null);
		return activeSession;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/**
	 * Always false: the stand-in starts no activity whose result it would take.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Puts the session's state in the bundle; nothing when there is no session.
	 */
	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			// Only the state's name is stored; the SDK's saveSession stores the whole session,
			// token included.
			bundle.putString(SAVED_STATE_KEY, session.state.name());
		}
	}
}
