/*
 * Hosts fragments in a title-less detail screen and starts ads through a shared AdsLauncher
 * instead of loading an interstitial itself. onCreate sets the layout, registers the activity with
 * AppDelegate, relaxes the thread policy and wires the optional header back button. It then calls
 * runInterstitialAd last. The resume, stop and destroy callbacks maintain the same app-wide ads
 * flags through Util as MasterDetailActivity, and each logs a timestamp with the ads log.
 */
package com.belneza.kompas.official.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.elements.AdsLauncher;
import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MasterDetailFragmentActivity extends FragmentActivity  {

	private ImageButton headerLeftButton;

	List<Map<String, String>> sideMenuItems = new LinkedList<>();
	List<Map<String, String>> sideMenuSettingItems = new LinkedList<>();

	DrawerGarment sideMenuDrawer = null;
	ListView sideMenuList = null;

	private Timer adsTimer = null;

	public enum HEADER_TYPE {
		main, detail, detail_with_share
	}

	/**
	 * Both flags are read only inside onCreate, so they take effect only if set before it runs.
	 */
	private boolean _headerLeftButton = false;
	private boolean _sideMenuAvailabilty = true;

	public void setHeaderLeftButton(boolean headerLeftButton) {
		this._headerLeftButton = headerLeftButton;
	}

	public boolean isHeaderLeftButton() {
		return this._headerLeftButton;
	}

	public void setSideMenuAvailabily(boolean sideMenu) {
		this._sideMenuAvailabilty = sideMenu;
	}

	public boolean isSideMenuAvailable() {
		return this._sideMenuAvailabilty;
	}

	private PublisherInterstitialAd interstitialAd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_detail_activity);
		
		
		AppDelegate.setContext(this);

		// The permit-all thread policy lets disk and network work on the main thread run without
		// StrictMode penalties.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }

		if (isSideMenuAvailable())
			initSideMenu();

		headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);

		if (isHeaderLeftButton()) {
			// Layouts without a header_left_button skip the button here instead of failing on a
			// null view.
			if (headerLeftButton != null) {
				headerLeftButton.setVisibility(View.VISIBLE);
				headerLeftButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		
		// This runs on every onCreate, but runInterstitialAd acts only while
		// AppDelegate.adsLauncher is null.
		runInterstitialAd();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void initAndCallAds() {
		
		if(!Util.getAdsLoadStatusFromAppDelegate(this)) {
			
		}
	}


	private void initSideMenu() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.setFromOtherActivityFromAppDelegate(this, true);
		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity 2 onDestroy: " + System.currentTimeMillis() + ": " + Util.getAdsLog(this), null);

	}

	/**
	 * Nothing in this class sets fromAds, so it stays false for the activity's lifetime.
	 */
	private boolean fromAds = false;

	protected void onResume() {
		super.onResume();
		// When the shared flag is false, the load status is cleared and the flag is set to true.
		// Otherwise both values are left as they are.
		if(!Util.getFromOtherActivityFromAppDelegate(this)) {
			Util.setAdsLoadStatusFromAppDelegate(this, false);
			Util.setFromOtherActivityFromAppDelegate(this, true);
		}
		
		initAndCallAds();
		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity 2 onResume: " + System.currentTimeMillis() + ": " + Util.getAdsLog(this), null);

	}
	
	@Override
 	protected void onStop() {
		super.onStop();
		
		
		// Because fromAds stays false, every stop clears the shared flag. The next onResume then
		// resets the ads load status.
		if(fromAds) {
			Util.setFromOtherActivityFromAppDelegate(this, true);
		} else {
			Util.setFromOtherActivityFromAppDelegate(this, false);
		}
			
		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity 2 onStop: " + System.currentTimeMillis() + ": " + Util.getAdsLog(this), null);

	}
	
	@Override
  protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity 2 onNewIntent: " + System.currentTimeMillis() + ": " + Util.getAdsLog(this), null);

	}

	private void runInterstitialAd() {
		// The launcher is kept in a static field on AppDelegate. Only the first activity to get
		// here while that field is null creates it and shows ads. Later instances, including
		// recreated ones, skip this for as long as the field stays set, and the launcher keeps a
		// reference to the activity that created it.
		if(AppDelegate.adsLauncher == null) {
			AppDelegate.adsLauncher = new AdsLauncher(this);
			AppDelegate.adsLauncher.showAds();
		}
	}
	
}
