/*
 * Drives GCMIntentService directly with receive intents built in the test and checks the single
 * notification it posts: its text, and where its content intent leads for each push type. Before
 * each message, push clears the notification manager and advances the main looper by one second.
 * The article test then opens the saved intent in DetailPageActivityViewPagerDummy and waits for
 * the web view to load the article body from the NewsServer that setUp starts through
 * TestSupport.startApp.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belneza.kompas.official.applications.AppDelegate;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	/** Hands a message to the service as the GCM stand-in does; returns the notification it shows. */
	private static Notification push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so that the size check below counts only this push's notification, not those of
		// earlier pushes in the same test.
		manager.cancelAll();
		// the service takes the time as the notification's id and request code: one push per second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Called directly on a created service, so the intent is handled on the test thread and
		// the notification is already posted when the call returns.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(message);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// Exactly one is allowed: a push that posts none, or several, fails here.
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	@Test
	public void pushShowsANotificationThatOpensTheArticle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// no activity has started: the Application itself is the context Global reads
		assertSame(app, AppDelegate.context);

		Notification notification = push("type", "01", "message", "Berita baru", "kanal", "nasional", "guid", "nasional01");
		assertEquals("Berita baru", shadowOf(notification).getContentText().toString());

		// getSavedIntent gives the intent wrapped in the PendingIntent, so the test can start it
		// without firing the notification.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DetailPageActivityViewPagerDummy.class.getName(), open.getComponent().getClassName());
		DetailPageActivityViewPagerDummy pager = Robolectric.buildActivity(DetailPageActivityViewPagerDummy.class, open).setup().get();
		WebView page = (WebView) pager.findViewById(R.id.detail_webview);
		// The article reaches the page through loadDataWithBaseURL only after it arrives over the
		// network, so the looper is idled until that data holds the headline.
		TestSupport.waitUntil("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
				&& shadowOf(page).getLastLoadDataWithBaseURL().data.contains("DPR Sahkan Aturan Baru Dana Desa"));
	}

	@Test
	public void eachPushTypeHasItsTarget() throws Exception {
		Intent article = shadowOf(push("type", "01", "kanal", "bola", "guid", "bola01").contentIntent).getSavedIntent();
		// The link is the server's read path, with kanal as kanal and guid as command; the list
		// extra is a one-element JSON array holding the guid.
		assertEquals("http://127.0.0.1:8089/read?kanal=bola&command=bola01", article.getStringExtra("link"));
		assertEquals("bola01", article.getStringExtra("guid"));
		assertEquals("[{\"guid\":\"bola01\"}]", article.getStringExtra("list"));

		// type 00, also with spaces around it, when absent or of no known type: the home list
		for (Notification home : new Notification[] { push("type", "00"), push("type", " 00 "), push("message", "tanpa tipe"), push("type", "04") }) {
			assertEquals(MainActivity.class.getName(), shadowOf(home.contentIntent).getSavedIntent().getComponent().getClassName());
		}

		// Types 02 and 03 both give a VIEW intent whose data is the uri extra, unchanged.
		for (String type : new String[] { "02", "03" }) {
			Intent link = shadowOf(push("type", type, "uri", "http://127.0.0.1:8089/article/tekno01").contentIntent).getSavedIntent();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://127.0.0.1:8089/article/tekno01", link.getDataString());
		}
	}
}
