/*
 * Ties twitter4j to the stored token pair. isAuthenticated only checks that both stored strings
 * are non-empty and never contacts Twitter. processTwitterAuth runs after the browser sign-in
 * returns; it needs the same Twitter instance and RequestToken that started it, and it writes the
 * pair to the default preferences. sendTweet builds a new client on every call from the consumer
 * constants in Global and that pair. It does network I/O, so it must run off the UI thread.
 */
package com.belneza.kompas.official.components;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The Twitter sign-in and tweeting. The access token is kept in the default shared preferences
 * through SharedTwitterPreferencesCredentialStore.
 */
public class TwitterUtils {

	/**
	 * True when an access token and its secret are stored.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {
		return twitterCheckPreferences(prefs);
	}

	/**
	 * True when the preferences hold a token and a secret, that is the user connected Twitter.
	 */
	public static boolean twitterCheckPreferences(SharedPreferences prefs) {
		String[] credentials = new SharedTwitterPreferencesCredentialStore(prefs).read();
		// Both parts must be set; a stored token with an empty secret counts as not signed in.
		return !credentials[0].equals("") && !credentials[1].equals("");
	}

	/**
	 * Ends the sign-in: takes the oauth_verifier from the callback URI in the data of the result,
	 * trades it with the request token for the access token and stores that. False where any of
	 * these is missing or the exchange fails.
	 */
	public static boolean processTwitterAuth(Twitter twitter, RequestToken requestToken, Intent data, Context context) {
		// Each guard returns false instead of throwing, so the caller only has to check the
		// result.
		if (twitter == null || requestToken == null || data == null || data.getData() == null || context == null) {
			return false;
		}

		try {
			Uri uri = data.getData();
			// Null when the callback URI carries no oauth_verifier parameter.
			String verifier = uri.getQueryParameter("oauth_verifier");
			if (verifier == null || verifier.equals("")) {
				return false;
			}

			// A network call that throws TwitterException when the exchange is refused; the
			// exception is caught below.
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Written to the default preferences, which isAuthenticated and sendTweet read only if
			// their caller passes those same preferences.
			new SharedTwitterPreferencesCredentialStore(prefs).write(new String[] { accessToken.getToken(), accessToken.getTokenSecret() });
			return true;
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "twitter auth", e);
			return false;
		}
	}

	/**
	 * Posts the text as the stored user.
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws TwitterException {
		String[] credentials = new SharedTwitterPreferencesCredentialStore(prefs).read();
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Global.TWITTER_CONSUMER_KEY, Global.TWITTER_CONSUMER_SECRET);
		// With nothing stored, both strings are empty, so isAuthenticated should be checked before
		// this call.
		twitter.setOAuthAccessToken(new AccessToken(credentials[0], credentials[1]));
		// Blocks on the network; twitter4j throws TwitterException on failure, and the exception
		// reaches the caller.
		twitter.updateStatus(msg);
	}
}
