/*
 * Helpers shared by the tests, and startApp must run at the start of each one. waitUntil is the
 * loop the other helpers build on: it idles the main looper and polls a condition every 20 ms for
 * up to ten seconds. settle uses waitUntil to wait until AsyncTask's pool is empty and the looper
 * is idle. read, answeringServer and answer let a test fetch a page, or get a local server that
 * replies with whatever status and body the URL names. signInToTwitter plays the Twitter sign-in
 * page through to its result.
 */
package com.belneza.kompas.official;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.belneza.kompas.official.views.TwitterInternalWebview;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsserver.NewsServer;

import org.robolectric.Robolectric;

/**
 * Shared by the tests: starts the news server stand-in, resets the app's static state that
 * outlives an activity, and runs the main looper until a background answer has arrived.
 */
public class TestSupport {

	public static void startApp() throws Exception {
		NewsServer.start();
		MainActivity.iShowKanal = null;
	}

	/** The body of a GET of the URL. */
	public static String read(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter (start of input) makes next() return the whole body; an empty body
			// makes next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/** A server on a free local port that answers "?status=S&body=B" with that status and body. */
	public static HttpServer answeringServer() throws Exception {
		// Port 0 lets the system pick a free port; answer reads the chosen port back from
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Expects status first and body last, split at "&body="; for example,
			// "status=404&body=not+found" answers 404 with "not found". A query without "&body="
			// fails with an index error inside the handler.
			String[] query = exchange.getRequestURI().getRawQuery().split("&body=");
			byte[] body = URLDecoder.decode(query[1], "UTF-8").getBytes("UTF-8");
			// The length given is the byte count after UTF-8 encoding, not the character count.
			exchange.sendResponseHeaders(Integer.parseInt(query[0].substring("status=".length())), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The address at which the answering server gives this status and body. */
	public static String answer(HttpServer server, int status, String body) throws Exception {
		// The body is encoded so that &, = and spaces in it come through the handler's split
		// intact.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/?status=" + status + "&body=" + URLEncoder.encode(body, "UTF-8");
	}

	/**
	 * Runs the Twitter sign-in page that the caller started: the stand-in's authorise page sends
	 * the browser on to the callback, which goes to the page's WebViewClient; the result goes back.
	 */
	public static void signInToTwitter(Activity caller) throws Exception {
		Intent started = shadowOf(caller).getNextStartedActivity();
		TwitterInternalWebview page = Robolectric.buildActivity(TwitterInternalWebview.class, started).setup().get();
		WebView web = page.findViewById(R.id.twitter_internal_webview);
		// The web view has only recorded the URL, so the page is fetched here with read.
		String html = read(shadowOf(web).getLastLoadedUrl());
		Matcher callback = Pattern.compile("<a id=\"callback\" href=\"([^\"]+)\"").matcher(html);
		if (!callback.find()) {
			throw new AssertionError(html);
		}
		// &amp; is turned back into & because the href was read from HTML source. The URL then
		// goes to the page's WebViewClient, as the web view would hand it on navigation, and the
		// page must then be finishing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback.group(1).replace("&amp;", "&"));
		if (!page.isFinishing()) {
			throw new AssertionError("the sign-in page stays open");
		}
		// Delivers the page's result code and data to the caller as the result of the intent that
		// started the page.
		shadowOf(caller).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** Runs the main looper until no request is on its way and every answer is handled. */
	public static void settle() {
		// The cast holds because AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor on
		// Android.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The active count and the queue show requests still in flight. The looper must also be
		// idle, so that the answers they posted back have run.
		waitUntil("the requests on their way",
				() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The ten seconds are wall-clock time. The condition is checked after each idle, so one
		// that already holds returns after a single idle.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Gives background threads time to post their answers before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
