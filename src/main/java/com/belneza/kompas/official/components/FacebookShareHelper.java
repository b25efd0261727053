/*
 * Shares a story to a Facebook feed through the legacy Facebook SDK. publishFeedDialog packs the
 * subject, caption, body, cover image and link into dialog parameters. It then shows the feed
 * dialog at once when an access token is stored, or logs in first and shows the dialog afterwards.
 * Tokens are kept in the private preferences named by Global.TAG. The context must be an Activity,
 * since both dialogs cast it to one.
 */
package com.belneza.kompas.official.components;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belneza.kompas.official.configs.Global;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookShareHelper {

	Facebook facebook;
	Session.StatusCallback statusCallback;
	SessionState sessionState;

	Context context;

	String body, subject;
	String cover;
	String link;
	String caption;
	boolean shareFacebook = false;

	SharedPreferences mPrefs;

	public FacebookShareHelper(Context context, String subject, String body,
			String caption, String cover, String url) {

		this.context = context;
		this.caption = caption;
		this.subject = subject;
		this.body = body;
		this.cover = cover;

		this.link = url;

		facebook = new Facebook(Global.MY_APP_ID);
	}

	public void publishFeedDialog() {

		shareFacebook = false;

		Bundle params = new Bundle();
		params.putString("name", this.subject);
		params.putString("caption", this.caption);
		params.putString("description", this.body);
		params.putString("picture", this.cover);
		params.putString("link", this.link);

		// mPrefs is set only here, and loginFacebook writes through it on success, so
		// publishFeedDialog must run before loginFacebook.
		mPrefs = context.getSharedPreferences(Global.TAG, Context.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);

		if (access_token != null && access_token.trim().length() > 0) {

			postToWall(params);

		} else {

			// When no token is stored but the session is still valid, no dialog is shown.
			if (!facebook.isSessionValid()) {
				loginFacebook(params);
			}
		}

	}

	public void loginFacebook(final Bundle params) {
		// Asks for the email and publish_stream permissions; on success the token and its expiry
		// are saved, so later shares skip the login.
		facebook.authorize((Activity) context, new String[] { "email",
				"publish_stream" }, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				SharedPreferences.Editor editor = mPrefs.edit();

				editor.putString("access_token", facebook.getAccessToken());
				editor.putLong("access_expires", facebook.getAccessExpires());
				editor.commit();

				postToWall(params);

			}

			public void onFacebookError(FacebookError fberror) {

			}

			public void onError(DialogError e) {

			}

			public void onCancel() {

			}

		});
	}

	public void postToWall(final Bundle params) {
		// The feed dialog's outcome, including an error or a cancel, is not acted on.
		facebook.dialog((Activity) context, "feed", params, new Facebook.DialogListener() {

			@Override
			public void onFacebookError(FacebookError e) {

			}

			@Override
			public void onError(DialogError e) {

			}

			@Override
			public void onComplete(Bundle values) {

			}

			@Override
			public void onCancel() {

			}

		});

	}

}
