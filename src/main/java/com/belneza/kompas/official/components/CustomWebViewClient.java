package com.belneza.kompas.official.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belneza.kompas.official.AdsInternalBrowserActivity;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.interfaces.IWebviewPanel;

/**
 * WebViewClient that hands most navigations to other apps and, once a page has finished, sends
 * later resource loads to AdsInternalBrowserActivity.
 */
public class CustomWebViewClient extends WebViewClient {

	private Context _context;
	private boolean isFinishLoad = false;
	private boolean alreadyLoad = false;

	public IWebviewPanel iWebviewPanel = null;

	public CustomWebViewClient(Context context) {
		this._context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// A URL with no host is swallowed: returning true keeps the WebView from loading it, and
		// no other app is opened.
		if (Uri.parse(url).getHost() != null) {
			if (Uri.parse(url).getHost().equals(url)) {
				// Let the WebView load the page itself
				return false;
			} else if (url != null && url.contains(".mp4")) {
				// Handle video binary
				Uri intentUri = Uri.parse(url);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(intentUri,
						Util.getMimeType(_context, intentUri));
				_context.startActivity(intent);
				return true;
			} else {
				// Open the link outside the WebView, without the local asset
				// prefix and with a scheme when none is given
				String Sublink = url.replace("file:///android_asset/", "");

				if (!Sublink.contains("http"))
					Sublink = "http://" + Sublink;

				// The marker text is stripped only after the scheme is added, so it never affects
				// the "http" check above.
				Uri intentUri = Uri.parse(Sublink.replace(
						"-openin-external-browser-kompascom", ""));

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(intentUri,
						Util.getMimeType(_context, intentUri));
				_context.startActivity(intent);
				return true;
			}
		} else {
			return true;
		}

	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		Logging.setLog(Logging.LOGTYPE.error, "", "iframeiframs", null);

		if (url.equals("about:blank")) {
			Logging.setLog(Logging.LOGTYPE.error, "", "iframeiframs 1", null);
		} else {
			Logging.setLog(Logging.LOGTYPE.error, "", "iframeiframs 2", null);
		}

		// Clearing the flags at each page start means only resources loaded after this page's
		// onPageFinished trigger the redirect.
		isFinishLoad = false;
		alreadyLoad = false;

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (iWebviewPanel != null) {
			iWebviewPanel.pageLoadFinish();
		}
		isFinishLoad = true;
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		// Resources loaded after the page has finished are opened in the
		// internal browser
		if (isFinishLoad) {
			Logging.setLog(Logging.LOGTYPE.error, "", "true", null);
			if (_context != null) {
				view.stopLoading();
				loadAdsInInternalBrowser(url);
				// The next resource load, if one still comes, is stopped and handed on as well.
				alreadyLoad = true;
			}

			isFinishLoad = false;
		} else {
			if (alreadyLoad) {
				view.stopLoading();
				loadAdsInInternalBrowser(url);
				alreadyLoad = false;
			}
		}
	}

	private void loadAdsInInternalBrowser(String url) {

		Intent detailPageActivityIntent = new Intent(_context,
				AdsInternalBrowserActivity.class);
		detailPageActivityIntent.putExtra("link", url);
		_context.startActivity(detailPageActivityIntent);
	}
}
