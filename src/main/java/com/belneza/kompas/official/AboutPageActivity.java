/*
 * Shows an about page with formatted text and the app version, and lets the user share the app by
 * Facebook, Twitter or email. The header's right button opens a ShareDialog that calls back into
 * shareWith with the label the user picked, and shareWith sends it to one sharing routine. For
 * Twitter without saved credentials, shareWith stores a client and request token in fields and
 * starts a login web view for a result. onActivityResult then uses those same fields to finish
 * sign-in and open the tweet composer. onStart and onStop open and close the analytics sessions.
 */
package com.belneza.kompas.official;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belneza.kompas.official.analytics.FlurryUtil;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.FacebookShareHelper;
import com.belneza.kompas.official.components.TwitterUtils;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.interfaces.IShareDialog;
import com.belneza.kompas.official.views.MasterAboutPageActivity;
import com.belneza.kompas.official.views.TwitterInternalWebview;
import com.belneza.kompas.official.views.dialogs.ShareDialog;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class AboutPageActivity extends MasterAboutPageActivity implements IShareDialog {
    private TextView aboutKompasAppsVersion;
    private TextView aboutKompasText;
    private EditText inputTwitterText;
    private RequestToken requestToken;
    private Twitter twitter;

    /**
     * The side menu and header button flags are set before super.onCreate, so they are already in
     * place while the base class's onCreate runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setSideMenuAvailabily(true);
        setHeaderLeftButton(true);
        setHeaderRightButton(true);
        super.onCreate(savedInstanceState);
        AppDelegate.setContext(this);
        this.aboutKompasText = (TextView) findViewById(R.id.about_text);
        if (this.aboutKompasText != null) {
            // Html.fromHtml turns the tags in the string resource into styled text, and
            // LinkMovementMethod makes any links in it tappable.
            this.aboutKompasText.setText(Html.fromHtml(getResources().getString(R.string.about_text)));
            this.aboutKompasText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        this.aboutKompasAppsVersion = (TextView) findViewById(R.id.about_apps_version);
        if (this.aboutKompasAppsVersion != null) {
            String appVersion = Util.getVersionName(getApplicationContext());
            // Appends to the label text the layout already has, so a label "Version" and version
            // name "2.1" give "Version 2.1"; debug builds then add ", QA BUILD " and the build
            // value.
            this.aboutKompasAppsVersion.setText(this.aboutKompasAppsVersion.getText() + " " + appVersion);
            if (Global.DEBUG_MODE) {
                this.aboutKompasAppsVersion.setText(this.aboutKompasAppsVersion.getText() + ", QA BUILD " + Global.DEBUG_QA_BUILD);
            }
        }
        // The inherited header button may be absent from the layout, so it is checked before the
        // share listener is attached.
        if (this.headerRightButton != null) {
            this.headerRightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Registering this activity as the IShareDialog makes the dialog's choice
                    // arrive in shareWith; the copy-paste option is hidden for this screen.
                    ShareDialog shareDialog = new ShareDialog(AboutPageActivity.this);
                    shareDialog.setCopyPasteHide(true);
                    shareDialog.setIShareDialog(AboutPageActivity.this);
                    shareDialog.setDialogTitle(AboutPageActivity.this.getString(R.string.share_apps_dialog_title));
                    shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    shareDialog.show();
                }
            });
        }
    }

    public void onStart() {
        super.onStart();
        Logging.setLog(Logging.LOGTYPE.info, "AboutActivity on start", "onStart called", null);
        EasyTracker.getInstance().activityStart(this);
        FlurryUtil.startSessionWithFlurry(this, "About Kompas");
    }

    public void onStop() {
        super.onStop();
        Logging.setLog(Logging.LOGTYPE.info, "AboutActivity on stop", "onStop called", null);
        EasyTracker.getInstance().activityStop(this);
        FlurryUtil.endSessionWithFlurry(this, "About Kompas");
    }

    /**
     * Global.TWITTER_REQUEST_RESULT is the request code used in shareWith to start the Twitter login web view. A match on
     * either the request or the result code routes here, using the twitter client and request
     * token stored before that launch.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Global.TWITTER_REQUEST_RESULT || requestCode == Global.TWITTER_REQUEST_RESULT) {
            // The composer opens only when processTwitterAuth reports success; otherwise nothing
            // more happens.
            if (TwitterUtils.processTwitterAuth(this.twitter, this.requestToken, data, this)) {
                shareWithTwitter();
            }
        } else {
            try {
                // Results that are not from the Twitter login go to the active Facebook session;
                // any exception thrown while forwarding is caught and dropped.
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The two empty strings fill parameter slots that stay unused for this share.
     */
    private void shareWithFacebook() {
        new FacebookShareHelper(this, Global.TELL_A_FRIEND_TITLE, "", Global.TELL_A_FRIEND_MESSAGE, "", Global.TELL_A_FRIEND_LINK).publishFeedDialog();
    }

    private void shareWithTwitter() {
        this.inputTwitterText = new EditText(this);
        this.inputTwitterText.setText(Global.TELL_A_FRIEND_TITLE + " " + Global.TELL_A_FRIEND_MESSAGE);
        // Caps what the user can type at 140 characters.
        this.inputTwitterText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        this.inputTwitterText.setLines(3);
        // Send reads the edited text and posts it with the credentials kept in default shared
        // preferences. A failure is only logged, and the dialog closes either way.
        new AlertDialog.Builder(this).setTitle(getString(R.string.share_apps_dialog_title)).setMessage("Message").setView(this.inputTwitterText).setPositiveButton(getString(R.string.share_with_twitter_send_button_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Editable value = AboutPageActivity.this.inputTwitterText.getText();
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AboutPageActivity.this);
            	try {
            		TwitterUtils.sendTweet(prefs, value.toString());
            	} catch (Exception ex) {
            		Logging.setLog(Logging.LOGTYPE.error, "", "send tweet", ex);
            	}
            }
        }).setNegativeButton(getString(R.string.share_with_twitter_cancel_button_title), new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    private void shareWithEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // An empty recipient array leaves the To field blank for the user to fill.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, Global.TELL_A_FRIEND_EMAIL_SUBJECT);
        // Body is title, a space, the message, two CRLF line breaks, then the footer.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Global.TELL_A_FRIEND_TITLE + " " + Global.TELL_A_FRIEND_MESSAGE + "\r\n\r\n" + Global.EMAIL_SHARE_NEWS_FOOTER);
        startActivity(Intent.createChooser(emailIntent, "Share using Email"));
    }

    /**
     * Compares the label with the localized string resources, so shareMedia must not be null; a
     * label that matches none of them does nothing.
     */
    public void shareWith(String shareMedia) {
        if (shareMedia.equals(getString(R.string.share_with_facebook))) {
            shareWithFacebook();
        } else if (shareMedia.equals(getString(R.string.share_with_twitter))) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (TwitterUtils.isAuthenticated(prefs)) {
                shareWithTwitter();
            } else {
                // A new client is made on each attempt. The request token has to stay in its field
                // until onActivityResult, which needs both the token and this client.
                this.twitter = new TwitterFactory().getInstance();
                this.twitter.setOAuthConsumer(Global.TWITTER_CONSUMER_KEY, Global.TWITTER_CONSUMER_SECRET);
                try {
                    this.requestToken = this.twitter.getOAuthRequestToken(Global.TWITTER_CALLBACK_URL_DETAILPAGE);
                    Intent i = new Intent(this, TwitterInternalWebview.class);
                    i.putExtra(Global.URL_LINK, Uri.parse(this.requestToken.getAuthenticationURL()).toString());
                    // The request code sent here is the one onActivityResult checks to route the
                    // reply back to the Twitter flow.
                    startActivityForResult(i, Global.TWITTER_REQUEST_RESULT);
                } catch (TwitterException e) {
                    // If the request token cannot be fetched, the error is logged and no login
                    // view opens.
                    Logging.setLog(Logging.LOGTYPE.error, "", "twitter", e);
                }
            }
        } else if (shareMedia.equals(getString(R.string.share_with_email))) {
            shareWithEmail();
        }
    }
}
