package com.belneza.kompas.official;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

/**
 * Shared by the tests: starts the news server stand-in, resets the app's static state that
 * outlives an activity, and runs the main looper until a background answer has arrived.
 */
public class TestSupport {

	public static void startApp() throws Exception {
		NewsServer.start();
		MainActivity.iShowKanal = null;
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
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
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
