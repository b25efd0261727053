/*
 * Lets the user connect or disconnect a Twitter account and hosts a Facebook login button, on top
 * of a base social page whose side menu and header options are set here. The Twitter button's
 * label doubles as its state. When it reads the connect text, a click starts OAuth in a web view
 * activity; otherwise a click clears the stored credentials. The Twitter client and request token
 * created on click are kept in fields so onActivityResult can complete authorization with them,
 * while other results go to the active Facebook session. twitterConnectButtonStatus rereads
 * preferences to resync the label after each change.
 */
package com.belneza.kompas.official;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.belneza.kompas.official.analytics.FlurryUtil;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.SharedTwitterPreferencesCredentialStore;
import com.belneza.kompas.official.components.TwitterUtils;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.views.MasterSocialPage;
import com.belneza.kompas.official.views.TwitterInternalWebview;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class SosialPageActivity extends MasterSocialPage {

	/* Twitter Prefrences */
	private Button btnShareWithTwitter;
	private LoginButton btnShareWithFacebook;
	private SharedPreferences prefs;
	private String twitterConsumerKey;
	private String twitterConsumerSecret;
	private String twitterCallbackUrl;
	private String oAuthParameter = "";
	private RequestToken requestToken = null;
	private Twitter twitter = null;

	@Override
	public void selectedItem(String name) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These setters run before super.onCreate, so the base class's onCreate already sees them.
		setSideMenuAvailabily(true);
		setHeaderLeftButton(true);
		setHeaderRightButton(false);

		super.onCreate(savedInstanceState);

		twitterConsumerKey = Global.TWITTER_CONSUMER_KEY;
		twitterConsumerSecret = Global.TWITTER_CONSUMER_SECRET;
		twitterCallbackUrl = Global.TWITTER_CALLBACK_URL;

		// Default shared preferences hold the stored Twitter credentials that
		// twitterConnectButtonStatus checks.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		btnShareWithFacebook = (LoginButton) findViewById(R.id.btn_share_with_facebook);
		if (btnShareWithFacebook != null) {
			btnShareWithFacebook.setTypeface(FontUtil.getLucidaReguler(this));
		}

		btnShareWithTwitter = (Button) findViewById(R.id.btn_share_with_twitter);
		btnShareWithTwitter.setTypeface(FontUtil.getLucidaReguler(this));
		// The label is set from stored credentials before the listener is attached, because the
		// click handler branches on that label.
		twitterConnectButtonStatus();

		if (btnShareWithTwitter != null)
			btnShareWithTwitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						// The label equals the connect string only when no credentials are stored.
						if (btnShareWithTwitter.getText().toString().equals(getString(R.string.twitter_connect_button))) {
							twitter = new TwitterFactory().getInstance();
							twitter.setOAuthConsumer(twitterConsumerKey, twitterConsumerSecret);
							try {
								// The authentication URL derived from this request token is what
								// the web view activity opens.
								requestToken = twitter.getOAuthRequestToken(Global.TWITTER_CALLBACK_URL_DETAILPAGE);
								Intent intent = new Intent(SosialPageActivity.this, TwitterInternalWebview.class);
								intent.putExtra(Global.URL_LINK, Uri.parse(requestToken.getAuthenticationURL()).toString());
								// Global.TWITTER_REQUEST_RESULT must match the check in onActivityResult.
								startActivityForResult(intent, Global.TWITTER_REQUEST_RESULT);

							} catch (TwitterException e) {
								Logging.setLog(Logging.LOGTYPE.error, "", "twitter", e);
							}

						} else {
							// Close the previous twitter shared preferences and
							// logout
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SosialPageActivity.this);
							SharedTwitterPreferencesCredentialStore sharedTwitterPreferencesCredentialStore = new SharedTwitterPreferencesCredentialStore(prefs);
							// Clearing and then rereading preferences switches the label back to
							// the connect text.
							sharedTwitterPreferencesCredentialStore.clearCredentials();
							twitterConnectButtonStatus();
						}

					} catch (Exception ex) {
						// Any other failure during connect or logout is logged, and the label is
						// left as it was.
						Logging.setLog(Logging.LOGTYPE.error, "", "twitter prefrences", ex);
					}
				}
			});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this); // Google Analytics
		FlurryUtil.startSessionWithFlurry(this, Global.ANALYTIC_VIEW_SOCIAL_PAGE); // Flurry
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); // Google Analytics
		FlurryUtil.endSessionWithFlurry(this, Global.ANALYTIC_VIEW_SOCIAL_PAGE); // Flurry

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either code equal to Global.TWITTER_REQUEST_RESULT routes to Twitter; everything else goes to the Facebook
		// session.
		if (resultCode == Global.TWITTER_REQUEST_RESULT || requestCode == Global.TWITTER_REQUEST_RESULT) {
			// Uses the twitter and requestToken fields set by the last connect click; the label is
			// refreshed only when processing reports success.
			if (TwitterUtils.processTwitterAuth(twitter, requestToken, data, this)) {
				twitterConnectButtonStatus();
			}

		} else {
			try {
				// Any exception from the Facebook session here is caught and dropped.
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			} catch (Exception ex) {
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			// Stores the active Facebook session in the bundle; a failure is only logged.
			Session.saveSession(Session.getActiveSession(), savedInstanceState);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Save facebook instance", ex);
		}
	}

	private void twitterConnectButtonStatus() {
		if (btnShareWithTwitter != null) {
			// With stored credentials the button offers logout; otherwise it offers connect.
			if (TwitterUtils.twitterCheckPreferences(prefs)) {
				btnShareWithTwitter.setText(getString(R.string.twitter_logout_button));
			} else {
				btnShareWithTwitter.setText(getString(R.string.twitter_connect_button));
			}
		}
	}
}
