/*
 * Runs the app as a launcher would. The package's launch intent starts the splash activity, one
 * second of main-looper time lets it start the next activity, and that activity is then built and
 * set up. The test waits for the home list to fill from the news server, prints the last channel
 * and the row titles, and draws the window into a PNG file.
 */
package com.belneza.kompas.official;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.components.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the news server stand-in and runs the app in Robolectric from
 * its launcher activity, then prints the home list and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startApp();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the manifest's launcher entry, so the test follows whichever
		// activity the app declares there.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Moves the main looper's clock ahead by one second so that the splash's posted work comes
		// due and starts the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.acitivy_main_list)).getRefreshableView();
		// More than one item is required, so a list with a single row does not count as loaded.
		TestSupport.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// A further wall-clock pause and idle let answers that arrive after the first rows be
		// handled before the screen is drawn.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("kanal: " + PreferenceUtil.loadLastKanal(home).name());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh with no convert view; rows without a title view, or with an
			// empty title, are not printed.
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.general_page_title);
			if (title != null && title.length() > 0) {
				System.out.println("  " + title.getText());
			}
		}
		View screen = home.getWindow().getDecorView();
		// The NATIVE graphics mode set on the class makes drawing produce real pixels; the
		// w400dp-h760dp qualifiers give the window the size measured here.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/home.png");
	}
}
