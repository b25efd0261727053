/*
 * Shows a title-less detail screen that puts the login image from Auth on the header right button
 * and can load a DoubleClick interstitial ad. Ad loading is coordinated through two app-wide
 * values kept by Util: an ads load status and a "from other activity" flag. onResume resets the
 * load status when the flag is false, and initAndCallAds loads an ad only while the status is
 * false. onStop and onDestroy write the flag back, so the order of lifecycle calls decides whether
 * a new ad request is made. Each lifecycle step logs a timestamp and the ads log at error level.
 */
package com.belneza.kompas.official.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.adapters.SimpleSideMenuAdapters;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.google.analytics.tracking.android.TrackedActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MasterDetailActivity extends TrackedActivity implements AppEventListener {

	private ImageButton headerLeftButton;
	private ImageButton headerCircleButton;
	private ImageButton headerRightButton;

	List<Map<String, String>> sideMenuItems = new LinkedList<>();
	List<Map<String, String>> sideMenuSettingItems = new LinkedList<>();

	DrawerGarment sideMenuDrawer = null;
	ListView sideMenuList = null;

	private Timer adsTimer = null;
	/**
	 * There is one task object per activity, and a TimerTask can be scheduled only once.
	 * runInterstitialAd can therefore run at most once per activity instance, or Timer.schedule
	 * throws IllegalStateException.
	 */
	private AdsTimerTask adsTimerTask = new AdsTimerTask();

	public enum HEADER_TYPE {
		main, detail, detail_with_share
	}

	/**
	 * _headerLeftButton is read only inside onCreate, so it must be set before that method runs.
	 */
	private boolean _headerLeftButton = false;
	private boolean _headerRightButton = false;
	private boolean _sideMenuAvailabilty = true;

	public boolean is_headerrightButton() {
		return _headerRightButton;
	}

	public void set_headerrightButton(boolean _headerrightButton) {
		this._headerRightButton = _headerrightButton;
	}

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

		AppDelegate.setContext(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Auth is built before the views are looked up so that its login image can be set on the
		// right button below.
		Auth auth = new Auth(this);
		setContentView(R.layout.master_detail_activity);
		
		// The permit-all thread policy lets disk and network calls on the main thread run without
		// StrictMode penalties for the rest of this thread's life.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    } 

		if(isSideMenuAvailable())
			initSideMenu();

		headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);
		headerRightButton = (ImageButton) findViewById(R.id.header_right_button);

		// headerRightButton is used without a null check, so the layout must contain
		// header_right_button.
		headerRightButton.setImageBitmap(auth.getImageLogin());
		headerRightButton.setVisibility(View.VISIBLE);
		
		if (isHeaderLeftButton()) {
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

	}
	
	/**
	 * Requests an interstitial only while the shared load status is false. Before loading, it
	 * marks the shared flag true and sets fromAds. The next onStop then keeps the flag true, and a
	 * later onResume does not reset the load status. Test devices are added only in DEBUG_MODE.
	 */
	private void initAndCallAds() {
		
		if(!Util.getAdsLoadStatusFromAppDelegate(this)) {
			interstitialAd = new PublisherInterstitialAd(getApplicationContext());
			PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
			
			if(Global.DEBUG_MODE) {
				adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
				adRequest.addTestDevice("CB1D9BFE1B3FCF4896AD29D3245FBFCC");
			}
	
			Util.setFromOtherActivityFromAppDelegate(this, true);
			fromAds = true;
			interstitialAd.loadAd(adRequest.build());
		}
	}

	private void initSideMenu() {
		sideMenuDrawer = new DrawerGarment(this, R.layout.side_menu_list);
		sideMenuDrawer.setSlideTarget(1);
		sideMenuDrawer.reconfigureViewHierarchy();
		sideMenuDrawer.setDrawerEnabled(true);

		sideMenuList = (ListView) findViewById(R.id.side_menu_list);
		sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

		});

		sideMenuItems = MasterActivity.initSideMenuItems(this);

		SimpleSideMenuAdapters simpleSideMenuAdapters = new SimpleSideMenuAdapters(
				this, sideMenuItems);

		ListView sideMenuList = (ListView) sideMenuDrawer
				.findViewById(R.id.side_menu_list);
		sideMenuList.setAdapter(simpleSideMenuAdapters);
	}

	class AdsTimerTask extends TimerTask {

		@Override
		public void run() {
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the shared flag here means the next onResume of this class or
		// MasterDetailFragmentActivity does not reset the ads load status.
		Util.setFromOtherActivityFromAppDelegate(this, true);
		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity 2 onDestroy: " + System.currentTimeMillis() + ": " + Util.getAdsLog(this), null);

	}

	/**
	 * Once initAndCallAds sets this to true, it stays true for this instance, so every later
	 * onStop keeps the shared flag true.
	 */
	private boolean fromAds = false;

	/**
	 * Trace with the shared flag false: the load status is cleared and the flag is set to true,
	 * then initAndCallAds sees a false status and starts a load. With the flag true, the stored
	 * status is left as it is and decides whether a load happens.
	 */
	protected void onResume() {
		super.onResume();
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
		
		
		// If no ad load has happened yet, the flag is cleared, so coming back to this screen
		// resets the load status and requests a fresh ad.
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

		adsTimer = new Timer();
		// The task first runs after 10,000 ms, then repeats every 6,652,800 ms on the Timer's
		// background thread until the Timer is cancelled.
		adsTimer.schedule(adsTimerTask, 10000L, 6652800L);
	}

	@Override
	public void onAppEvent(String name, String data) {
		
	}
	
}
