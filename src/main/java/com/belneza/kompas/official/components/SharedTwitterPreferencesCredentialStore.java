/*
 * Stores and reads the Twitter access token pair under two fixed keys, in whatever
 * SharedPreferences it is given. TwitterUtils writes to the default preferences, so readers must
 * be handed that same preferences file to find the pair.
 */
package com.belneza.kompas.official.components;

import android.content.SharedPreferences;

import com.belneza.kompas.official.interfaces.ICredentialStore;

/**
 * Keeps the Twitter access token and its secret in the given preferences. The array is always
 * {token, secret}.
 */
public class SharedTwitterPreferencesCredentialStore implements ICredentialStore {

	private static final String OAUTH_TOKEN = "oauth_token";
	private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";

	private SharedPreferences prefs;

	public SharedTwitterPreferencesCredentialStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public void write(String[] value) {
		SharedPreferences.Editor editor = prefs.edit();
		// value needs at least two entries; a shorter array throws ArrayIndexOutOfBoundsException
		// before anything is committed.
		editor.putString(OAUTH_TOKEN, value[0]);
		editor.putString(OAUTH_TOKEN_SECRET, value[1]);
		editor.commit();
	}

	/**
	 * Empty strings where nothing is stored.
	 */
	@Override
	public String[] read() {
		return new String[] { prefs.getString(OAUTH_TOKEN, ""), prefs.getString(OAUTH_TOKEN_SECRET, "") };
	}

	@Override
	public void clearCredentials() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(OAUTH_TOKEN);
		editor.remove(OAUTH_TOKEN_SECRET);
		editor.commit();
	}
}
