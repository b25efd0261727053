/*
 * Drives the app's home screen in Robolectric against the local NewsServer: refresh, paging,
 * switching kanals from the side menu, the per-kanal cache while the server is stopped, topic
 * lists, row taps into the pager, the rating prompt and the update dialogs. The static helpers
 * launch, list, rows, tap, choose and served are shared with HomeRulesTest. rows reads the guid
 * that each shown row's link tag carries, and served reads the same guids straight from the
 * server's JSON, so a test compares what the list shows with what the server sent. Answers come
 * back later than the calls that ask for them, so most checks wait with TestSupport.waitUntil and
 * TestSupport.settle.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;
import com.belneza.kompas.official.models.MasterModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home list jobs: refresh, paging, the side menu, Topik Pilihan, rows opening the pager, the
 * rating prompt and the version check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

	/** The view of each row layout whose tag carries the row's link, as onItemClick reads it. */
	private static final int[] LINK_VIEWS = { R.id.landing_page_item_header, R.id.general_page_video_title, R.id.general_page_title, R.id.main_topic_page_item_header };

	/**
	 * Every test starts from TestSupport.startApp, so launch counts and the saved kanal feed only
	 * into that test.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	/** No request of these launches is left to answer into the next test. */
	@After
	public void tearDown() {
		TestSupport.settle();
	}

	/**
	 * Loads page two before refreshing, so the refresh must replace twenty rows with the ten of
	 * page one.
	 */
	@Test
	public void pullToRefreshLoadsPageOneAgainAndEnds() throws Exception {
		MainActivity main = launch();
		ListView list = list(main);
		List<String> firstPage = served("list/home?page=1&limit=10");
		// Page one holds ten rows, so waiting for twenty means page two has been appended.
		scrollToEnd(list, 20);

		// The pull gesture has to start with the list at its top, and any paging still in flight
		// is let finish first.
		list.smoothScrollToPosition(0);
		TestSupport.waitUntil("the top of the list", () -> list.getFirstVisiblePosition() == 0);
		TestSupport.settle();
		View pullHeader = pull(main);
		// The pull header stays visible while the refresh runs and goes GONE when it ends.
		TestSupport.waitUntil("the refresh", () -> pullHeader.getVisibility() == View.GONE);
		// the cached page shows first, then page one replaces it (the list may page on from there)
		TestSupport.waitUntil("page one again", () -> rows(list).size() >= 10 && rows(list).subList(0, 10).equals(firstPage));
	}

	/**
	 * Pages through every served article and checks that the end marker stops any further page
	 * request.
	 */
	@Test
	public void scrollingToTheEndAppendsEachPageOnceUntilTheEndMarker() throws Exception {
		MainActivity main = launch();
		ListView list = list(main);
		List<String> all = new ArrayList<String>();
		// Takes the full article list from the server in its order, to compare with what paging
		// builds up.
		JSONArray articles = NewsServer.articles();
		for (int i = 0; i < articles.length(); i++) {
			all.add(articles.getJSONObject(i).getString("guid"));
		}
		// Each pass waits for ten more rows, capped at the total. With 35 articles, for example,
		// it waits for 20, 30 and then 35; shown then becomes 50, which is not below 45, so the
		// loop stops.
		for (int shown = 20; shown < all.size() + 10; shown += 10) {
			scrollToEnd(list, Math.min(shown, all.size()));
		}
		// An exact match shows each page was appended once and in order, with no row dropped or
		// doubled.
		assertEquals(all, rows(list));

		// masterModel is read by reflection to reach its page counter and end flag.
		MasterModel model = ReflectionHelpers.getField(main, "masterModel");
		list.setSelection(list.getCount() - 1);
		// Showing the last row again after the final page lets the end marker arrive and set the
		// list complete.
		TestSupport.waitUntil("the end marker", model::isListComplete);
		int lastPage = model.getRequestPage();
		// One more scroll to the end after completion must leave the request page unchanged,
		// meaning no page past the end is asked for.
		list.setSelection(list.getCount() - 1);
		TestSupport.settle();
		assertEquals(lastPage, model.getRequestPage());
	}

	@Test
	public void sideMenuLoadsEachKanalInItsLayoutAndTheNextLaunchOpensTheLastOne() throws Exception {
		MainActivity main = launch();
		// The left header button opens the side menu that choose taps through.
		main.findViewById(R.id.header_left_button).performClick();
		assertTrue(main.sideMenuList.isShown());
		MasterModel model = ReflectionHelpers.getField(main, "masterModel");

		// Each pair is a menu label and the server path segment of its kanal. The empty segment is
		// Topik Pilihan, which is served from "topics" and not from "list/".
		String[][] kanals = { { "Headlines", "headline" }, { "Terpopuler", "popular" }, { "Terkomentari", "commented" },
				{ "Berita Pilihan", "other" }, { "Topik Pilihan", "" }, { "News", "news" }, { "Nasional", "nasional" },
				{ "Female", "female" }, { "Regional", "regional" }, { "Internasional", "internasional" }, { "Megapolitan", "megapolitan" },
				{ "Bola", "bola" }, { "Entertainment", "entertainment" }, { "Ekonomi", "bisnis" }, { "Travel", "travel" },
				{ "Properti", "properti" }, { "Olahraga", "olahraga" }, { "Otomotif", "otomotif" }, { "Sains", "sains" },
				{ "Tekno", "tekno" }, { "Kesehatan", "health" }, { "Edukasi", "edukasi" }, { "Video", "vod" }, { "Terbaru", "home" } };
		for (String[] kanal : kanals) {
			// For example, "Bola" expects the rows of "list/bola?page=1&limit=10", and "Topik
			// Pilihan" expects those of "topics?page=1&limit=10".
			List<String> expected = served((kanal[1].isEmpty() ? "topics" : "list/" + kanal[1]) + "?page=1&limit=10");
			choose(main, kanal[0]);
			TestSupport.waitUntil(kanal[0], () -> rows(list(main)).equals(expected));
			// a short list asks for its next page as its thumbnails come in: those answers come before the next kanal
			int page;
			// Repeats until the request page stays the same across a 200 ms pause, so no late
			// next-page answer lands in the following kanal's list.
			do {
				page = model.getRequestPage();
				TestSupport.settle();
				Thread.sleep(200);
				TestSupport.settle();
			} while (page != model.getRequestPage());
			// Headlines rows use the landing header, Video rows the video title, topics the topic
			// header and every other kanal the general title. A tag on that view in the first row
			// shows the row was built with the kanal's layout.
			int layout = kanal[1].equals("headline") ? R.id.landing_page_item_header : kanal[1].equals("vod") ? R.id.general_page_video_title
					: kanal[1].isEmpty() ? R.id.main_topic_page_item_header : R.id.general_page_title;
			assertTrue(kanal[0], row(list(main), expected.get(0)).findViewById(layout).getTag() != null);
		}

		// Video is chosen last, so a fresh launch must open the vod list, the remembered kanal.
		choose(main, "Video");
		MainActivity next = launch();
		TestSupport.waitUntil("the remembered kanal", () -> rows(list(next)).equals(served("list/vod?page=1&limit=10")));

		// These two entries start other screens and do not load a list.
		choose(main, "Sosial Media");
		assertEquals(SosialPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		choose(main, "Tentang Kami");
		assertEquals(AboutPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aKanalsCachedFirstPageShowsWhileTheServerIsDownThenTheServersRowsReplaceIt() throws Exception {
		// Runs once for the default kanal and once for Bola.
		for (KANAL_LIST kanal : new KANAL_LIST[] { KANAL_LIST.terbaru, KANAL_LIST.super_ball }) {
			// Saving the last kanal makes the next launch open that kanal.
			PreferenceUtil.saveLastKanal(RuntimeEnvironment.getApplication(), kanal);
			List<String> firstPage = rows(list(launch()));
			NewsServer.stop();
			try {
				// With the server stopped, only the cached first page can fill the list. It must
				// have the same size and the same guids, though the order is not compared.
				List<String> cached = rows(list(launch()));
				assertEquals(firstPage.size(), cached.size());
				assertEquals(new HashSet<String>(firstPage), new HashSet<String>(cached));
			} finally {
				NewsServer.start();
			}
			// Once the server is back, its rows replace the cache in the server's order.
			assertEquals(firstPage, rows(list(launch())));
		}
	}

	@Test
	public void anErrorAnswerToANewRequestKeepsTheKanalsCachedPage() throws Exception {
		MainActivity main = launch();
		List<String> firstPage = rows(list(main));
		MasterModel model = ReflectionHelpers.getField(main, "masterModel");
		// A new request followed by a failed answer (code 500) must leave the kanal's cached page
		// in place. The launch with the server stopped proves it by still showing the same guids.
		model.newRequest();
		model.onRequestFailed(Global.API_GET_HOME, new JSONObject("{\"response\":{\"code\":500,\"message\":\"Server sibuk\"}}"));
		NewsServer.stop();
		try {
			assertEquals(new HashSet<String>(firstPage), new HashSet<String>(rows(list(launch()))));
		} finally {
			NewsServer.start();
		}
	}

	@Test
	public void aTopicOpensItsArticlesAndOneOfThemOpensThePagerOnIt() throws Exception {
		MainActivity main = launch();
		choose(main, "Topik Pilihan");
		// Topik Pilihan lists topics, which are compared with the "topics" answer.
		TestSupport.waitUntil("the topics", () -> rows(list(main)).equals(served("topics?page=1&limit=10")));

		// Robolectric records the started intent without starting it, so MainTopicActivity is
		// built by hand from that intent.
		tap(list(main), "topik01");
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(MainTopicActivity.class.getName(), topic.getComponent().getClassName());
		MainTopicActivity topicList = Robolectric.buildActivity(MainTopicActivity.class, topic).setup().get();
		// The topic's list uses the sublist URL with the topic guid as command.
		List<String> articles = served("topic?view=sublist&page=1&limit=10&order=desc&command=topik01&format=json");
		TestSupport.waitUntil("the topic's articles", () -> rows(list(topicList)).equals(articles));

		// The third article is tapped so the pager must open on index 2, not on the first page.
		tap(list(topicList), articles.get(2));
		assertOpensPagerOn(shadowOf(topicList).getNextStartedActivity(), articles.get(2), articles);

		// a topic of one article comes as a single item: a refresh shows it once
		tap(list(main), "topik04");
		MainTopicActivity single = Robolectric.buildActivity(MainTopicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.settle();
		pull(single);
		TestSupport.settle();
		assertEquals(served("topic?view=sublist&page=1&limit=10&order=desc&command=topik04&format=json"), rows(list(single)));
	}

	@Test
	public void aRowOpensThePagerWithTheListOnTheTappedArticle() throws Exception {
		MainActivity main = launch();
		List<String> shown = rows(list(main));
		// Taps the fourth article row. The ad row has no guid, so it never appears in shown.
		tap(list(main), shown.get(3));

		Intent pager = shadowOf(main).getNextStartedActivity();
		// The intent names the kanal the list came from; after a plain launch that is terbaru.
		assertEquals("terbaru", pager.getStringExtra("kanal"));
		assertOpensPagerOn(pager, shown.get(3), shown);
	}

	@Test
	public void ratingPromptShowsOnTheFourthLaunchAndYesEndsIt() throws Exception {
		// Three launches leave no dialog at all.
		for (int launch = 1; launch <= 3; launch++) {
			Robolectric.buildActivity(MainActivity.class).create();
		}
		assertNull(ShadowDialog.getLatestDialog());
		MainActivity fourth = Robolectric.buildActivity(MainActivity.class).create().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// The prompt's title includes the app name.
		assertTrue(((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString().contains(fourth.getString(R.string.app_name)));
		// Cancel closes the prompt and opens nothing.
		prompt.findViewById(R.id.button_cancel).performClick();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(fourth).getNextStartedActivity());

		// No counted on: the prompt comes back eight launches later
		MainActivity twelfth = null;
		// Before each of launches 5 to 12, the latest dialog is still the fourth launch's prompt,
		// so launches 5 to 11 show none. The twelfth launch brings it back.
		for (int launch = 5; launch <= 12; launch++) {
			assertSame(prompt, ShadowDialog.getLatestDialog());
			twelfth = Robolectric.buildActivity(MainActivity.class).create().get();
		}
		Dialog again = ShadowDialog.getLatestDialog();
		// OK on the returned prompt opens the Play Store link from the twelfth launch's activity.
		again.findViewById(R.id.button_ok).performClick();
		assertEquals(fourth.getString(R.string.googleplay_market_link), shadowOf(twelfth).getNextStartedActivity().getDataString());
		// Sixteen more launches bring no new dialog, so after OK the prompt does not come back.
		for (int launch = 13; launch <= 28; launch++) {
			Robolectric.buildActivity(MainActivity.class).create();
		}
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionCheckBringsTheOptionalOrTheForcedUpdateDialog() throws Exception {
		try {
			// With these versions the check is optional: the dialog can be cancelled and offers
			// "Perbarui".
			NewsServer.setVersions("1.1.0", "1.0.0");
			MainActivity optional = launch();
			TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(update).isCancelable());
			assertEquals("Perbarui", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The main looper is idled so the dismissal runs before isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(update.isShowing());
			assertNull(shadowOf(optional).getNextStartedActivity());

			// With these versions the update is forced. Waiting for a dialog other than the first
			// keeps the earlier optional dialog from matching.
			NewsServer.setVersions("2.0.0", "1.5.0");
			MainActivity forced = launch();
			TestSupport.waitUntil("the forced dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != update);
			AlertDialog mustUpdate = ShadowAlertDialog.getLatestAlertDialog();
			// The forced dialog cannot be cancelled and hides its negative button.
			assertFalse(shadowOf(mustUpdate).isCancelable());
			assertEquals(View.GONE, mustUpdate.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			mustUpdate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The positive button opens the app's store page and finishes the activity.
			assertTrue(shadowOf(forced).getNextStartedActivity().getDataString().contains("details?id=com.belneza.kompas.official"));
			assertTrue(forced.isFinishing());

			NewsServer.setVersions("1.0.0", "1.0.0");
			AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
			// Cleared so the wait below sees this launch's answer and not an older one.
			app.versionCheck = null;
			launch();
			TestSupport.waitUntil("the version answer", () -> app.versionCheck != null);
			assertEquals(Global.VERSION_STATUS.updated, app.versionCheck.getVersionStatus());
			// When the app is up to date, no new dialog appears.
			assertSame(mustUpdate, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Equal versions are restored, so later tests see no update dialog.
			NewsServer.setVersions("1.0.0", "1.0.0");
		}
	}

	/**
	 * The intent must target the pager, carry the tapped guid, and carry a "list" JSON array whose
	 * guids match the shown rows in order. The built pager must then open on the tapped guid's
	 * index; for example, tapping the fourth shown row gives current item 3.
	 */
	private static void assertOpensPagerOn(Intent intent, String guid, List<String> shown) throws Exception {
		assertEquals(DetailPageActivityViewPager.class.getName(), intent.getComponent().getClassName());
		assertEquals(guid, intent.getStringExtra("guid"));
		JSONArray list = new JSONArray(intent.getStringExtra("list"));
		List<String> handed = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			handed.add(list.getJSONObject(i).getString("guid"));
		}
		assertEquals(shown, handed);
		DetailPageActivityViewPager pager = Robolectric.buildActivity(DetailPageActivityViewPager.class, intent).setup().get();
		assertEquals(shown.indexOf(guid), pager.viewpager.getCurrentItem());
	}

	/** Launches the app and waits for its list: the cached rows, then the server's answer. */
	static MainActivity launch() {
		// The first wait catches the cached rows; settling afterwards lets the server's answer
		// land too.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitUntil("the list", () -> rows(list(main)).size() > 0);
		TestSupport.settle();
		return main;
	}

	static ListView list(Activity activity) {
		// The layout holds a PullToRefreshListView, and its inner ListView is the one with the
		// rows.
		return ((PullToRefreshListView) activity.findViewById(R.id.acitivy_main_list)).getRefreshableView();
	}

	/** The guid of each article row the list shows, read from the link its row carries. */
	static List<String> rows(ListView list) {
		List<String> guids = new ArrayList<String>();
		// The pull list wraps its adapter with headers, so the wrapped adapter is unwrapped to
		// read only data rows. Rows with no tagged link view, such as the ad row, give null and
		// are skipped.
		ListAdapter adapter = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			String guid = guid(adapter.getView(i, null, list));
			if (guid != null) {
				guids.add(guid);
			}
		}
		return guids;
	}

	private static String guid(View row) {
		// Takes the first view in LINK_VIEWS that the row has and that carries a tag.
		for (int id : LINK_VIEWS) {
			View link = row.findViewById(id);
			if (link != null && link.getTag() != null) {
				// Keeps only the command value. For example,
				// "...?view=detail&command=abc12&format=json" gives "abc12". A tag without
				// "command=" comes back whole.
				return link.getTag().toString().replaceAll(".*command=([^&]*).*", "$1");
			}
		}
		return null;
	}

	private static View row(ListView list, String guid) {
		// Uses the header-wrapped adapter, so the view comes from the same adapter onItemClick is
		// wired to.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && guid.equals(guid(row))) {
				return row;
			}
		}
		throw new AssertionError("no row " + guid);
	}

	static void tap(ListView list, String guid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && guid.equals(guid(row))) {
				// The position is the index in that adapter, as onItemClick receives it.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + guid);
	}

	/** Taps the side menu entry with this label. */
	static void choose(MainActivity main, String label) {
		ListView menu = main.sideMenuList;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// Menu entries are matched on their shown title text; a missing label fails the test.
			if (label.equals(((TextView) row.findViewById(R.id.list_complex_title)).getText().toString())) {
				menu.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** Scrolls to the last row and waits until the list shows this many articles. */
	private static void scrollToEnd(ListView list, int articles) {
		// Showing the last row is what makes the list ask for its next page.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(articles + " rows", () -> rows(list).size() >= articles);
	}

	/** A finger pulling the list down from its top and letting go; returns the pull header, open while refreshing. */
	private static View pull(Activity activity) {
		View view = activity.findViewById(R.id.acitivy_main_list);
		long time = SystemClock.uptimeMillis();
		// Each entry is an action and a y position, all at x 100: a press at 10, then moves to 60
		// and 400, then a release at 400. That drags down about 390 pixels.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] move : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], 100, move[1], 0));
		}
		// The pull header is taken as the parent of its text view, and it must be visible right
		// after the release, while the refresh runs.
		View header = (View) activity.findViewById(R.id.pull_to_refresh_text).getParent();
		assertEquals(View.VISIBLE, header.getVisibility());
		return header;
	}

	/** The guids of the items the server answers this path with. */
	static List<String> served(String path) {
		List<String> guids = new ArrayList<String>();
		try {
			JSONObject answer = new JSONObject(TestSupport.read(NewsServer.BASE_URL + path));
			// Each top-level key holds an "item" entry, which is an array or, for a single item,
			// one object.
			for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
				Object items = answer.getJSONObject(keys.next()).get("item");
				// A lone object is put into a new array, so both shapes give their guids the same
				// way.
				JSONArray array = items instanceof JSONArray ? (JSONArray) items : new JSONArray().put(items);
				for (int i = 0; i < array.length(); i++) {
					guids.add(array.getJSONObject(i).getString("guid"));
				}
			}
		} catch (Exception e) {
			// Any read or parse failure fails the test with the path in its message.
			throw new AssertionError(path, e);
		}
		return guids;
	}
}
