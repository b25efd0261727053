/*
 * Shows the about page with an optional side-menu drawer and header buttons, and shares app-wide
 * state through AppDelegate's static fields. onCreate builds the drawer when side-menu
 * availability is on, which is the default, and wires the left header button to toggle it and the
 * right one to open a share dialog. Picking a channel in the drawer hands it to
 * MainActivity.iShowKanal, returns it as this activity's result and finishes. Building the drawer
 * also makes sure each known channel name has a row in the channels table. Every resume shows an
 * interstitial ad through one AdsLauncher kept in AppDelegate.
 */
package com.belneza.kompas.official.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class MasterAboutPageActivity extends TrackedActivity{
    private TextView adsTimestamp;
    public enum HEADER_TYPE {
        main, detail, detail_with_share
    }
    private ImageButton headerLeftButton;
    public ImageButton headerRightButton;
    private ImageView headerMain;
    private RelativeLayout headerViewLayout;

    private List<Map<String, String>> sideMenuItems  = new LinkedList<Map<String, String>>();
    private List<Map<String, String>> sideMenuSettingItems  = new LinkedList<Map<String, String>>();
    private DrawerGarment sideMenuDrawer = null;
    private ListView sideMenuList = null;
    /**
     * These three flags are read only in onCreate, so a subclass must set them before calling
     * super.onCreate for them to take effect; both header flags default to off.
     */
    private boolean _sideMenuAvailabilty = true;
    private boolean _headerLeftButton     = false;
    private boolean _headerRightButton     = false;

    public void setSideMenuAvailabily(boolean set){
        this._sideMenuAvailabilty   = set;
    }

    public boolean isSideMenuAvailable(){
        return this._sideMenuAvailabilty;
    }

    public void setHeaderLeftButton(boolean set){
        this._headerLeftButton  = set;
    }

    public boolean isHeaderLeftButton(){
        return this._headerLeftButton;
    }

    public void setHeaderRightButton(boolean set){
        this._headerRightButton     = set;
    }

    public boolean isHeaderRightButton(){
        return _headerRightButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDelegate.setContext(this);

        // Must run before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.master_about_us_activity);

        // Lifts every StrictMode check for this thread so main-thread disk or network work is not
        // flagged; the version guard matches the API level where StrictMode appeared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        if(this.isSideMenuAvailable()){
            initSideMenu();
        }

        headerLeftButton    = (ImageButton) findViewById(R.id.header_left_button);
        headerRightButton   = (ImageButton) findViewById(R.id.header_right_button);

        // A button is shown and wired only if its flag is on and the layout has it; otherwise its
        // layout visibility stands. With the side menu off, toggleSideMenu does nothing.
        if(isHeaderLeftButton() && headerLeftButton != null){
            headerLeftButton.setVisibility(View.VISIBLE);
            headerLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSideMenu();
                }
            });
        }

        if(isHeaderRightButton() && headerRightButton != null){
            headerRightButton.setVisibility(View.VISIBLE);
            headerRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog shareDialog = new ShareDialog(MasterAboutPageActivity.this);
                    shareDialog.setDialogTitle(getString(R.string.share_apps_dialog_title));
                    // Cancelling the dialog has no extra effect.
                    shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    shareDialog.show();
                }
            });
        }

        // Set on every create and cleared only when a channel is chosen from the drawer.
        AppDelegate.fromStaticPage    = true;

    }

    /**
     * Builds a full-width strip with the long date, white bold text on black at alpha 160 of 255,
     * hidden at first and added to the header layout when present; tapping the header image flips
     * it between visible and gone.
     */
    private void addAdsTimeStamp(){
        adsTimestamp                  = new TextView(this);
        RelativeLayout.LayoutParams layoutParams    = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        adsTimestamp.setGravity(Gravity.CENTER);
        adsTimestamp.setBackgroundColor(Color.argb(160, 0, 0, 0));
        adsTimestamp.setVisibility(View.GONE);
        adsTimestamp.setLayoutParams(layoutParams);
        adsTimestamp.setText(TimeUtils.showLongDateString());
        adsTimestamp.setTypeface(FontUtil.getLucidaBold(this));
        adsTimestamp.setPadding(0, 5, 0, 5);
        adsTimestamp.setTextColor(Color.WHITE);

        headerViewLayout    = (RelativeLayout) findViewById(R.id.header_view_layout);
        if(headerViewLayout != null){
            headerViewLayout.addView(adsTimestamp);
        }

        headerMain          = (ImageView) findViewById(R.id.header_main);
        if(headerMain != null){
            headerMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adsTimestamp != null){
                        adsTimestamp.setVisibility(adsTimestamp.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    private void initSideMenu(){
        sideMenuDrawer  = new DrawerGarment(this, R.layout.side_menu_list);
        sideMenuDrawer.setSlideTarget(0);
        sideMenuDrawer.reconfigureViewHierarchy();
        sideMenuDrawer.setDrawerEnabled(true);

        sideMenuList    = (ListView) findViewById(R.id.side_menu_list);
        sideMenuList.setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
                // The row's title text is the channel name; it stays empty if the row has no title
                // view.
                String selectedKanalItem    = "";

                TextView title = (TextView) view.findViewById(R.id.list_complex_title);
                if(title != null){
                    selectedKanalItem   = title.getText().toString();
                }

                // A row titled with the settings header, after trimming, is ignored and the drawer
                // stays open. Any other row closes the drawer, but only with
                // MainActivity.iShowKanal present does it load the channel, return it under the
                // "result" extra with RESULT_OK, clear fromStaticPage and finish.
                if(!selectedKanalItem.trim().equals(getString(R.string.smi_header_setting))){
                    hideSideMenu();
                    if(MainActivity.iShowKanal != null){
                        MainActivity.iShowKanal.loadKanal(selectedKanalItem);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", selectedKanalItem);
                        setResult(Activity.RESULT_OK, returnIntent);

                        AppDelegate.fromStaticPage = false;
                        finish();
                    }
                }
            }
        });

        // Channel rows are ensured in the database before the adapter is built, and the about-us
        // entry is marked as the selected one.
        sideMenuItems   = MasterActivity.initSideMenuItems(this);
        initDatabaseChannel();
        SimpleSideMenuAdapters simpleSideMenuAdapters    = new SimpleSideMenuAdapters(this, sideMenuItems);
        simpleSideMenuAdapters.setSelectedKanal(getResources().getString(R.string.smi_about_us));

        ListView sideMenuList   = (ListView) sideMenuDrawer.findViewById(R.id.side_menu_list);
        sideMenuList.setAdapter(simpleSideMenuAdapters);

    }

    /**
     * Ensures 25 channel names, in this order; names already stored are left alone.
     */
    private void initDatabaseChannel(){
        saveChannel(getResources().getString(R.string.smi_terbaru));
        saveChannel(getResources().getString(R.string.smi_headlines));
        saveChannel(getResources().getString(R.string.smi_topik_pilihan));
        saveChannel(getResources().getString(R.string.smi_video));
        saveChannel(getResources().getString(R.string.smi_foto));
        saveChannel(getResources().getString(R.string.smi_news));
            saveChannel(getResources().getString(R.string.smi_news_regional));
            saveChannel(getResources().getString(R.string.smi_news_national));
            saveChannel(getResources().getString(R.string.smi_news_megapolitan));
            saveChannel(getResources().getString(R.string.smi_news_international));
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
    }

    private void saveChannel(String channelName){
        try{
            // A negative result from the existence check means no row; the stored name is trimmed
            // and lower-cased and gets a created time formatted yyyy-MM-dd HH:mm:ss.
            if(DatabasePersistentData.isChannelExist(MasterAboutPageActivity.this, channelName) < 0){
                JSONArray datas         = new JSONArray();
                JSONObject data         = new JSONObject();
                data.put("name", channelName.trim().toLowerCase());
                data.put("created", TimeUtility.now("yyyy-MM-dd HH:mm:ss"));

                datas.put(data);

                DatabasePersistentData.insertData(this, DatabasePersistentData.PersistentTable.channels, datas, null);

            }
        } catch (Exception ex){
            // Errors are logged and swallowed, so one failing channel does not stop the others.
            Logging.setLog(Logging.LOGTYPE.error, "", "save channel string", ex);
        }
    }


    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    protected void selectedItem(String channelName){ }

    /**
     * This and the following drawer methods do nothing when the drawer was never built because the
     * side menu was off.
     */
    public void hideSideMenu(){
        if(sideMenuDrawer != null){
            sideMenuDrawer.closeDrawer();
        }
    }

    public void showSideMenu(){
        if(sideMenuDrawer != null){
            sideMenuDrawer.openDrawer();
        }
    }

    public void toggleSideMenu(){
        if(sideMenuDrawer != null) {
            sideMenuDrawer.toggleDrawer();
        }
    }

    /**
     * Registers the given MainActivity for the drawer's callbacks.
     */
    public void sideMenuDrawerCallBack(MainActivity activity){
        if(sideMenuDrawer != null){
            sideMenuDrawer.setDrawerCallbacks(activity);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Marks the app active and shows an interstitial on every resume, not just the first.
        AppDelegate.isAppsActive  = true;
        runInterstitialAd();
    }

    @Override
    public void onPause() {
        super.onPause();

        // isAlreadyRun is reset only when Util reports the whole app going to the background,
        // while isAppsActive is cleared on every pause, including moves to another of the app's
        // activities.
        if(Util.isApplicationSentToBackground(this)){
            if(Global.DEBUG_MODE) Toast.makeText(this, "Home: " + System.currentTimeMillis(), Toast.LENGTH_LONG).show();
            AppDelegate.isAlreadyRun  = false;
        }
        AppDelegate.isAppsActive  = false;

    }

    /**
     * Creates the shared AdsLauncher with this activity when AppDelegate has none and reuses the
     * existing one otherwise; showAds runs in both cases.
     */
    private void runInterstitialAd(){
        if(AppDelegate.adsLauncher  == null){
            AppDelegate.adsLauncher    = new AdsLauncher(MasterAboutPageActivity.this);
            AppDelegate.adsLauncher.showAds();
        } else {
            AppDelegate.adsLauncher.showAds();
        }
    }



}
