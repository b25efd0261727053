/*
 * Shows the splash image for about one second, then opens MainActivity and closes itself. The
 * launch is a Runnable on a Handler: onPause cancels it and onResume reposts it, so leaving the
 * screen early never starts MainActivity in the background.
 */
package com.belneza.kompas.official;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.belneza.kompas.official.applications.AppDelegate;

public class KompasSplashScreenActivity extends Activity {

	private final Handler mHandler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kompas_splash_activity);
		AppDelegate.setContext(this);

		ImageView splashscreen = (ImageView) findViewById(R.id.splashscreenimg);
		splashscreen.setBackgroundResource(R.drawable.splashscreen);

		// onResume runs right after and removes this post before posting again, so only one launch
		// stays pending.
		mHandler.postDelayed(mPendingLauncherRunnable, 1 * 1000);

		AppDelegate.isAppsActive = true;
		AppDelegate.setContext(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause removes the launch, so coming back posts it again
		mHandler.removeCallbacks(mPendingLauncherRunnable);
		mHandler.postDelayed(mPendingLauncherRunnable, 1 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mPendingLauncherRunnable);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private final Runnable mPendingLauncherRunnable = new Runnable() {
		public void run() {
			AppDelegate.isAlreadyRun = false;
			startActivity(new Intent(KompasSplashScreenActivity.this,
					MainActivity.class));
			// Finishing keeps the splash off the back stack.
			finish();
		}
	};
}
