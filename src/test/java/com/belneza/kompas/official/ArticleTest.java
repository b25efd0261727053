/*
 * Robolectric tests of reading articles: DetailPageActivityViewPager opened from the home list
 * with its MasterDetailFragment pages, related news, zoom, opening in a browser, sharing, the
 * detail cache and the single-page DetailPageActivity, all against NewsServer. openFromHome taps a
 * row in a new MainActivity and builds the pager from the intent that the tap started, and page
 * and current reach the fragments through DetailViewPagerAdapter. Pages render asynchronously, so
 * waitForTitle polls until the WebView's last loaded data holds the title div and returns that
 * HTML for further checks. The rule tests call MasterAdapter.getDetailUrl, the related-link
 * client, or the fragment's private rendering steps directly through reflection.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.adapters.DetailViewPagerAdapter;
import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.CustomWebViewClientInternalBrowser;
import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.DatabasePersistentData.PersistentTable;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.components.TimeUtility;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;
import com.belneza.kompas.official.views.fragments.MasterDetailFragment;
import com.facebook.android.Facebook;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The article jobs: read and swipe, related news, zoom, open in browser, share, cache, the single-page screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * The list of the MainActivity built by the latest openFromHome, kept so a test can compare
	 * the pager's page count with the list's rows.
	 */
	private ListView homeList;

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
		// The app's static context and Facebook's recorded parameters are reset, so nothing from
		// an earlier test is read here.
		AppDelegate.setContext(RuntimeEnvironment.getApplication());
		Facebook.lastDialogParameters = null;
	}

	@Test
	public void readOpensTheTappedArticleAndSwipesToItsNeighbours() throws Exception {
		JSONArray served = NewsServer.articles();
		DetailPageActivityViewPager pager = openFromHome("nasional01");
		JSONObject article = served("nasional01");
		String page = waitForTitle(() -> current(pager).detailWebview, article.getString("title"));
		// Paragraphs are joined by two line breaks in the page.
		assertTrue(page.contains(article.getJSONArray("paragraphs").getString(0) + "<br /><br />" + article.getJSONArray("paragraphs").getString(1)));
		assertTrue(page.contains("Friday, 14 Mar 2014 | 09:15 WIB"));
		assertTrue(page.contains("Penulis: " + article.getString("author") + "<br />Editor: " + article.getString("editor")));
		assertTrue(page.contains("<img src=\"" + NewsServer.BASE_URL + "img/photo/nasional01.png\""));

		// one page per article row of the list: the ad row is no page
		assertEquals(homeList.getAdapter().getCount() - homeList.getHeaderViewsCount() - 1, pager.viewpager.getAdapter().getCount());
		// Served articles are in list order, so pager index 2 shows served article 2.
		pager.viewpager.setCurrentItem(2);
		waitForTitle(() -> current(pager).detailWebview, served.getJSONObject(2).getString("title"));
		pager.viewpager.setCurrentItem(0);
		waitForTitle(() -> current(pager).detailWebview, served.getJSONObject(0).getString("title"));

		// from the 5th row, on to the next article and straight back: the page left behind answers late
		DetailPageActivityViewPager fifth = openFromHome(served.getJSONObject(4).getString("guid"));
		// Going to 5 and straight back to 4 leaves page 5's load in flight, yet each of pages 3 to
		// 5 must end up showing its own title.
		fifth.viewpager.setCurrentItem(5);
		fifth.viewpager.setCurrentItem(4);
		for (int index = 3; index <= 5; index++) {
			int neighbour = index;
			waitForTitle(() -> page(fifth, neighbour).detailWebview, served.getJSONObject(neighbour).getString("title"));
		}
		// settle lets the late answers finish before the test ends.
		TestSupport.settle();
	}

	@Test
	public void relatedNewsOpensThatArticleInTheDummyPager() throws Exception {
		DetailPageActivityViewPager pager = openFromHome("nasional01");
		WebView related = waitForView(() -> current(pager).detailRelatedWebview);
		TestSupport.waitUntil("the related news", () -> html(related).contains("detail_guid"));
		// Each related article is an anchor wrapping a coloured font tag: group 1 is the href and
		// group 2 the title.
		Matcher link = Pattern.compile("<a href='([^']*)'><font color='#027dd1'>([^<]*)</font>").matcher(html(related));
		assertTrue(link.find());

		// The href is passed the way the WebView hands it on. The client takes it and starts the
		// dummy pager instead of loading it.
		assertTrue(shadowOf(related).getWebViewClient().shouldOverrideUrlLoading(related, asWebViewHandsOn(link.group(1))));
		Intent started = shadowOf(pager).getNextStartedActivity();
		assertEquals(DetailPageActivityViewPagerDummy.class.getName(), started.getComponent().getClassName());
		DetailPageActivityViewPagerDummy dummy = Robolectric.buildActivity(DetailPageActivityViewPagerDummy.class, started).setup().get();
		// The dummy pager shows the article whose title was the link text.
		waitForTitle(() -> current(dummy).detailWebview, link.group(2));
	}

	@Test
	public void zoomStepsTheTextAndTheNextArticlesOpenWithIt() throws Exception {
		JSONArray served = NewsServer.articles();
		DetailPageActivityViewPager pager = openFromHome("nasional01");
		String page = waitForTitle(() -> current(pager).detailWebview, served.getJSONObject(1).getString("title"));
		// 14 px is the title size at zoom level 0. One tap makes it 17, and both the neighbour
		// already built and pages built later show 17.
		assertEquals(14, titleSize(page));
		waitForTitle(() -> page(pager, 2).detailWebview, served.getJSONObject(2).getString("title"));

		pager.findViewById(R.id.footer_left_button_right).performClick();
		assertEquals(17, titleSize(html(current(pager).detailWebview)));
		pager.viewpager.setCurrentItem(2);
		assertEquals(17, titleSize(html(current(pager).detailWebview)));
		pager.viewpager.setCurrentItem(3);
		assertEquals(17, titleSize(waitForTitle(() -> current(pager).detailWebview, served.getJSONObject(3).getString("title"))));

		// a tap before the page's article has come (with the server away it never comes) steps the level too
		NewsServer.stop();
		try {
			Intent open = new Intent(pager, DetailPageActivityViewPager.class).putExtra("guid", "properti02")
					.putExtra("kanal", KANAL_LIST.terbaru.name()).putExtra("list", "[{\"guid\":\"properti02\"}]");
			DetailPageActivityViewPager early = Robolectric.buildActivity(DetailPageActivityViewPager.class, open).setup().get();
			waitForView(() -> current(early).detailWebview);
			TestSupport.settle();
			early.findViewById(R.id.footer_left_button_right).performClick();
			// The level was 1 after the earlier tap, so this tap makes it 2 even though the page
			// never got its article.
			assertEquals(2, PreferenceUtil.loadDetailZoom(early));
		} finally {
			// Restarting in finally leaves the server up for later tests even when an assertion
			// failed.
			NewsServer.start();
		}
	}

	@Test
	public void openInBrowserViewsTheArticleLinkAndItsSourceLinkOpensOutside() throws Exception {
		DetailPageActivityViewPager pager = openFromHome("internasional01");
		JSONObject article = served("internasional01");
		String page = waitForTitle(() -> current(pager).detailWebview, article.getString("title"));

		// The footer's right button hands the article's own link to an ACTION_VIEW intent, leaving
		// the app.
		pager.findViewById(R.id.footer_right_button_right).performClick();
		Intent browser = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://internasional.localhost:" + NewsServer.PORT + "/article/internasional01", browser.getDataString());

		Matcher source = Pattern.compile("Sumber: <a href='([^']*)'>").matcher(page);
		assertTrue(source.find());
		WebView view = current(pager).detailWebview;
		// The source link is not loaded in the view; it goes out through an ACTION_VIEW intent.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, source.group(1)));
		Intent outside = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(article.getJSONObject("source").getString("link"), outside.getDataString());
	}

	@Test
	public void shareByEmailCopyAndFacebook() throws Exception {
		DetailPageActivityViewPager pager = openFromHome("nasional01");
		JSONObject article = served("nasional01");
		String title = article.getString("title");
		String shortLink = NewsServer.BASE_URL + "article/nasional01";
		waitForTitle(() -> current(pager).detailWebview, title);

		share(pager, R.id.footer_left_button_left, R.string.share_with_email);
		Intent chooser = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The email body is the title, the short link and the footer, separated by blank lines
		// with CRLF endings.
		assertEquals(title + "\r\n\r\n" + shortLink + "\r\n\r\n" + Global.EMAIL_SHARE_NEWS_FOOTER, mail.getStringExtra(Intent.EXTRA_TEXT));

		share(pager, R.id.footer_left_button_left, R.string.share_with_copy_paster);
		// Copy puts the title and the short link, joined by one space, on the clipboard.
		assertEquals(title + " " + shortLink, clipboard(pager));

		// The Facebook row fills the feed dialog with the title, the picture caption and the short
		// link.
		share(pager, R.id.footer_left_button_left, R.string.share_with_facebook);
		assertEquals("feed", Facebook.lastDialogAction);
		assertEquals(title, Facebook.lastDialogParameters.getString("name"));
		assertEquals(article.getJSONObject("picture").getString("caption"), Facebook.lastDialogParameters.getString("caption"));
		assertEquals(shortLink, Facebook.lastDialogParameters.getString("link"));
	}

	@Test
	public void shareOnTwitterSignsInOnceThenTweets() throws Exception {
		DetailPageActivityViewPager pager = openFromHome("nasional01");
		String title = served("nasional01").getString("title");
		waitForTitle(() -> current(pager).detailWebview, title);

		share(pager, R.id.footer_left_button_left, R.string.share_with_twitter);
		// Sign-in happens on the first share only. The second share starts no activity and goes
		// straight to the tweet dialog.
		TestSupport.signInToTwitter(pager);

		// The dialog offers the title, the link and the via text. send returns that offer before
		// anything replaces it.
		String offered = title + " " + NewsServer.BASE_URL + "article/nasional01 via " + pager.getString(R.string.TWITTER_VIA_APPS);
		assertEquals(offered, send(ShadowAlertDialog.getLatestAlertDialog(), null));
		assertTrue(tweeted(offered));

		share(pager, R.id.footer_left_button_left, R.string.share_with_twitter);
		assertNull(shadowOf(pager).getNextStartedActivity());
		// nanoTime makes the second text unique, so tweeted finds this tweet rather than one sent
		// earlier.
		String again = "Dibaca lagi " + System.nanoTime();
		send(ShadowAlertDialog.getLatestAlertDialog(), again);
		assertTrue(tweeted(again));
	}

	@Test
	public void articleReadOnceOpensFromTheCacheWhenTheServerIsDown() throws Exception {
		DetailPageActivityViewPager pager = openFromHome("nasional01");
		JSONObject article = served("nasional01");
		waitForTitle(() -> current(pager).detailWebview, article.getString("title"));
		int opened = pager.viewpager.getCurrentItem();
		awayAndBack(pager, opened);

		NewsServer.stop();
		try {
			// A new pager built from the same intent while the server is stopped can only get the
			// article from the cache, and the page must show no "Cache" text.
			DetailPageActivityViewPager offline = Robolectric.buildActivity(DetailPageActivityViewPager.class, pager.getIntent()).setup().get();
			String page = waitForTitle(() -> current(offline).detailWebview, article.getString("title"));
			assertTrue(page.contains(article.getJSONArray("paragraphs").getString(2)));
			assertFalse(page.contains("Cache"));

			// the page read before, out of the pager's reach and back: it reads the cache again
			awayAndBack(pager, opened);
			page = html(current(pager).detailWebview);
			// Splitting on the paragraph with limit -1 counts its occurrences: a page holding it
			// once splits into 2 parts, 2 - 1 = 1, so the rebuilt page did not add the cached text
			// twice.
			assertEquals(1, page.split(Pattern.quote(article.getJSONArray("paragraphs").getString(2)), -1).length - 1);

			// The single-page screen reads the same cached article while the server is down.
			DetailPageActivity single = Robolectric.buildActivity(DetailPageActivity.class, singlePageIntent("nasional01")).setup().get();
			assertFalse(waitForTitle(() -> single.findViewById(R.id.detail_webview), article.getString("title")).contains("Cache"));

			// an answer that says the request failed leaves the page read from the cache, in the pager and on the single page
			HttpServer failing = TestSupport.answeringServer();
			try {
				String refused = TestSupport.answer(failing, 200, "{\"response\":{\"code\":500}}");
				MasterDetailFragment read = current(pager);
				// _link is set by reflection so that load asks the failing server, and the cached
				// paragraph must still be shown afterwards.
				ReflectionHelpers.setField(read, "_link", refused);
				read.load();
				// The single page gets the failing link through its extra instead.
				DetailPageActivity again = Robolectric.buildActivity(DetailPageActivity.class, singlePageIntent("nasional01").putExtra("link", refused)).setup().get();
				TestSupport.settle();
				assertTrue(html(read.detailWebview).contains(article.getJSONArray("paragraphs").getString(2)));
				assertTrue(html(again.findViewById(R.id.detail_webview)).contains(article.getJSONArray("paragraphs").getString(2)));
			} finally {
				failing.stop(0);
			}
		} finally {
			NewsServer.start();
		}

		// the home list keeps details younger than DATABASE_CACHE_DAYS and removes older ones
		Robolectric.buildActivity(MainActivity.class).setup();
		// After the reads, a new MainActivity still leaves rows in the cache, since none is older
		// than the limit yet.
		assertTrue(cachedRows() > 0);
		TestSupport.settle();
		// Every row gets created set to DATABASE_CACHE_DAYS + 1 days back, since the count drops
		// to 0 afterwards, so the next MainActivity finds them all too old and removes them.
		DatabasePersistentData.updateData(pager, PersistentTable.news_details, new JSONObject().put("created", TimeUtility.dayBefore(Global.DATABASE_CACHE_DAYS + 1)), null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, cachedRows());
	}

	@Test
	public void singlePageScreenShowsTheArticleWithZoomAndShare() throws Exception {
		JSONObject article = served("tekno01");
		// Built straight from an intent whose link, kanal and guid extras come from
		// singlePageIntent.
		DetailPageActivity screen = Robolectric.buildActivity(DetailPageActivity.class, singlePageIntent("tekno01")).setup().get();
		WebView view = screen.findViewById(R.id.detail_webview);
		String page = waitForTitle(() -> view, article.getString("title"));
		assertTrue(page.contains(article.getJSONArray("paragraphs").getString(1)));
		assertTrue(page.contains("Penulis: " + article.getString("author")));
		assertTrue(page.contains("<img src=\"" + NewsServer.BASE_URL + "img/photo/tekno01.png\""));

		screen.findViewById(R.id.footer_right_button_right).performClick();
		assertEquals(1, PreferenceUtil.loadDetailZoom(screen));
		// The zoom step runs JavaScript in the loaded page: a line height of 23px at level 1 and
		// 20px at level 0.
		assertEquals("javascript:document.getElementById('content_paragraph').style.lineHeight='23px';", shadowOf(view).getLastLoadedUrl());
		screen.findViewById(R.id.footer_right_button_left).performClick();
		assertEquals(0, PreferenceUtil.loadDetailZoom(screen));
		assertEquals("javascript:document.getElementById('content_paragraph').style.lineHeight='20px';", shadowOf(view).getLastLoadedUrl());

		share(screen, R.id.footer_left_button, R.string.share_with_copy_paster);
		assertEquals(article.getString("title") + " " + NewsServer.BASE_URL + "article/tekno01", clipboard(screen));
	}

	@Test
	public void singlePageScreenSharesNothingBeforeItsArticleHasLoaded() throws Exception {
		HttpServer server = TestSupport.answeringServer();
		try {
			// A 404 answer leaves the article unread. Sharing by copy must then do nothing and the
			// screen stays open.
			Intent unread = singlePageIntent("tekno02").putExtra("link", TestSupport.answer(server, 404, ""));
			DetailPageActivity screen = Robolectric.buildActivity(DetailPageActivity.class, unread).setup().get();
			TestSupport.settle();
			share(screen, R.id.footer_left_button, R.string.share_with_copy_paster);
			assertFalse(screen.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	// Rules

	@Test
	public void detailJsonGivesOneOrManyParagraphsAndAPictureOrAVideo() throws Exception {
		DetailPageActivityViewPager pager = openFromHome("nasional01");
		MasterDetailFragment fragment = current(pager);
		waitForTitle(() -> fragment.detailWebview, served("nasional01").getString("title"));
		JSONArray paragraphs = served("nasional01").getJSONArray("paragraphs");

		// The fragment is reused to render detail JSON read by hand, so each variant of the answer
		// can be changed and checked on its own.
		JSONObject detail = new JSONObject(TestSupport.read(MasterAdapter.getDetailUrl(KANAL_LIST.terbaru, "nasional01", false)));
		String page = render(fragment, detail);
		assertTrue(page.contains(">" + paragraphs.getString(0) + "<br /><br />" + paragraphs.getString(1) + "<br /><br />"));
		assertTrue(page.contains("<img src=\"" + NewsServer.BASE_URL + "img/photo/nasional01.png\""));
		assertFalse(page.contains("<video"));

		// A single string in p instead of an array still renders as one paragraph followed by two
		// breaks.
		bodyContent(detail).put("p", "Satu paragraf saja.");
		assertTrue(render(fragment, detail).contains(">Satu paragraf saja.<br /><br /><"));

		// several media items: a picture and a video bring the video template
		JSONObject video = new JSONObject(TestSupport.read(MasterAdapter.getDetailUrl(KANAL_LIST.terbaru, "bola02", false)));
		// media is an array when the article has several items, and that case selects the video
		// template.
		assertTrue(bodyContent(video).get("media") instanceof JSONArray);
		assertTrue(render(fragment, video).contains("<video src=\"" + NewsServer.BASE_URL + "video/bola02.mp4\" poster=\"" + NewsServer.BASE_URL + "img/photo/bola02.png\""));
	}

	@Test
	public void detailUrlNamesTheKanalsSegmentOrTheTopicSublist() {
		String read = NewsServer.BASE_URL + "read?kanal=%s&command=g1";
		// Kanals map to the server's segments: terbaru reads home, jakarta megapolitan, super_ball
		// bola and video vod, while a plain string is used as given.
		assertEquals(String.format(read, "home"), MasterAdapter.getDetailUrl(KANAL_LIST.terbaru, "g1", false));
		assertEquals(String.format(read, "megapolitan"), MasterAdapter.getDetailUrl(KANAL_LIST.jakarta, "g1", false));
		assertEquals(String.format(read, "bola"), MasterAdapter.getDetailUrl(KANAL_LIST.super_ball, "g1", false));
		assertEquals(String.format(read, "vod"), MasterAdapter.getDetailUrl(KANAL_LIST.video, "g1", false));
		assertEquals(String.format(read, "nasional"), MasterAdapter.getDetailUrl("nasional", "g1", false));
		// With the topic flag set, the URL is the sublist query, with {page} and {limit} kept as
		// literal placeholders.
		assertEquals(NewsServer.BASE_URL + "topic?view=sublist&page={page}&limit={limit}&order=desc&command=g1&format=json",
				MasterAdapter.getDetailUrl(KANAL_LIST.nasional, "g1", true));
	}

	@Test
	public void relatedLinkGivesItsGuidWithOrWithoutTheKanal() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The saved last kanal decides the URL whether or not the link names a kanal, so both
		// links yield the jakarta detail URL.
		PreferenceUtil.saveLastKanal(screen, KANAL_LIST.jakarta);
		CustomWebViewClientInternalBrowser client = new CustomWebViewClientInternalBrowser(screen);
		// The guid follows detail_guid up to the doubled slashes, and a kanal segment may come
		// after them.
		for (String link : new String[] { "http:////detail_guidmegapolitan02//", "http:////detail_guidmegapolitan02//megapolitan" }) {
			assertTrue(client.shouldOverrideUrlLoading(null, asWebViewHandsOn(link)));
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals("megapolitan02", started.getStringExtra("guid"));
			assertEquals(MasterAdapter.getDetailUrl(KANAL_LIST.jakarta, "megapolitan02", false), started.getStringExtra("link"));
			// The list extra is a one-entry JSON array, so the pager it opens has only this
			// article.
			assertEquals("[{\"guid\":\"megapolitan02\"}]", started.getStringExtra("list"));
		}
		// an ordinary link holds no guid and opens no article
		assertTrue(client.shouldOverrideUrlLoading(null, "http://www.example.com/berita/2014"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	// Helpers

	/** Taps the home list's row of the article and starts the pager the tap asks for. */
	private DetailPageActivityViewPager openFromHome(String guid) throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		homeList = ((PullToRefreshListView) home.findViewById(R.id.acitivy_main_list)).getRefreshableView();
		// More than one row means the header plus at least one data row are in.
		TestSupport.waitUntil("the home list", () -> homeList.getAdapter() != null && homeList.getAdapter().getCount() > 1);
		TestSupport.settle();
		JSONArray served = NewsServer.articles();
		int index = 0;
		// The guid must be among the served articles: an unknown one runs index past the end and
		// getJSONObject throws.
		while (!served.getJSONObject(index).getString("guid").equals(guid)) {
			index++;
		}
		// the header, the ad row, then the served rows
		int position = homeList.getHeaderViewsCount() + 1 + index;
		// The position also serves as the id.
		homeList.performItemClick(homeList.getAdapter().getView(position, null, homeList), position, position);
		return Robolectric.buildActivity(DetailPageActivityViewPager.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static Intent singlePageIntent(String guid) {
		// Always uses the terbaru kanal, so the link is the home detail URL for the guid.
		return new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class)
				.putExtra("link", MasterAdapter.getDetailUrl(KANAL_LIST.terbaru, guid, false))
				.putExtra("kanal", KANAL_LIST.terbaru.name()).putExtra("guid", guid);
	}

	private static MasterDetailFragment page(DetailPageActivityViewPager pager, int index) {
		// getItem hands back the fragment at that index, and the tests read its detailWebview
		// directly.
		return (MasterDetailFragment) ((DetailViewPagerAdapter) pager.viewpager.getAdapter()).getItem(index);
	}

	private static MasterDetailFragment current(DetailPageActivityViewPager pager) {
		return page(pager, pager.viewpager.getCurrentItem());
	}

	/** Swipes the pager out of the page's reach and back to it. */
	private static void awayAndBack(DetailPageActivityViewPager pager, int page) {
		pager.viewpager.setCurrentItem(page + 2);
		TestSupport.settle();
		pager.viewpager.setCurrentItem(page);
		TestSupport.settle();
	}

	private static WebView waitForView(Supplier<WebView> view) {
		// The view is null until the fragment has built it, so this waits for it to exist.
		TestSupport.waitUntil("the page's view", () -> view.get() != null);
		return view.get();
	}

	/** The page, once it shows the article of that title. */
	private static String waitForTitle(Supplier<WebView> view, String title) {
		// The title is HTML-encoded the way the page holds it; for example an ampersand in the
		// title appears as &amp;.
		String shown = "<div id=\"content_title\">" + TextUtils.htmlEncode(title) + "</div>";
		TestSupport.waitUntil(title, () -> view.get() != null && html(view.get()).contains(shown));
		return html(view.get());
	}

	private static String html(WebView view) {
		// "" until the view has loaded data, so contains checks fail and polling continues.
		return shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private static int titleSize(String page) {
		// Reads the first font-size inside the #content_title CSS rule.
		Matcher size = Pattern.compile("#content_title \\{[^}]*font-size: (\\d+)px").matcher(page);
		assertTrue(size.find());
		return Integer.parseInt(size.group(1));
	}

	/** A WebView hands a link on as URLs are read: the slashes after "http:" count as one "//". */
	private static String asWebViewHandsOn(String href) {
		return href.replaceFirst("^http:/+", "http://");
	}

	private static JSONObject served(String guid) throws Exception {
		JSONArray served = NewsServer.articles();
		for (int i = 0; i < served.length(); i++) {
			if (served.getJSONObject(i).getString("guid").equals(guid)) {
				return served.getJSONObject(i);
			}
		}
		// An unknown guid fails the test with the guid as its message.
		throw new AssertionError(guid);
	}

	private static JSONObject bodyContent(JSONObject detail) throws Exception {
		// The body content lies under three nested NewsComponent levels. Tests change it in place
		// and render it again.
		return detail.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent")
				.getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject("DataContent").getJSONObject("nitf")
				.getJSONObject("body").getJSONObject("body.content");
	}

	/** Hands the fragment an article answer the way its request does, and returns the page it shows. */
	private static String render(MasterDetailFragment fragment, JSONObject detail) throws Exception {
		// _data and processDetailData are private, so reflection sets the answer and runs the
		// processing. viewHtml then loads the page into the WebView that html reads.
		Field data = MasterDetailFragment.class.getDeclaredField("_data");
		data.setAccessible(true);
		data.set(fragment, detail);
		Method process = MasterDetailFragment.class.getDeclaredMethod("processDetailData");
		process.setAccessible(true);
		process.invoke(fragment);
		fragment.viewHtml();
		return html(fragment.detailWebview);
	}

	/** Opens the screen's share dialog and taps the row of that label. */
	private static void share(Activity screen, int button, int label) {
		screen.findViewById(button).performClick();
		// The share rows sit in the latest dialog's share_list, and each row's text is matched
		// against the label's string.
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.share_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (((TextView) row.findViewById(R.id.share_list_item_text)).getText().toString().trim().equals(screen.getString(label))) {
				rows.performItemClick(row, i, i);
				return;
			}
		}
		// A label that is in no row fails the test instead of sharing nothing silently.
		fail("no share row " + screen.getString(label));
	}

	private static String clipboard(Context context) {
		return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** Sends the tweet dialog, with other text where given; returns the text it offered. */
	private static String send(AlertDialog dialog, String text) {
		// The tweet dialog's view is the EditText itself, so its text is read before any
		// replacement.
		EditText input = (EditText) shadowOf(dialog).getView();
		String offered = input.getText().toString();
		if (text != null) {
			input.setText(text);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the send that the button posts, so NewsServer.tweets includes it afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		return offered;
	}

	private static boolean tweeted(String text) throws Exception {
		JSONArray tweets = NewsServer.tweets();
		for (int i = 0; i < tweets.length(); i++) {
			if (tweets.getJSONObject(i).getString("text").equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static int cachedRows() throws Exception {
		// The load's response carries total_rows, which is read here as the number of cached
		// details.
		return DatabasePersistentData.loadData(RuntimeEnvironment.getApplication(), PersistentTable.news_details, null, null)
				.getJSONObject("response").getInt("total_rows");
	}
}
