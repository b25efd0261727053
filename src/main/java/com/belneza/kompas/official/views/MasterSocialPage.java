/*
 * Base activity for a social page: its onCreate builds a slide-out side menu of channels, shows
 * optional header buttons that toggle that menu or open a share dialog, and seeds the persistent
 * channel table with a fixed list of channel names. Picking a channel other than the settings row
 * asks MainActivity.iShowKanal to load it, returns the channel name as the activity result and
 * finishes. The three feature flags are read only inside onCreate, so a subclass must set them
 * before calling super.onCreate. The lifecycle callbacks update shared AppDelegate flags and show
 * an interstitial ad on every resume.
 */
package com.belneza.kompas.official.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.kompas.official.MainActivity;
import com.belneza.kompas.official.R;
import com.belneza.kompas.official.adapters.SimpleSideMenuAdapters;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.TimeUtility;
import com.belneza.kompas.official.components.TimeUtils;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.elements.AdsLauncher;
import com.belneza.kompas.official.views.dialogs.ShareDialog;
import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterSocialPage extends TrackedActivity
{
	public static enum HEADER_TYPE {main, detail, detail_with_share};
	
	//LinkedList untuk menyimpan daftar kanal di Samping
	private List<Map<String, String>> sideMenuItems 			= new LinkedList<Map<String, String>>();
	private List<Map<String, String>> sideMenuSettingItems 	= new LinkedList<Map<String, String>>();
	
	private DrawerGarment sideMenuDrawer  	= null;
	private ListView sideMenuList 			= null;
	
	/**
	 * Defaults to true, so the side menu is built unless a subclass turns it off before
	 * super.onCreate; both header buttons default to hidden.
	 */
	private boolean _sideMenuAvailabilty	= true;
	private boolean _headerLeftButton		= false;
	private boolean _headerRightButton	= false;
	
	private ImageButton headerLeftButton;
	public ImageButton headerRightButton;
	
	private TextView adsTimestamp;
    private ImageView headerMain; 
    private RelativeLayout headerViewLayout;
    
	public void setSideMenuAvailabily(boolean sideMenu)
	{
		_sideMenuAvailabilty = sideMenu;
	}
	
	public boolean isSideMenuAvailable()
	{
		return _sideMenuAvailabilty;
	}
	
	public void setHeaderLeftButton(boolean headerLeftButton)
	{
		_headerLeftButton = headerLeftButton;
	}
	
	public boolean isHeaderLeftButton()
	{
		return _headerLeftButton;
	}
	
	public void setHeaderRightButton(boolean headerRightButton)
	{
		_headerRightButton = headerRightButton;
	}
	
	public boolean isHeaderRightButton()
	{
		return _headerRightButton;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Has to run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_social_page_activity);
		
		AppDelegate.setContext(this);
		
		// StrictMode exists only from API 9 (Gingerbread), hence the version check; permitAll
		// lifts all thread-policy checks for this thread.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// When the menu is off, sideMenuDrawer stays null, and the left button's toggleSideMenu
		// call then does nothing.
		if( isSideMenuAvailable() ) initSideMenu();
		
		headerLeftButton 	= (ImageButton) findViewById(R.id.header_left_button);
		headerRightButton   = (ImageButton) findViewById(R.id.header_right_button);
		
		// The null check lets layouts without this button still set the flag without crashing.
		if( (isHeaderLeftButton()) && (headerLeftButton != null) )
		{
			headerLeftButton.setVisibility(View.VISIBLE);
			headerLeftButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					toggleSideMenu();
				}
			});
		}
		
		if( (isHeaderRightButton()) && (headerRightButton != null) )
		{
			headerRightButton.setVisibility(View.VISIBLE);
			headerRightButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ShareDialog shareDialog = new ShareDialog(MasterSocialPage.this);
					shareDialog.setDialogTitle( getString(R.string.share_apps_dialog_title) );
					shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					shareDialog.show();
				}
			});
		}

		// Within this class the flag is cleared again only when a channel is picked from the side
		// menu.
		AppDelegate.fromStaticPage = true;
	}
	
	private void addAdsTimeStamp()
	{
		adsTimestamp = new TextView(this);
		android.widget.RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		adsTimestamp.setGravity(Gravity.CENTER);
		adsTimestamp.setBackgroundColor(Color.argb(128, 0, 0, 0));
		adsTimestamp.setVisibility(View.GONE);
		adsTimestamp.setLayoutParams(layoutParam);
		adsTimestamp.setText( TimeUtils.showLongDateString() );
		adsTimestamp.setTypeface(FontUtil.getLucidaReguler(this));

		headerViewLayout = (RelativeLayout) findViewById( R.id.header_view_layout );
		if( headerViewLayout != null )
		{
			headerViewLayout.addView(adsTimestamp);
		}
		
		headerMain = (ImageView) findViewById( R.id.header_main );
		if( headerMain != null )
		{
			headerMain.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if( adsTimestamp != null )
					{
						adsTimestamp.setVisibility( (adsTimestamp.getVisibility() == View.VISIBLE)? View.GONE : View.VISIBLE );
					}
				}
			} );
		}
	}
	
	
	/**
	 * pada activity ini option side menu akan berbeda, terdapat item setting apps
	 */
	private void initSideMenu()
	{
		// Builds the drawer from the side_menu_list layout, then wires the list's click handling,
		// fills its items and seeds the channel table.
		sideMenuDrawer = new DrawerGarment(this, R.layout.side_menu_list);
		sideMenuDrawer.setSlideTarget(0);
		sideMenuDrawer.reconfigureViewHierarchy();
		sideMenuDrawer.setDrawerEnabled(true);
		
		sideMenuList = (ListView) findViewById(R.id.side_menu_list);
		sideMenuList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id) 
			{
				// The channel name is read from the clicked row's title text; a row without a
				// list_complex_title view gives an empty name.
				String kanal = "";
				TextView title = (TextView) view.findViewById(R.id.list_complex_title);

				if( title != null )
				{
					kanal = title.getText().toString();
				}
				
				// A click on the settings header row is ignored; any other row closes the drawer.
				// Because only the row text is trimmed, a title such as the settings string with
				// spaces around it still counts as the settings row.
				if( !kanal.trim().equals( getString(R.string.smi_header_setting) ) )
				{
					hideSideMenu();
					
					// Without an iShowKanal handler the drawer closes, but the page stays open and
					// no result is set.
					if( MainActivity.iShowKanal != null )
					{
						MainActivity.iShowKanal.loadKanal(kanal);
						
						// The caller receives the channel name under the "result" extra, together
						// with RESULT_OK.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result",kanal);
						setResult(RESULT_OK,returnIntent);
						AppDelegate.fromStaticPage = false;
						finish();
					}
				}
				
			}
		});

		sideMenuItems = MasterActivity.initSideMenuItems( MasterSocialPage.this );
        
        /* Insert kanal ke Persistent data */
        initDatabaseChannel();
        
		final SimpleSideMenuAdapters simpleSideMenuAdapters = new SimpleSideMenuAdapters(this, sideMenuItems);
		// Marks the social entry as the currently selected channel in the menu.
		simpleSideMenuAdapters.setSelectedKanal( getResources().getString(R.string.smi_social) );

		ListView sideMenuList = (ListView) sideMenuDrawer.findViewById(R.id.side_menu_list);
		sideMenuList.setAdapter(simpleSideMenuAdapters);
	}
	
	/**
	 * Seeds the channels table with 25 fixed names in this order; because saveChannel skips names
	 * that are already found, calling this on every creation is meant not to add them again.
	 */
	private void initDatabaseChannel()
	{
        saveChannel( getResources().getString(R.string.smi_terbaru) );
        saveChannel( getResources().getString(R.string.smi_headlines) );
        saveChannel( getResources().getString(R.string.smi_topik_pilihan) );
        saveChannel( getResources().getString(R.string.smi_video) );
        saveChannel( getResources().getString(R.string.smi_foto) );
        saveChannel( getResources().getString(R.string.smi_news)  );
        saveChannel( getResources().getString(R.string.smi_news_regional)  );
        saveChannel( getResources().getString(R.string.smi_news_national)  );
        saveChannel( getResources().getString(R.string.smi_news_megapolitan)  );
        saveChannel( getResources().getString(R.string.smi_news_international)  );
        saveChannel( getResources().getString(R.string.smi_ekonomi)  );
        saveChannel( getResources().getString(R.string.smi_bola)  );
        saveChannel( getResources().getString(R.string.smi_olahraga)  );
        saveChannel( getResources().getString(R.string.smi_entertainment)  );
        saveChannel( getResources().getString(R.string.smi_tekno)  );
        saveChannel( getResources().getString(R.string.smi_otomotif)  );
        saveChannel( getResources().getString(R.string.smi_female)  );
        saveChannel( getResources().getString(R.string.smi_health) );
        saveChannel( getResources().getString(R.string.smi_travel)  );
        saveChannel( getResources().getString(R.string.smi_properti)  );
        saveChannel( getResources().getString(R.string.smi_edukasi)  );
        saveChannel( getResources().getString(R.string.smi_sains)  );
        saveChannel( getResources().getString(R.string.smi_terpopuler)  );
        saveChannel( getResources().getString(R.string.smi_terkomentari) );
        saveChannel( getResources().getString(R.string.smi_berita_pilihan)  );
	}
	
    private void saveChannel(String channel)
    {
    	try
    	{
	    	// A negative result from isChannelExist is taken to mean the channel is absent; only
	    	// then is a row inserted.
	    	if (DatabasePersistentData.isChannelExist(this, channel) < 0)
	    	{
				JSONArray datas = new JSONArray();
				
				JSONObject data = new JSONObject();
				// The stored name is trimmed and lower-cased, so " Bola " is saved as "bola".
				data.put("name", 	channel.trim().toLowerCase());
				data.put("created", TimeUtility.now("yyyy-MM-dd HH:mm:ss"));
				datas.put(data);
				
				// insertData takes a JSON array of rows; here the array holds one object with the
				// name and a created timestamp.
				DatabasePersistentData.insertData(this, DatabasePersistentData.PersistentTable.channels, datas, null);
	    	}
    	}
    	catch (Exception ex)
    	{
    		// The failure is logged and swallowed, so one failing channel does not stop
    		// initDatabaseChannel from saving the rest.
    		Logging.setLog(Logging.LOGTYPE.error, "", "save channel string", ex);
    	}
    }
	protected void selectedItem(String item) 
	{
	}
	
    /**
     * These drawer helpers do nothing when the side menu was never built.
     */
    public void hideSideMenu()
    {
    	if( sideMenuDrawer != null ) sideMenuDrawer.closeDrawer();
    }
    
    public void showSideMenu()
    {
    	if( sideMenuDrawer != null ) sideMenuDrawer.openDrawer();
    }
    
    public void toggleSideMenu()
    {
    	if( sideMenuDrawer != null ) sideMenuDrawer.toggleDrawer();
    }
    
    /*
     * Sidemenu Call Back
     */
    public void sideMenuDrawerCallBack( MainActivity activity )
    {
    	// Passes the MainActivity on to receive the drawer's callbacks; this has an effect only
    	// when the drawer exists.
    	if( sideMenuDrawer != null ) sideMenuDrawer.setDrawerCallbacks(activity);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Set on every resume, before the ad is shown; onPause clears it again.
		AppDelegate.isAppsActive = true;
		runInterstitialAd();
	}
	
	@Override
    public void onPause()
	{
		super.onPause();
		
        // isAlreadyRun is reset only when Util reports that the app has gone to the background;
        // leaving this page for another screen keeps it as it is.
        if( Util.isApplicationSentToBackground(this) )
        {
        	// In debug mode a toast shows the moment the app left the foreground.
        	if( Global.DEBUG_MODE )
        		Toast.makeText(this, "Home: " + System.currentTimeMillis(), Toast.LENGTH_LONG).show();
        	
        	AppDelegate.isAlreadyRun = false;
        }

		AppDelegate.isAppsActive = false;
	}
	
	/**
     * Start ads launcher
     */
    private void runInterstitialAd()
    {
    	// The launcher is kept in AppDelegate and created only once; each later resume reuses it
    	// and shows ads again.
    	if( AppDelegate.adsLauncher == null )
    	{
    		AppDelegate.adsLauncher = new AdsLauncher(this);
    		AppDelegate.adsLauncher.showAds();
    	}
    	else AppDelegate.adsLauncher.showAds();
    }
	
}
