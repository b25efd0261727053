/*
 * Shows articles passed in as a JSON string as swipeable pages, one MasterDetailFragment per
 * non-ad entry, and opens on the page whose guid matches AppDelegate.selectedGuid. Header and
 * footer buttons act on the current page, which getActiveFragment finds by keeping
 * currentPageIndex in step with the pager. The share dialog calls back into shareWith. The zoom
 * button also refreshes the neighbouring pages, and the login button either opens the login screen
 * or asks to confirm a logout. Resuming marks the app active and shows an interstitial through a
 * launcher shared in AppDelegate, and pausing marks it inactive.
 */
package com.belneza.kompas.official;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.kompas.official.adapters.DetailViewPagerAdapter;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.TimeUtils;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.elements.AdsLauncher;
import com.belneza.kompas.official.interfaces.IShareDialog;
import com.belneza.kompas.official.interfaces.IWebviewPanel;
import com.belneza.kompas.official.views.MasterDetailFragmentActivity;
import com.belneza.kompas.official.views.dialogs.ShareDialog;
import com.belneza.kompas.official.views.fragments.MasterDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailPageActivityViewPager extends MasterDetailFragmentActivity implements IWebviewPanel, IShareDialog {

    public ViewPager viewpager;
    protected Fragment activeFragmentView;
    /**
     * Position of the page the user last selected. The value 0 also means "not yet known", so
     * getActiveFragment and updateNextFragment read the pager's current item instead when it is 0.
     */
    private int currentPageIndex = 0;

    public static int DEFAULT_FONT_PARAGRAPH = 11;
    public static int DEFAULT_FONT_TITLE = 14;
    public static int DEFAULT_LINEHEIGHT_PARAGRAPH = 20;

    private ImageButton headerLeftButton;
    private ImageButton headerRightButton;
    private ImageButton headerCircleButton;
    private ImageButton footerLeftButtonLeft;
    private ImageButton footerLeftButtonRight;
    private ImageButton footerRightButtonLeft;
    private ImageButton footerRightButtonRight;
    private RelativeLayout headerPanel;
    private LinearLayout footerPanel;
    private TextView commentCount;

    private TextView adsTimestamp;
    private ImageView headerMain;
    private RelativeLayout headerViewLayout;
    /**
     * Guid the pager opened on, written in onCreate. Because it is static, it can be read without
     * an instance of this activity.
     */
    public static String firstGuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_detail_activity_view_pager);
        AppDelegate.setContext(this);

        JSONArray list = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        String kanal = null;
        // Without extras, or when "list" fails to parse, list stays an empty array and
        // getFragments supplies a single page built from an empty JSON object.
        if (bundle != null) {
            String coba = bundle.getString("list");
            kanal = bundle.getString("kanal");
            try {
                list = new JSONArray(coba);
            } catch (Exception e) {
                Logging.setLog(Logging.LOGTYPE.error, "", "JsonArray cast", e);
            }
        }

        // Ad entries are dropped here, so pager positions count only article entries;
        // searchGuidIndex converts the raw array index to match.
        List<Fragment> fragments = getFragments(list, kanal);

        DetailViewPagerAdapter customPageAdapter = new DetailViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        if (viewpager != null) {
            viewpager.setAdapter(customPageAdapter);
            // Example: for [article A, ad, article B] with selectedGuid B, the raw index 2 minus
            // the one ad before it gives position 1, which is B's page.
            viewpager.setCurrentItem(searchGuidIndex(list, AppDelegate.selectedGuid));

            firstGuid = AppDelegate.selectedGuid;

            // On each swipe, the new position is stored before the fragment is fetched, so
            // getActiveFragment uses it instead of re-reading the pager. The page's comment count
            // text is then refreshed.
            viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    currentPageIndex = arg0;
                    getActiveFragment();
                    if (activeFragmentView != null)
                        ((MasterDetailFragment) activeFragmentView).fillCommentCountText();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }

        headerPanel = (RelativeLayout) findViewById(R.id.webview_header_panel);
        footerPanel = (LinearLayout) findViewById(R.id.webview_footer_panel);

        headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);
        headerLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Auth auth = new Auth(this);
        headerRightButton = (ImageButton) findViewById(R.id.header_right_button);
        headerCircleButton = (ImageButton) findViewById(R.id.header_right_circle);

        // The login image is set once here. After a logout through createAlertDialog, it is
        // swapped for the signed-out drawable.
        headerRightButton.setImageBitmap(auth.getImageLogin());

        // Both buttons are shown only when the LOGIN_FEATURE resource is true. Nothing here hides
        // them otherwise, so the layout decides their default visibility.
        if (getResources().getBoolean(R.bool.LOGIN_FEATURE)) {
            headerRightButton.setVisibility(View.VISIBLE);
            headerCircleButton.setVisibility(View.VISIBLE);
        }

        headerCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // auth is the instance created above and is queried on each click, so the choice
                // follows the login state at the time of the click.
                if (auth.isLogin()) {
                    createAlertDialog("Warning", "Logout?");
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        footerLeftButtonLeft = (ImageButton) findViewById(R.id.footer_left_button_left);
        footerLeftButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = new ShareDialog(DetailPageActivityViewPager.this);
                // The dialog reports the chosen medium back through shareWith, which passes it on
                // to the current page.
                shareDialog.setIShareDialog(DetailPageActivityViewPager.this);
                shareDialog.setDialogTitle(getString(R.string.share_article_dialog_title));
                shareDialog.show();
            }
        });

        footerLeftButtonRight = (ImageButton) findViewById(R.id.footer_left_button_right);
        footerLeftButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActiveFragment();
                if (activeFragmentView != null) {
                    ((MasterDetailFragment) activeFragmentView).zoom();
                    // After the current page zooms, the pages on either side also get viewHtml
                    // called through updateNextFragment.
                    updateNextFragment();
                }
            }
        });

        footerRightButtonLeft = (ImageButton) findViewById(R.id.footer_right_button_left);
        footerRightButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActiveFragment();
                if (activeFragmentView != null)
                    ((MasterDetailFragment) activeFragmentView).openCommentList(DetailPageActivityViewPager.this);
            }
        });

        footerRightButtonRight = (ImageButton) findViewById(R.id.footer_right_button_right);
        footerRightButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActiveFragment();
                if (activeFragmentView != null) {
                    ((MasterDetailFragment) activeFragmentView).openInBrowser(DetailPageActivityViewPager.this);
                }
            }
        });

        // The date bar is built after setContentView because it is added into header_view_layout
        // from that layout.
        addAdsTimeStamp();
    }

    /**
     * Adds a hidden, full-width date bar at the top of header_view_layout on black at alpha 128 of
     * 255, so it is about half see-through. Tapping header_main shows or hides it. The date text
     * is set once here and is not refreshed later. If either layout view is missing, that step is
     * skipped.
     */
    private void addAdsTimeStamp() {
        adsTimestamp = new TextView(this);
        RelativeLayout.LayoutParams showTimeParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        showTimeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adsTimestamp.setGravity(Gravity.CENTER);
        adsTimestamp.setBackgroundColor(Color.argb(128, 0, 0, 0));
        adsTimestamp.setVisibility(View.GONE);
        adsTimestamp.setLayoutParams(showTimeParam);
        adsTimestamp.setText(TimeUtils.showLongDateString());
        adsTimestamp.setTypeface(FontUtil.getLucidaBold(this));
        adsTimestamp.setPadding(0, 5, 0, 5);
        adsTimestamp.setTextColor(Color.WHITE);

        headerViewLayout = (RelativeLayout) findViewById(R.id.header_view_layout);
        if (headerViewLayout != null)
            headerViewLayout.addView(adsTimestamp);

        headerMain = (ImageView) findViewById(R.id.header_main);
        if (headerMain != null) {
            headerMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adsTimestamp != null)
                        adsTimestamp.setVisibility(adsTimestamp.getVisibility() == View.VISIBLE ? View.GONE
                                : View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Builds one page for each entry whose ads tag is missing or JSON null. Ad entries are
     * skipped, and so are entries that fail to read, which also get a log line. A null or empty
     * array yields one page built from an empty object; an array holding only ads yields none.
     */
    private List<Fragment> getFragments(JSONArray data, String kanal) {

        List<Fragment> fragments = new ArrayList<Fragment>();
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject item = data.getJSONObject(i);
                    if (item.isNull(Global.API_ADS_ITEM_JSON_TAG)) {
                        fragments.add(MasterDetailFragment.newInstance(item.toString(), kanal));
                    }
                } catch (Exception e) {
                    Logging.setLog(Logging.LOGTYPE.error, "", "get data from list", e);
                }
            }
        } else {
            JSONObject item = new JSONObject();
            fragments.add(MasterDetailFragment.newInstance(item.toString(), kanal));
        }

        return fragments;
    }

    @Override
    public boolean isPanelVisible() {

        boolean isVisible = false;
        if (headerPanel != null && headerPanel.getVisibility() == View.VISIBLE) {
            isVisible = true;
        }

        return isVisible;
    }

    @Override
    public void setPanelVisibility(boolean isVisible) {

        // Nothing changes when the requested state already holds. Hidden panels become INVISIBLE
        // rather than GONE, so they keep their space in the layout.
        if (isVisible != isPanelVisible()) {
            if (headerPanel != null) {
                headerPanel.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                footerPanel.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void togglePanelVisibility() {

        if (headerPanel != null) {
            // Both panels take the opposite of the header's current state; for example, a visible
            // header hides the header and footer together.
            int visibility = isPanelVisible() ? View.INVISIBLE : View.VISIBLE;
            headerPanel.setVisibility(visibility);
            footerPanel.setVisibility(visibility);
        }
    }

    @Override
    public void pageLoadFinish() {
    }

    @Override
    public void shareWith(String shareMedia) {
        getActiveFragment();
        if (activeFragmentView != null)
            ((MasterDetailFragment) activeFragmentView).shareWith(this, shareMedia);
    }

    /**
     * Sets activeFragmentView to the adapter's fragment at currentPageIndex. When the index is 0,
     * it is first replaced by the pager's current item, so a screen opened at position 2 with no
     * swipe yet still resolves page 2. If the pager or adapter is missing, activeFragmentView
     * keeps its previous value, which callers null-check.
     */
    private void getActiveFragment() {
        if (viewpager != null && viewpager.getAdapter() instanceof DetailViewPagerAdapter) {
            if (currentPageIndex == 0)
                currentPageIndex = viewpager.getCurrentItem();
            activeFragmentView = ((DetailViewPagerAdapter) viewpager.getAdapter()).getItem(currentPageIndex);
        }
    }

    /**
     * Calls viewHtml on the fragments at currentPageIndex + 1 and currentPageIndex - 1. Each
     * neighbour has its own try block, so an exception for one is logged and the other is still
     * tried.
     */
    private void updateNextFragment() {
        if (viewpager != null && (viewpager.getAdapter() instanceof DetailViewPagerAdapter)) {
            if (currentPageIndex < ((DetailViewPagerAdapter) viewpager.getAdapter()).getCount()) {
                if (currentPageIndex == 0)
                    currentPageIndex = viewpager.getCurrentItem();

                try {
                    Fragment nextFragmentView = ((DetailViewPagerAdapter) viewpager.getAdapter())
                            .getItem(currentPageIndex + 1);
                    ((MasterDetailFragment) nextFragmentView).viewHtml();
                } catch (Exception e) {
                    Logging.setLog(Logging.LOGTYPE.error, "", "update next fragment.", e);
                }

                try {
                    Fragment previousFragmentView = ((DetailViewPagerAdapter) viewpager.getAdapter())
                            .getItem(currentPageIndex - 1);
                    ((MasterDetailFragment) previousFragmentView).viewHtml();
                } catch (Exception e) {
                    Logging.setLog(Logging.LOGTYPE.error, "", "update next fragment.", e);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns the guid's position among non-ad entries, which is the raw index minus the ad
     * entries counted before the match. Entries that throw, such as one without the guid key, are
     * logged and counted as neither. When nothing matches, the loop runs to the end and the result
     * is 0 minus every ad counted; for example, [ad, ad, A] gives -2.
     */
    private int searchGuidIndex(JSONArray array, String guid) {
        int retval = 0, counter = 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject adsItem = array.getJSONObject(i);
                if (adsItem.isNull(Global.API_ADS_ITEM_JSON_TAG)) {
                    if (adsItem.getString(Global.API_GET_GUID).equals(guid)) {
                        retval = i;
                        break;
                    }
                } else
                    counter++; // counter for ads item
            } catch (Exception e) {
                Logging.setLog(Logging.LOGTYPE.error, "", "get data from list", e);
            }
        }

        return retval - counter;
    }

    public void setCommentCountText(int size) {
        footerRightButtonLeft.setImageDrawable(getResources().getDrawable(R.drawable.button_message));
    }

    @Override
    public void onPause() {
        super.onPause();

        // isAlreadyRun is cleared only when Util reports that the app went to the background.
        // isAppsActive is cleared on every pause and set again in onResume.
        if (Util.isApplicationSentToBackground(this)) {
            if (Global.DEBUG_MODE)
                Toast.makeText(this, "Home: " + System.currentTimeMillis(), Toast.LENGTH_LONG).show();
            AppDelegate.isAlreadyRun = false;
        }
        AppDelegate.isAppsActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppDelegate.isAppsActive = true;
        runInterstitialAd();
    }

    /**
     * The launcher is created once and kept in AppDelegate. showAds then runs on every resume of
     * this screen, including the first one after onCreate.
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
     * Asks the user to confirm a logout. On Yes, it sends a LOGOUT request, marks the user as
     * logged out, clears the stored email and switches the header icon to the signed-out image; No
     * only closes the dialog. The Holo light theme is used from Honeycomb on, the first level with
     * that Builder constructor.
     */
    public void createAlertDialog(String setTitle, String setMessage) {

        final Auth auth = new Auth(this);

        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }

        builder.setTitle(setTitle);
        builder.setMessage(setMessage);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                auth.setAuthType(Auth.AuthType.LOGOUT);
                auth.setUrl(auth.getAuthUrl(auth.requestBuilder()));

                auth.setLoginStatus(false);
                auth.setEmailPref("");
                auth.request();

                dialog.dismiss();
                headerRightButton.setImageDrawable(getApplicationContext().getResources().getDrawable(
                        R.drawable.user_before_sign_in));
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
