/*
 * An in-app browser for ad links. It loads the URL given in the intent's "link" extra into a web
 * view that has caching turned off and a custom client. It also wires back, forward, refresh and
 * close buttons. updateNavigationButton reads only the web view's current history, so it can be
 * called at any time after onCreate to switch each arrow between its active and disabled icon.
 */
package com.belneza.kompas.official;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.belneza.kompas.official.components.CustomAdsInternalWebViewClient;
import com.belneza.kompas.official.views.MasterAdsDetailActivity;

public class AdsInternalBrowserActivity extends MasterAdsDetailActivity {
    private WebView detailWebview;
    private ImageButton internalWebBrowserBackButton;
    private ImageButton internalWebBrowserCloseButton;
    private ImageButton internalWebBrowserForwardButton;
    private ImageButton internalWebBrowserRefreshButton;
    private String _link = null;

    protected void onCreate(Bundle savedInstanceState) {
        setHeaderLeftButton(true);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this._link = extras.getString("link");
            this.detailWebview = (WebView) findViewById(R.id.detail_webview);
            // The page loads only when both the link and the web view are present; otherwise the
            // view stays empty while the buttons below are still wired.
            if (!(this._link == null || this.detailWebview == null)) {
                this.detailWebview.loadUrl(this._link);
                this.detailWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                this.detailWebview.setWebViewClient(new CustomAdsInternalWebViewClient(this));
            }
        }
        // The buttons are looked up with no null checks, so the layout must contain all four.
        // Their handlers check detailWebview because it stays null when the intent has no extras.
        this.internalWebBrowserBackButton = (ImageButton) findViewById(R.id.internal_web_browser_back_button);
        this.internalWebBrowserBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AdsInternalBrowserActivity.this.detailWebview != null && AdsInternalBrowserActivity.this.detailWebview.canGoBack()) {
                    AdsInternalBrowserActivity.this.detailWebview.goBack();
                }
            }
        });
        this.internalWebBrowserForwardButton = (ImageButton) findViewById(R.id.internal_web_browser_forward_button);
        this.internalWebBrowserForwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AdsInternalBrowserActivity.this.detailWebview != null && AdsInternalBrowserActivity.this.detailWebview.canGoForward()) {
                    AdsInternalBrowserActivity.this.detailWebview.goForward();
                }
            }
        });
        this.internalWebBrowserRefreshButton = (ImageButton) findViewById(R.id.internal_web_browser_refresh_button);
        this.internalWebBrowserRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AdsInternalBrowserActivity.this.detailWebview != null) {
                    AdsInternalBrowserActivity.this.detailWebview.reload();
                }
            }
        });
        this.internalWebBrowserCloseButton = (ImageButton) findViewById(R.id.internal_web_browser_close_button);
        this.internalWebBrowserCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close ends the activity whatever the browsing history is.
                AdsInternalBrowserActivity.this.finish();
            }
        });
    }

    /**
     * Each arrow gets its active icon only when that direction has history. On the first page
     * loaded, both canGoBack and canGoForward are false, so both disabled icons show. A null
     * button or web view skips that arrow.
     */
    public void updateNavigationButton() {
        if (!(this.internalWebBrowserBackButton == null || this.detailWebview == null)) {
            if (this.detailWebview.canGoBack()) {
                this.internalWebBrowserBackButton.setImageDrawable(getResources().getDrawable(R.drawable.inappbrowser_backicon));
            } else {
                this.internalWebBrowserBackButton.setImageDrawable(getResources().getDrawable(R.drawable.inappbrowser_disabledbackicon));
            }
        }
        if (this.internalWebBrowserForwardButton != null && this.detailWebview != null) {
            if (this.detailWebview.canGoForward()) {
                this.internalWebBrowserForwardButton.setImageDrawable(getResources().getDrawable(R.drawable.inappbrowser_forwardicon));
            } else {
                this.internalWebBrowserForwardButton.setImageDrawable(getResources().getDrawable(R.drawable.inappbrowser_disabledforwardicon));
            }
        }
    }
}
