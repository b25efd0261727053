/*
 * Base activity that builds shared screen parts for its subclasses: a sliding side menu of news
 * channels, a header with a menu button, a login/logout button and a hidden timestamp strip. It
 * also keeps ad and app-state bookkeeping across lifecycle events. Subclasses set the side-menu
 * and header flags before calling onCreate, which reads them once to decide what to build. Menu
 * taps come back to the subclass through the selectedItem hook. The channel list comes from
 * initSideMenuItems, driven by boolean resources, and a fixed list of channel names is written to
 * the local database on each creation. onResume, onStop and onDestroy share ad-load and activity
 * flags held in AppDelegate and Util, and onResume shows an interstitial through one AdsLauncher
 * kept on AppDelegate.
 */
package com.belneza.kompas.official.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.kompas.official.LoginActivity;
import com.belneza.kompas.official.MainActivity;
import com.belneza.kompas.official.R;
import com.belneza.kompas.official.adapters.SimpleSideMenuAdapters;
import com.belneza.kompas.official.analytics.AnalyticsUtil;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.TimeUtility;
import com.belneza.kompas.official.components.TimeUtils;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.elements.AdsLauncher;
import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterActivity extends TrackedActivity {

	public static enum HEADER_TYPE {
		main, detail, detail_with_share
	};

	/**
	 * Channel entries shown in the drawer; replaced by the list from initSideMenuItems when the
	 * side menu is built, and handed to the adapter.
	 */
	private List<Map<String, String>> sideMenuItems = new LinkedList<Map<String, String>>();
	private DrawerGarment sideMenuDrawer = null;
	/**
	 * Public so subclasses can reach it; assigned from the activity's view tree in initSideMenu,
	 * and stays null when the side menu is disabled.
	 */
	public ListView sideMenuList = null;
	/**
	 * When true, onDestroy leaves AppDelegate.isAlreadyRun untouched.
	 */
	public boolean isSubTopic = false;
	/**
	 * Read only in onCreate, so a subclass must call setSideMenuAvailabily before super.onCreate
	 * for the value to matter; the default builds the menu.
	 */
	private boolean _sideMenuAvailabilty = true;
	/**
	 * Like the other header flags, this is read once in onCreate; setting it later does not show
	 * or hide the button.
	 */
	private boolean _headerLeftButton = false;
	private boolean _headerRightButton = false;

	private ImageButton headerLeftButton;
	private ImageButton headerRightButton;
	private ImageButton headerRightCircleButton;
	private TextView adsTimestamp;
	private ImageView headerMain;
	private RelativeLayout headerViewLayout;

	/**
	 * Must be called before super.onCreate; when false, the drawer is never created and the
	 * hide/show/toggle methods do nothing because they check for a null drawer.
	 */
	public void setSideMenuAvailabily(boolean sideMenu) {
		_sideMenuAvailabilty = sideMenu;
	}

	public boolean isSideMenuAvailable() {
		return _sideMenuAvailabilty;
	}

	public void setHeaderLeftButton(boolean headerLeftButton) {
		_headerLeftButton = headerLeftButton;
	}

	public boolean isHeaderLeftButton() {
		return _headerLeftButton;
	}

	public void setHeaderRightButton(boolean headerRightButton) {
		_headerRightButton = headerRightButton;
	}

	public boolean isHeaderRightButton() {
		return _headerRightButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only used in the log line, to record whether the activity is starting fresh or being
		// restored.
		String message = null;

		if (savedInstanceState == null) {
			message = "NULL";
		} else {
			message = "NOT";
		}
		// Registered before super.onCreate, so AppDelegate holds this activity as its context
		// before any other setup runs.
		AppDelegate.setContext(this);

		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity onCreate: "
				+ message, null);

		super.onCreate(savedInstanceState);

		// The layout must be set before initSideMenu, because the drawer rearranges this view
		// hierarchy and the header lookups below search it.
		setContentView(R.layout.master_activity);

		if (isSideMenuAvailable()) {
			initSideMenu();
		}

		headerRightCircleButton = (ImageButton) findViewById(R.id.header_right_circle);
		headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);
		headerRightButton = (ImageButton) findViewById(R.id.header_right_button);

		// The menu button stays in its layout state unless the subclass asked for it; when shown,
		// it opens or closes the drawer.
		if (isHeaderLeftButton()) {
			if (headerLeftButton != null) {
				headerLeftButton.setVisibility(View.VISIBLE);
				headerLeftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toggleSideMenu();
					}
				});
			}
		}

		if (isHeaderRightButton()) {
			if (headerRightButton != null) {
				// The LOGIN_FEATURE resource only controls visibility; the image and click
				// listener are set up either way.
				if (getResources().getBoolean(R.bool.LOGIN_FEATURE)) {
					headerRightButton.setVisibility(View.VISIBLE);
					headerRightCircleButton.setVisibility(View.VISIBLE);
				}
				// This Auth instance is captured by the click listener, so the login check reads
				// its state at tap time, not at creation.
				final Auth auth = new Auth(this);
				headerRightButton.setImageBitmap(auth.getImageLogin());
				headerRightCircleButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// A logged-in user gets a logout confirmation; anyone else is sent
								// to LoginActivity.
								if (auth.isLogin() == true) {
									createAlertDialog(
											"Warning",
											"Logout?");									
								}else{
									Intent intent = new Intent(MasterActivity.this, LoginActivity.class);
									startActivity(intent);
								}
								
							}
						});

			}
		}

		// Runs after the header lookups, so the timestamp strip is added to the header layout from
		// the content view.
		addAdsTimeStamp();
	}

	// Hidden timestamp overlay in the header, toggled by tapping the header image
	private void addAdsTimeStamp() {
		// Text is set once here, so the strip shows the date from when the activity was created,
		// not the time it is opened.
		adsTimestamp = new TextView(MasterActivity.this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adsTimestamp.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// Alpha 128 of 255 makes a black backdrop about half see-through behind the white text.
		adsTimestamp.setBackgroundColor(Color.argb(128, 0, 0, 0));
		// Starts hidden; only a tap on the header image shows it.
		adsTimestamp.setVisibility(View.GONE);
		adsTimestamp.setLayoutParams(layoutParams);
		adsTimestamp.setText(TimeUtils.showLongDateString());
		adsTimestamp.setTypeface(FontUtil
				.getLucidaBold(this));
		// Padding values are raw pixels, so the strip's height changes with screen density.
		adsTimestamp.setPadding(0, 5, 0, 5);
		adsTimestamp.setTextColor(Color.WHITE);
		
		headerViewLayout = (RelativeLayout) findViewById(R.id.header_view_layout);
		// If the layout has no header container, the strip is built but never attached, and the
		// toggle below has no visible effect.
		if (headerViewLayout != null) {
			headerViewLayout.addView(adsTimestamp);
		}

		headerMain = (ImageView) findViewById(R.id.header_main);
		if (headerMain != null) {
			headerMain.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View arg0) {
					if (adsTimestamp != null) {
						// Each tap flips between GONE and VISIBLE; GONE is used instead of
						// INVISIBLE so the hidden strip takes no space.
						adsTimestamp.setVisibility(adsTimestamp.getVisibility() == View.VISIBLE ?
								View.GONE : View.VISIBLE);
					}
				}
			});
		}
	}

	private void initSideMenu() {
		// The drawer wraps the activity's content with the side_menu_list layout; setSlideTarget
		// and reconfigureViewHierarchy must run before the list can be found in the views.
		sideMenuDrawer = new DrawerGarment(this, R.layout.side_menu_list);
		sideMenuDrawer
				.setSlideTarget(0);
		sideMenuDrawer.reconfigureViewHierarchy();

		sideMenuDrawer.setDrawerEnabled(true);

		sideMenuList = (ListView) findViewById(R.id.side_menu_list);
		sideMenuList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Defaults to empty when the tapped row has no title view, so the
						// comparison below and selectedItem get an empty string.
						String selectedKanalItem = "";

						TextView title = (TextView) view
								.findViewById(R.id.list_complex_title);

						if (title != null) {
							selectedKanalItem = title.getText().toString();
						}

						// The settings row is matched by its visible text after trimming; tapping
						// it does nothing, so the drawer stays open and no analytics or selection
						// fires.
						if (!selectedKanalItem.trim().equals(
								getString(R.string.smi_header_setting))) {
							// Closes the drawer before logging and dispatching, so the subclass
							// gets the selection with the menu already sliding shut.
							hideSideMenu();
							HashMap<String, String> parameters = new HashMap<String, String>();
							parameters.put(
									Global.ANALYTIC_SECTION,
									Global.ANALYTIC_SECTION_SELECTED);
							parameters
									.put(Global.ANALYTIC_SECTION_KANAL,
											selectedKanalItem);
							AnalyticsUtil.logEvent(MasterActivity.this,
									Global.ANALYTIC_SECTION_SELECTED,
									parameters, false);

							// Refreshes the rows so the adapter can redraw after the tap; the cast
							// assumes the adapter set below is a SimpleSideMenuAdapters.
							if (sideMenuList != null) {
								((SimpleSideMenuAdapters) sideMenuList
										.getAdapter()).notifyDataSetChanged();
							}

							// Hands the channel title to the subclass, which decides what to load.
							selectedItem(selectedKanalItem);

						}
					}
				});

		// Items are built after the click listener is attached but before the adapter exists, so
		// the list is complete when the adapter first reads it.
		sideMenuItems = initSideMenuItems(this);

		// Channel rows are written on every creation; saveChannel skips names already present, so
		// repeated launches do not add duplicates.
		initDatabaseChannel();

		SimpleSideMenuAdapters simpleSideMenuAdapters = new SimpleSideMenuAdapters(
				this, sideMenuItems);

		// The adapter is attached to the list found through the drawer, while the field above
		// holds the list found through the activity.
		ListView sideMenuList = (ListView) sideMenuDrawer
				.findViewById(R.id.side_menu_list);
		sideMenuList.setAdapter(simpleSideMenuAdapters);

	}

	/**
	 * Static so other screens can build the same menu without an activity instance. Each channel
	 * is added only when its boolean resource is true, and the order of the checks below is the
	 * order on screen. Each entry pairs a localized title with a drawable resource id turned into
	 * a string; for example, with only KANAL_NEWS and KANAL_VIDEO true, the result has two
	 * entries, news then video, with the news and video drawables.
	 */
	public static List<Map<String, String>> initSideMenuItems(
			final Context context) {

		final List<Map<String, String>> sideMenuItems = new LinkedList<Map<String, String>>();

		if (context.getResources().getBoolean(R.bool.KANAL_TERBARU) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_terbaru),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_HEADLINES) == true) {
			sideMenuItems
					.add(Util.createMapItem(context.getResources().getString(
							R.string.smi_headlines), R.drawable.transparent_image_simple
							+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_TERPOPULER) == true) {
			sideMenuItems
					.add(Util.createMapItem(context.getResources().getString(
							R.string.smi_terpopuler), R.drawable.transparent_image_simple
							+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_TERKOMENTARI) == true) {
			sideMenuItems
					.add(Util.createMapItem(context.getResources().getString(
							R.string.smi_terkomentari), R.drawable.transparent_image_simple
							+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_BERITA_PILIHAN) == true) {
			sideMenuItems
					.add(Util.createMapItem(context.getResources().getString(
							R.string.smi_berita_pilihan), R.drawable.transparent_image_simple
							+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_TOPIK_PILIHAN) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_topik_pilihan),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_NEWS) == true) {
			sideMenuItems
					.add(Util.createMapItem(context.getResources().getString(
							R.string.smi_news), R.drawable.news + ""));
		}
		
		if (context.getResources().getBoolean(R.bool.KANAL_NEWS_NASIONAL) == true) {
			sideMenuItems.add(Util.createMapItem(context.getResources()
					.getString(R.string.smi_news_national), R.drawable.transparent_image_simple
					+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_FEMALE) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_female),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_NEWS_REGIONAL) == true) {
			sideMenuItems.add(Util.createMapItem(context.getResources()
					.getString(R.string.smi_news_regional), R.drawable.transparent_image_simple
					+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_NEWS_INTERNATIONAL) == true) {
			sideMenuItems.add(Util.createMapItem(context.getResources()
					.getString(R.string.smi_news_international), R.drawable.transparent_image_simple
					+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_NEWS_MEGAPOLITAN) == true) {
			sideMenuItems.add(Util.createMapItem(context.getResources()
					.getString(R.string.smi_news_megapolitan), R.drawable.transparent_image_simple
					+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_BOLA) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_bola),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_ENTERTAINMENT) == true) {
			sideMenuItems.add(Util.createMapItem(context.getResources()
					.getString(R.string.smi_entertainment), R.drawable.transparent_image_simple
					+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_EKONOMI) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_ekonomi),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_TRAVEL) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_travel),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_PROPERTI) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_properti),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_OLAHRAGA) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_olahraga),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_OTOMOTIF) == true) {
			sideMenuItems
					.add(Util.createMapItem(context.getResources().getString(
							R.string.smi_otomotif), R.drawable.transparent_image_simple
							+ ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_SAINS) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_sains),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_TEKNO) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_tekno),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_HEALTH) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_health),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_EDUKASI) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_edukasi),
					R.drawable.transparent_image_simple + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_VIDEO) == true) {
			sideMenuItems
					.add(Util.createMapItem(context.getResources().getString(
							R.string.smi_video), R.drawable.video + ""));
		}

		// This row uses "0" in place of a drawable id; its title also matches the one the click
		// handler ignores.
		if (context.getResources().getBoolean(R.bool.KANAL_HEADER_SETTING) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_header_setting),
					"0"));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_SOSIAL) == true) {
			sideMenuItems.add(Util.createMapItem(
					context.getResources().getString(R.string.smi_social),
					R.drawable.transparent_image + ""));
		}

		if (context.getResources().getBoolean(R.bool.KANAL_ABOUT_US) == true) {
			sideMenuItems.add(Util.createMapItem(context.getResources()
					.getString(R.string.smi_about_us),
					R.drawable.transparent_image + ""));
		}

		return sideMenuItems;
	}

	/**
	 * Saves a fixed set of channel names no matter which menu flags are on, so the database also
	 * holds channels that are hidden in the menu, such as smi_foto.
	 */
	private void initDatabaseChannel() {
		saveChannel(getResources().getString(R.string.smi_terbaru));
		saveChannel(getResources().getString(R.string.smi_topik_pilihan));
		saveChannel(getResources().getString(R.string.smi_video));
		saveChannel(getResources().getString(R.string.smi_foto));
		saveChannel(getResources().getString(R.string.smi_news));
		saveChannel(getResources().getString(R.string.smi_news_regional));
		saveChannel(getResources().getString(R.string.smi_news_national));
		saveChannel(getResources().getString(R.string.smi_news_megapolitan));
		saveChannel(getResources().getString(
				R.string.smi_news_international));
		saveChannel(getResources().getString(R.string.smi_ekonomi));
		saveChannel(getResources().getString(R.string.smi_bola));
		saveChannel(getResources().getString(R.string.smi_olahraga));
		saveChannel(getResources().getString(R.string.smi_entertainment));
		saveChannel(getResources().getString(R.string.smi_tekno));
		saveChannel(getResources().getString(R.string.smi_otomotif));
		saveChannel(getResources().getString(R.string.smi_female));
		saveChannel(getResources().getString(R.string.smi_health));
		saveChannel(getResources().getString(R.string.smi_travel));
		saveChannel(getResources().getString(R.string.smi_properti));
		saveChannel(getResources().getString(R.string.smi_edukasi));
		saveChannel(getResources().getString(R.string.smi_sains));
		saveChannel(getResources().getString(R.string.smi_terpopuler));
		saveChannel(getResources().getString(R.string.smi_terkomentari));
		saveChannel(getResources().getString(R.string.smi_berita_pilihan));
		saveChannel(getResources().getString(R.string.smi_headlines));
	}

	// Stores the channel in the local database if it is not there yet
	private void saveChannel(String channelName) {
		try {
			// A negative id means the lookup found no row with this name; any other value leaves
			// the database unchanged.
			int channelId = DatabasePersistentData.isChannelExist(this,
					channelName);
			if (channelId < 0) {
				JSONArray datas = new JSONArray();
				JSONObject data = new JSONObject();

				// The name is stored trimmed and in lower case, with a creation time in
				// year-month-day hour:minute:second format.
				data.put("name", channelName.trim().toLowerCase());
				data.put("created", TimeUtility.now("yyyy-MM-dd HH:mm:ss"));

				datas.put(data);
				// insertData takes an array, here holding a single channel object.
				DatabasePersistentData.insertData(this,
						DatabasePersistentData.PersistentTable.channels, datas, null);
			}
		} catch (Exception e) {
			// Any database or JSON failure is logged and swallowed, so one bad channel does not
			// stop the rest of initDatabaseChannel.
			Logging.setLog(Logging.LOGTYPE.error, "", "save channel string", e);
		}
	}

	/**
	 * Hook for subclasses; called with the tapped channel title for every row except settings. The
	 * default does nothing.
	 */
	protected void selectedItem(String selectedKanalItem) {

	}

	public void hideSideMenu() {
		if (sideMenuDrawer != null) {
			sideMenuDrawer.closeDrawer();
		}
	}

	public void showSideMenu() {
		if (sideMenuDrawer != null) {
			sideMenuDrawer.openDrawer();
		}
	}

	public void toggleSideMenu() {
		if (sideMenuDrawer != null) {
			sideMenuDrawer.toggleDrawer();
		}
	}

	/**
	 * Registers the MainActivity as the drawer's callback receiver; does nothing when the side
	 * menu was not built.
	 */
	public void sideMenuDrawerCallBack(MainActivity context) {
		if (sideMenuDrawer != null) {
			sideMenuDrawer.setDrawerCallbacks(context);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity onDestroy: "
				+ System.currentTimeMillis() + ": "
				+ Util.getAdsLog(this), null);

		// Clears the ad-load status on every destroy, whatever the other-activity flag says.
		Util.setAdsLoadStatusFromAppDelegate(this, false);
		// Sub-topic screens keep the run flag so the parent screen's state is not reset when they
		// close.
		if (isSubTopic == false) {
			AppDelegate.isAlreadyRun = false;
		}
		AppDelegate.isAppsActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The other-activity flag is used once: on return it is cleared and the ad-load status is
		// set to true, which matches onStop keeping that status while the flag was set.
		if (Util.getFromOtherActivityFromAppDelegate(this)) {
			Util.setFromOtherActivityFromAppDelegate(this, false);
			Util.setAdsLoadStatusFromAppDelegate(this, true);
		}
		
		final Auth auth = new Auth(this);
		// Refreshes the login image each time the screen returns, so a login done in LoginActivity
		// shows up here.
		headerRightButton.setImageBitmap(auth.getImageLogin());

		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity onResume: "
				+ System.currentTimeMillis() + ": "
				+ Util.getAdsLog(this), null);
		// Marked active before the interstitial is requested, and marked inactive only in
		// onDestroy.
		AppDelegate.isAppsActive = true;
		runInterstitialAd();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Ad-load status is kept only when leaving for another activity that set the flag; any
		// other stop clears it.
		if (Util.getFromOtherActivityFromAppDelegate(this) == false) {
			Util.setAdsLoadStatusFromAppDelegate(this, false);
		}
		Logging.setLog(Logging.LOGTYPE.error, "", "CheckActivity onStop: "
				+ System.currentTimeMillis() + ": "
				+ Util.getAdsLog(this), null);
	}

	/**
	 * Creates the shared launcher on first use, tied to whichever activity resumes first; later
	 * resumes of any screen reuse it and ask it to show an ad each time.
	 */
	private void runInterstitialAd() {
		if (AppDelegate.adsLauncher == null) {
			AppDelegate.adsLauncher = new AdsLauncher(this);
			AppDelegate.adsLauncher.showAds();
		} else {
			AppDelegate.adsLauncher.showAds();
		}
	}
	
	/**
	 * Builds the logout confirmation; the title and message come from the caller, while the button
	 * labels are fixed. Pre-Honeycomb devices get the default theme because the themed constructor
	 * needs that API level.
	 */
	public void createAlertDialog(String title, String message) {
		final Auth auth = new Auth(this);
		AlertDialog.Builder builder;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(MasterActivity.this);
		}
		else {
			builder = new AlertDialog.Builder(MasterActivity.this,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// Logout order: set the request type, build its URL from the request data,
						// clear the stored login status and email, then send the request.
						auth.setAuthType(Auth.AuthType.LOGOUT);
						auth.setUrl(auth.getAuthUrl(auth.requestBuilder()));
						auth.setLoginStatus(false);
						auth.setEmailPref("");
						auth.request();
						dialog.dismiss();
						// Resets the header icon right away rather than waiting for the logout
						// request to finish.
						headerRightButton.setImageDrawable(
								getResources().getDrawable(R.drawable.user_before_sign_in));
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

}
