/*
 * Robolectric tests of the about page, the social page, their side menus and the WebViewLink
 * screen, run against NewsServer after TestSupport.startApp prepares the app before each test.
 * Each test builds activities through Robolectric, drives them by clicking views or list items,
 * and checks the intents they start, the URLs their WebViews last loaded and what NewsServer
 * received. The private helpers open the header share dialog on a chosen row, click a side menu
 * row by its label, and read which kanal the home list's adapter holds, which the side menu test
 * polls with TestSupport.waitUntil.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.commonsware.cwac.ThumbnailAdapter;
import com.belneza.kompas.official.components.TwitterUtils;
import com.belneza.kompas.official.configs.Global;
import com.facebook.android.Facebook;
import com.facebook.widget.LoginButton;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import newsserver.NewsServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutSocialTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	@Test
	public void aboutPageShowsVersionOpensItsLinkAndTellsAFriend() throws Exception {
		AboutPageActivity about = Robolectric.buildActivity(AboutPageActivity.class).setup().get();
		assertEquals("Versi 1.0", ((TextView) about.findViewById(R.id.about_apps_version)).getText().toString());
		TextView text = about.findViewById(R.id.about_text);
		assertTrue(text.getText().toString().startsWith("Warta menyajikan berita terbaru"));

		((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), about.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, view).setup().get();
		assertEquals("http://www.warta.example/", shadowOf((WebView) browser.findViewById(R.id.detail_webview)).getLastLoadedUrl());
		// The browser also accepts an intent whose scheme is wartaapp and loads the same host,
		// path and query under http.
		Intent deep = new Intent(Intent.ACTION_VIEW, Uri.parse("wartaapp://www.warta.example/berita/1?hal=2"));
		browser = Robolectric.buildActivity(InternalBrowserActivity.class, deep).setup().get();
		assertEquals("http://www.warta.example/berita/1?hal=2", shadowOf((WebView) browser.findViewById(R.id.detail_webview)).getLastLoadedUrl());

		String tell = Global.TELL_A_FRIEND_TITLE + " " + Global.TELL_A_FRIEND_MESSAGE;
		// Share row 2 starts a chooser that wraps an ACTION_SEND intent, whose text begins with
		// the tell-a-friend title and message joined by a space.
		shareFromHeader(about, 2);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Global.TELL_A_FRIEND_EMAIL_SUBJECT, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(tell));

		// Row 1 opens a feed dialog, and Facebook records the last dialog's action and parameters
		// in static fields that the asserts read.
		shareFromHeader(about, 1);
		assertEquals("feed", Facebook.lastDialogAction);
		assertEquals(Global.TELL_A_FRIEND_TITLE, Facebook.lastDialogParameters.getString("name"));
		assertEquals(Global.TELL_A_FRIEND_LINK, Facebook.lastDialogParameters.getString("link"));

		// Row 0 leads to the Twitter sign-in and then a tweet dialog. Idling the main looper after
		// the positive button lets the post finish before NewsServer's tweets are read, and the
		// newest tweet is the last entry.
		shareFromHeader(about, 0);
		TestSupport.signInToTwitter(about);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JSONArray tweets = NewsServer.tweets();
		assertEquals(tell, tweets.getJSONObject(tweets.length() - 1).getString("text"));
	}

	@Test
	public void socialPageConnectsAndDisconnectsTwitter() throws Exception {
		SosialPageActivity social = Robolectric.buildActivity(SosialPageActivity.class).setup().get();
		Button twitter = social.findViewById(R.id.btn_share_with_twitter);
		assertEquals(social.getString(R.string.twitter_connect_button), twitter.getText().toString());

		// One button toggles. The first click signs in and turns it into the logout button, the
		// second signs out and turns it back, and the stored authentication follows each time.
		twitter.performClick();
		TestSupport.signInToTwitter(social);
		assertEquals(social.getString(R.string.twitter_logout_button), twitter.getText().toString());
		assertTrue(TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(social)));

		twitter.performClick();
		assertEquals(social.getString(R.string.twitter_connect_button), twitter.getText().toString());
		assertFalse(TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(social)));
		assertEquals("Log in with Facebook", ((LoginButton) social.findViewById(R.id.btn_share_with_facebook)).getText().toString());
	}

	@Test
	public void sideMenuOfAboutAndSocialPagesLoadsTheKanalInTheHomeList() {
		// a home list closed before leaves the kanal to the open one
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.settle();
		closed.pause().stop().destroy();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// homeKanal stays null until the list has its wrapped ThumbnailAdapter, so this wait
		// covers both the adapter arriving and its starting kanal, terbaru.
		TestSupport.waitUntil("home list", () -> homeKanal(home) == Global.KANAL_LIST.terbaru);

		Activity about = Robolectric.buildActivity(AboutPageActivity.class).setup().get();
		// Picking a row finishes the page and switches the open home list's kanal. The switch is
		// not seen at once, which is why waitUntil polls for it.
		pickFromSideMenu(about, about.getString(R.string.smi_headlines));
		assertTrue(about.isFinishing());
		TestSupport.waitUntil("headlines", () -> homeKanal(home) == Global.KANAL_LIST.headlines);

		Activity social = Robolectric.buildActivity(SosialPageActivity.class).setup().get();
		pickFromSideMenu(social, social.getString(R.string.smi_terpopuler));
		assertTrue(social.isFinishing());
		TestSupport.waitUntil("terpopuler", () -> homeKanal(home) == Global.KANAL_LIST.terpopuler);
	}

	@Test
	public void webViewLinkLoadsTheLinkWithBackNextReloadAndClose() {
		String first = NewsServer.BASE_URL + "article/a";
		String second = NewsServer.BASE_URL + "article/b";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewLink.class).putExtra("link", first.substring(7));
		WebViewLink page = Robolectric.buildActivity(WebViewLink.class, intent).setup().get();
		WebView web = page.findViewById(R.id.webLink);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(first, shadow.getLastLoadedUrl());
		// History entries are pushed by hand so that the back and next buttons have entries to
		// move between, and getUrl then reports the current one.
		shadow.pushEntryToHistory(first);

		// true means the client takes the link itself and loads it into the same view instead of
		// leaving the app.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, second));
		assertEquals(second, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(second);
		page.findViewById(R.id.btnWebBack).performClick();
		assertEquals(first, web.getUrl());
		page.findViewById(R.id.btnWebNext).performClick();
		assertEquals(second, web.getUrl());
		page.findViewById(R.id.btnWebReload).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		page.findViewById(R.id.btnWebClose).performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * row serves as both position and id. getView builds the row view that performItemClick passes
	 * to the listener.
	 */
	private static void shareFromHeader(Activity page, int row) {
		page.findViewById(R.id.header_right_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.share_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static void pickFromSideMenu(Activity page, String label) {
		ListView menu = page.findViewById(R.id.side_menu_list);
		// Rows are built one by one and matched on their trimmed title, so a label that is in no
		// row fails the test instead of clicking nothing.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (((TextView) row.findViewById(R.id.list_complex_title)).getText().toString().trim().equals(label)) {
				menu.performItemClick(row, i, i);
				return;
			}
		}
		fail("no side menu row " + label);
	}

	private static Global.KANAL_LIST homeKanal(MainActivity home) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.acitivy_main_list)).getRefreshableView();
		// Until the list has its header-wrapping adapter there is no kanal to read, so null keeps
		// the caller's wait polling.
		if (!(list.getAdapter() instanceof HeaderViewListAdapter)) {
			return null;
		}
		ThumbnailAdapter wrapped = (ThumbnailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return wrapped == null ? null : wrapped.getMasterAdapter().getKanalList();
	}
}
