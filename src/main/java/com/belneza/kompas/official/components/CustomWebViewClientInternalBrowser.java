/*
 * Drives a WebView that shows an ad or in-app page. Navigation the page asks for is never done in
 * place, and links carrying "detail_guid" open a detail page activity. Once a page has finished
 * loading, the next resource loads are stopped and their URLs are sent to the ads browser
 * activity. onPageStarted clears the two flags and onPageFinished sets one of them, and
 * onLoadResource reads both, so the order of these callbacks decides what gets redirected. A
 * caller may set iWebviewPanel to be told about each finished page.
 */
package com.belneza.kompas.official.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belneza.kompas.official.AdsInternalBrowserActivity;
import com.belneza.kompas.official.DetailPageActivityViewPagerDummy;
import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.interfaces.IWebviewPanel;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomWebViewClientInternalBrowser extends WebViewClient {

	private Context _context;
	private boolean isFinishLoad = false;
	private boolean alreadyLoad = false;

	public IWebviewPanel iWebviewPanel = null;

	public CustomWebViewClientInternalBrowser(Context context) {
		this._context = context;
	}

	/**
	 * Always returns true, so the WebView never follows a link itself; any URL without
	 * "detail_guid" is simply dropped.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Links of the form "detail_guid//<guid>" open the detail page
		boolean isDetailLink = url.contains("detail_guid");
		url = url.replace("detail_guid", "");

		// For "detail_guid//12345" the replace leaves "//12345", which splits into ["", "12345"],
		// so datas[1] is the guid "12345".
		String[] datas = url.split("//");

		if (isDetailLink && datas.length > 1) {
			// The detail URL is built from the last saved channel and the guid; the same channel
			// is passed as the "kanal" extra.
			String link = MasterAdapter.getDetailUrl(
					PreferenceUtil.loadLastKanal(_context), datas[1], false);

			Intent detailPageActivityIntent = new Intent(_context,
					DetailPageActivityViewPagerDummy.class);
			detailPageActivityIntent.putExtra("link", link);
			detailPageActivityIntent.putExtra("guid", datas[1]);
			detailPageActivityIntent.putExtra("kanal", PreferenceUtil
					.loadLastKanal(_context));

			// The target activity gets a one-item list such as [{"guid":"12345"}] as a JSON
			// string; if the put fails, the array stays empty and "[]" is sent.
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			try {
				jsonObject.put("guid", datas[1]);
				jsonArray.put(jsonObject);
			} catch (Exception ex) {

			}

			detailPageActivityIntent.putExtra("list", jsonArray.toString());
			_context.startActivity(detailPageActivityIntent);

		}

		return true;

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
			// With no context nothing is redirected and alreadyLoad stays false, but isFinishLoad
			// is still cleared below.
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

	/**
	 * Starts the ads browser activity with the resource URL as its "link" extra, so it needs a
	 * non-null context.
	 */
	private void loadAdsInInternalBrowser(String url) {

		Intent detailPageActivityIntent = new Intent(_context,
				AdsInternalBrowserActivity.class);
		detailPageActivityIntent.putExtra("link", url);
		_context.startActivity(detailPageActivityIntent);
	}
}
