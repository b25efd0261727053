/*
 * Checks the launch path: the splash screen shows its image, then starts MainActivity, whose home
 * list shows the served titles after the ad row; tapping the header reveals the date overlay. A
 * second test stops the splash during its delay and shows that it starts the home list only after
 * it is resumed, and only once. Robolectric's main looper is advanced by hand, so time passes only
 * where idleFor is called.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.configs.Global;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	@Test
	public void splashShowsItsImageThenStartsTheHomeList() throws Exception {
		KompasSplashScreenActivity splash = Robolectric.buildActivity(KompasSplashScreenActivity.class).setup().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.splashscreenimg)).getBackground());

		// One second of main-looper time is enough for the splash to move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.acitivy_main_list)).getRefreshableView();
		// More than one row is needed, since the first row is the ad placeholder.
		TestSupport.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

		// Builds the page-one URL from the home API template, as the list requested it.
		JSONArray served = new JSONObject(TestSupport.read(Global.API_GET_HOME.replace("{page}", "1").replace("{limit}", "10")))
				.getJSONObject(Global.API_GET_LATEST_JSON_TAG).getJSONArray(Global.API_ITEM_JSON_TAG);
		// the first row is the ad placeholder, then the served rows in order
		for (int i = 0; i < served.length(); i++) {
			// Positions skip the list's header views and the ad row, so served item i sits at
			// headers + 1 + i.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1 + i, null, list);
			assertEquals(served.getJSONObject(i).getString(Global.API_GET_TITLE), ((TextView) row.findViewById(R.id.general_page_title)).getText().toString());
		}

		ViewGroup header = (ViewGroup) main.findViewById(R.id.header_view_layout);
		// The date overlay is the header layout's last child; it stays hidden until the header is
		// tapped.
		View dateOverlay = header.getChildAt(header.getChildCount() - 1);
		assertEquals(View.GONE, dateOverlay.getVisibility());
		main.findViewById(R.id.header_main).performClick();
		assertEquals(View.VISIBLE, dateOverlay.getVisibility());
	}

	@Test
	public void splashLeftDuringItsDelayStartsTheHomeListOnceBack() {
		ActivityController<KompasSplashScreenActivity> splash = Robolectric.buildActivity(KompasSplashScreenActivity.class).setup();
		// The splash is paused and stopped during its delay, and two seconds pass with nothing
		// started.
		splash.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		// After a restart and resume, one more second starts MainActivity, and the second read
		// shows it was started only once.
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
