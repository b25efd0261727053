/*
 * Loads every clicked link in the same WebView and returns true, so no other app opens it.
 */
package com.belneza.kompas.official;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link that is followed inside the WebView that shows it.
 */
public class CustomWebClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
