/*
 * Builds a full-screen, title-less detail screen on the master_detail_ads_activity layout, with
 * tracking inherited from TrackedActivity. onCreate registers the activity with AppDelegate and
 * sets up the window. It then reads two flags: one decides whether a DrawerGarment side drawer is
 * filled with the items from MasterActivity.initSideMenuItems, and the other decides whether the
 * header back button is shown and closes the screen. Both flags are read only inside onCreate, so
 * they must be set before it runs.
 */
package com.belneza.kompas.official.views;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.adapters.SimpleSideMenuAdapters;
import com.belneza.kompas.official.applications.AppDelegate;
import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.google.analytics.tracking.android.TrackedActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MasterAdsDetailActivity extends TrackedActivity {

	private ImageButton headerLeftButton;

	/**
	 * initSideMenu replaces this empty list with the one built by MasterActivity, so the empty
	 * list remains only when the side menu is disabled.
	 */
	List<Map<String, String>> sideMenuItems = new LinkedList<>();
	List<Map<String, String>> sideMenuSettingItems = new LinkedList<>();

	DrawerGarment sideMenuDrawer = null;
	ListView sideMenuList = null;

	public enum HEADER_TYPE {
		main, detail, detail_with_share
	}

	/**
	 * By default the back button is hidden and the side menu is enabled. onCreate reads both flags
	 * once, so changing them later has no effect on the current screen.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppDelegate.setContext(this);

		// requestWindowFeature has to come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.master_detail_ads_activity);

		// This runs after setContentView because initSideMenu looks up side_menu_list in the view
		// hierarchy that is already installed.
		if(isSideMenuAvailable())
			initSideMenu();

		headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);

		if (isHeaderLeftButton()) {
			// The null check lets a layout that has no header_left_button skip the button instead
			// of crashing.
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

	private void initSideMenu() {
		sideMenuDrawer = new DrawerGarment(this, R.layout.side_menu_list);
		sideMenuDrawer.setSlideTarget(1);
		sideMenuDrawer.reconfigureViewHierarchy();
		sideMenuDrawer.setDrawerEnabled(true);

		sideMenuList = (ListView) findViewById(R.id.side_menu_list);

		sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

		});

		sideMenuItems = MasterActivity.initSideMenuItems(this);

		SimpleSideMenuAdapters simpleSideMenuAdapters = new SimpleSideMenuAdapters(
				this, sideMenuItems);

		// The adapter goes on the list found through the drawer, held in a local variable that
		// shadows the sideMenuList field. The field keeps the list found through the activity, and
		// that list carries the click listener.
		ListView sideMenuList = (ListView) sideMenuDrawer
				.findViewById(R.id.side_menu_list);
		sideMenuList.setAdapter(simpleSideMenuAdapters);

	}



}
