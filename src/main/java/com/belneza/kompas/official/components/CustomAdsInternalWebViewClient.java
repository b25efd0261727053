/*
 * WebViewClient for the in-app ad browser. It keeps every navigation inside the WebView. Unless
 * the full-website flag is set, it asks a hosting AdsInternalBrowserActivity to refresh its
 * navigation buttons when a page starts and when it finishes. isFinishLoad is set when a page
 * finishes and cleared on the next resource load.
 */
package com.belneza.kompas.official.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belneza.kompas.official.AdsInternalBrowserActivity;

public class CustomAdsInternalWebViewClient extends WebViewClient {
	private boolean isFinishLoad=false;
	private boolean alreadyLoad=false;
	private Context _context;
	private boolean _isFullWebsite=false;
	
	public CustomAdsInternalWebViewClient(Context context) {
		_context=context;
	}
	
	public void setFullWebsite(boolean value) {
		_isFullWebsite=value;
	}
	
	public boolean isFullWebsite() {
		return _isFullWebsite;
	}
	
	/**
	 * Returning false makes the WebView load every URL itself rather than handing it to another
	 * app.
	 */
	@Override  
    public boolean shouldOverrideUrlLoading(WebView view, String url){  
    	return false;
    }  
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// the default handling cancels the load on certificate errors
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The cast is guarded because the context may be any Context; other hosts get no refresh.
		if (!isFullWebsite()) {
			if (_context instanceof AdsInternalBrowserActivity) {
				((AdsInternalBrowserActivity) _context).updateNavigationButton();
			}
		}
		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		if (!isFullWebsite()) {
			if (_context instanceof AdsInternalBrowserActivity) {
				((AdsInternalBrowserActivity) _context).updateNavigationButton();
			}
			isFinishLoad=true;
		}
		
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		if (!isFullWebsite()) {
			if (isFinishLoad) {
				isFinishLoad=false;
			}
		}
		
	}
	

}
