/*
 * Robolectric tests of ads in the home list, in article pages and in AdsInternalBrowserActivity.
 * The first test saves headlines as the last kanal so MainActivity loads that list, then checks
 * the ad row, the sponsored row's link, and an article page's WebViewClient, which hands a
 * resource load after a finished page to the ads browser. The tap test sends touch events through
 * the list itself, and the browser test pushes WebView history by hand and reads which icon each
 * button shows from its drawable's resource id.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Expected both as the sponsored row's link and as the load that an article page hands to the
	 * ads browser.
	 */
	private static final String AD_LINK = "http://127.0.0.1:8089/read?kanal=home&command=ads01";

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	private static int icon(View button) {
		// getCreatedFromResId reports which drawable resource the button shows, which tells the
		// enabled icons from the disabled ones.
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void adRowsShowThePlaceholderAndAdLinksOpenTheAdsBrowser() throws Exception {
		PreferenceUtil.saveLastKanal(RuntimeEnvironment.getApplication(), KANAL_LIST.headlines);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.acitivy_main_list)).getRefreshableView();
		TestSupport.waitUntil("the headlines", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Adapter positions include the header views, so first is the position of the first data
		// row.
		int first = list.getHeaderViewsCount();

		// the first row is an ad: the stand-in's placeholder
		View adRow = list.getAdapter().getView(first, null, list);
		assertEquals(View.VISIBLE, adRow.findViewById(R.id.general_page_adview).getVisibility());
		assertEquals(View.VISIBLE, adRow.findViewById(R.id.ad_view).getVisibility());
		assertEquals("Iklan", ((TextView) ((ViewGroup) adRow.findViewById(R.id.ad_view)).getChildAt(0)).getText().toString());

		// the sponsored row (its link holds command=ads) opens the ads browser on its link
		View sponsored = list.getAdapter().getView(first + 2, null, list);
		list.performItemClick(sponsored, first + 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(AdsInternalBrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(AD_LINK, open.getStringExtra("link"));
		AdsInternalBrowserActivity browser = Robolectric.buildActivity(AdsInternalBrowserActivity.class, open).setup().get();
		assertEquals(AD_LINK, shadowOf((WebView) browser.findViewById(R.id.detail_webview)).getLastLoadedUrl());

		// an article page: a load after the page has finished is an ad, opened in the ads browser
		View article = list.getAdapter().getView(first + 1, null, list);
		list.performItemClick(article, first + 1, 0);
		DetailPageActivityViewPager pager = Robolectric.buildActivity(DetailPageActivityViewPager.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView page = (WebView) pager.findViewById(R.id.detail_webview);
		TestSupport.waitUntil("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Robolectric fires no page events, so start and finish are called by hand on the asset
		// base URL the article was loaded under.
		client.onPageStarted(page, "file:///android_asset/", null);
		client.onPageFinished(page, "file:///android_asset/");
		client.onLoadResource(page, AD_LINK);
		open = shadowOf(pager).getNextStartedActivity();
		assertEquals(AdsInternalBrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(AD_LINK, open.getStringExtra("link"));
		// a stream of loads after it hands on one more at most, and a new page's loads none
		for (int i = 0; i < 3; i++) {
			client.onLoadResource(page, AD_LINK + "&r=" + i);
		}
		// The first intent drained is the single ad the stream may open; the null after it shows
		// the other loads started nothing.
		shadowOf(pager).getNextStartedActivity();
		assertNull(shadowOf(pager).getNextStartedActivity());
		// Trace: the finish followed by a load opens the ad, while the onPageStarted after it
		// makes the stylesheet load open nothing, so exactly one intent is left.
		client.onPageFinished(page, "file:///android_asset/");
		client.onLoadResource(page, AD_LINK);
		client.onPageStarted(page, "file:///android_asset/", null);
		client.onLoadResource(page, "file:///android_asset/style.css");
		assertEquals(AD_LINK, shadowOf(pager).getNextStartedActivity().getStringExtra("link"));
		assertNull(shadowOf(pager).getNextStartedActivity());
	}

	@Test
	public void aTapOnAnAdRowLeavesTheListAndOneOnAnArticleRowOpensIt() throws Exception {
		MainActivity main = HomeListTest.launch();
		ListView list = HomeListTest.list(main);
		int first = list.getHeaderViewsCount();
		// A ListView has children only for rows on screen, so the child index is the position
		// minus the first visible position.
		assertEquals(View.VISIBLE, list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.ad_view).getVisibility());

		tap(list, first);
		// A tap on the ad row starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(list, first + 1);
		assertEquals(DetailPageActivityViewPager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A finger tapping the middle of the list's row at this position. */
	private static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// x is relative to the list and y adds the row's top, so the point is the row's centre in
		// the list's coordinates.
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Down and up at one point 50 ms apart make a tap, not a scroll or long press. Idling for
		// a second runs the click that the list posts after the up event.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void adsBrowserButtonsFollowThePageHistory() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AdsInternalBrowserActivity.class).putExtra("link", AD_LINK);
		AdsInternalBrowserActivity browser = Robolectric.buildActivity(AdsInternalBrowserActivity.class, open).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.detail_webview);
		ShadowWebView shadow = shadowOf(web);
		View back = browser.findViewById(R.id.internal_web_browser_back_button);
		View forward = browser.findViewById(R.id.internal_web_browser_forward_button);

		// the page's own link leads on to a second page
		shadow.pushEntryToHistory(AD_LINK);
		shadow.pushEntryToHistory("http://127.0.0.1:8089/article/bisnis01");
		// With two entries and the second one current, back is enabled and forward disabled once
		// onPageFinished refreshes the icons.
		shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1:8089/article/bisnis01");
		assertEquals(R.drawable.inappbrowser_backicon, icon(back));
		assertEquals(R.drawable.inappbrowser_disabledforwardicon, icon(forward));

		back.performClick();
		// The page event after going back is raised by hand, and the icons are checked after it:
		// back is now disabled and forward enabled.
		shadow.getWebViewClient().onPageStarted(web, AD_LINK, null);
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(R.drawable.inappbrowser_disabledbackicon, icon(back));
		assertEquals(R.drawable.inappbrowser_forwardicon, icon(forward));

		forward.performClick();
		shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1:8089/article/bisnis01");
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(R.drawable.inappbrowser_backicon, icon(back));

		// Refresh must reload exactly once, and close finishes the browser.
		browser.findViewById(R.id.internal_web_browser_refresh_button).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		browser.findViewById(R.id.internal_web_browser_close_button).performClick();
		assertTrue(browser.isFinishing());
	}
}
