/*
 * Shows a link from the launching intent's data URI in an in-app WebView with back, forward,
 * refresh and close buttons. onCreate rebuilds the link from the URI, rewrites or prefixes its
 * scheme, then loads it with caching off, JavaScript on and a CustomAdsInternalWebViewClient,
 * which is switched to full-website mode for "about-apps" links. The button listeners and
 * updateNavigationButton all work on detailWebview, which stays null when the intent has no data
 * or host, so each checks it first.
 */
package com.belneza.kompas.official;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.CustomAdsInternalWebViewClient;
import com.belneza.kompas.official.views.MasterAdsDetailActivity;

public class InternalBrowserActivity extends MasterAdsDetailActivity {
	/**
	 * Null unless a link was built and the layout holds detail_webview.
	 */
	private WebView detailWebview;
	private ImageButton internalWebBrowserBackButton;
	private ImageButton internalWebBrowserForwardButton;
	private ImageButton internalWebBrowserRefreshButton;
	private ImageButton internalWebBrowserCloseButton;
	private String _link = null;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		setHeaderLeftButton(true);
		super.onCreate(savedInstanceState);
		AppDelegate.setContext(this);

		if (getIntent() != null && getIntent().getData() != null) {
			// the host, then the path and query the link may carry
			Uri data = getIntent().getData();
			// The URI's scheme is dropped: host "h", path "/p" and query "q=1" give "h/p?q=1"; a
			// URI without host yields no link and nothing is loaded.
			_link = data.getHost() == null ? null : data.getHost() + data.getEncodedPath()
					+ (data.getEncodedQuery() != null ? "?" + data.getEncodedQuery() : "");

			CustomAdsInternalWebViewClient customAdsInternalWebViewClient = new CustomAdsInternalWebViewClient(
					this);

			if (_link != null) {
				// Every "about-apps" in the text becomes "http", which also keeps the next branch
				// from adding a prefix, and the client is told to show the full site.
				if (_link.contains("about-apps")) {
					_link = _link.replace("about-apps", "http");
					customAdsInternalWebViewClient.setFullWebsite(true);
				} else if (!_link.contains("http")) {
					_link = "http://" + _link;
				}

				detailWebview = (WebView) findViewById(R.id.detail_webview);
				if (_link != null && detailWebview != null) {
					detailWebview.loadUrl(_link);
					detailWebview.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
					detailWebview.getSettings().setJavaScriptEnabled(true);

					detailWebview.setWebViewClient(customAdsInternalWebViewClient);
				}
			}
		}

		// The buttons are looked up whether or not a page loaded, so the layout must hold all
		// four.
		internalWebBrowserBackButton = (ImageButton) findViewById(R.id.internal_web_browser_back_button);
		internalWebBrowserBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailWebview != null && detailWebview.canGoBack()) {
					detailWebview.goBack();
				}
			}
		});
		internalWebBrowserForwardButton = (ImageButton) findViewById(R.id.internal_web_browser_forward_button);
		internalWebBrowserForwardButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (detailWebview != null
								&& detailWebview.canGoForward()) {
							detailWebview.goForward();
						}
					}
				});
		internalWebBrowserRefreshButton = (ImageButton) findViewById(R.id.internal_web_browser_refresh_button);
		internalWebBrowserRefreshButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (detailWebview != null) {
							detailWebview.reload();
						}
					}
				});
		internalWebBrowserCloseButton = (ImageButton) findViewById(R.id.internal_web_browser_close_button);
		internalWebBrowserCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Only swaps each icon between its normal and disabled drawable from the history state; the
	 * buttons stay clickable and their listeners do their own canGoBack and canGoForward checks.
	 */
	public void updateNavigationButton() {
		if (internalWebBrowserBackButton != null && detailWebview != null) {
			if (detailWebview.canGoBack()) {
				internalWebBrowserBackButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.inappbrowser_backicon));
			} else {
				internalWebBrowserBackButton.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.inappbrowser_disabledbackicon));
			}
		}
		if (internalWebBrowserForwardButton != null && detailWebview != null) {
			if (detailWebview.canGoForward()) {
				internalWebBrowserForwardButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.inappbrowser_forwardicon));
			} else {
				internalWebBrowserForwardButton
						.setImageDrawable(getResources().getDrawable(
								R.drawable.inappbrowser_disabledforwardicon));
			}
		}
	}

}
