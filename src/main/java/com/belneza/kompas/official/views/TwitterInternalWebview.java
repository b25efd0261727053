/*
 * Shows a web page whose address arrives in the launching intent's extras under Global.URL_LINK,
 * with JavaScript and DOM storage on and password and form saving off. Every navigation goes
 * through the client below, which keeps it in this view until a URL containing
 * Global.TWITTER_CALLBACK_URL_DETAILPAGE appears. That URL is then handed back as the result data
 * and the activity finishes. Without extras or the link, nothing is loaded.
 */
package com.belneza.kompas.official.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.configs.Global;

public class TwitterInternalWebview extends Activity 
{
	WebView twitterInternalWebview;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_internal_webview);

		twitterInternalWebview = (WebView) findViewById(R.id.twitter_internal_webview);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String urlLink = extras.getString(Global.URL_LINK);
			if (urlLink != null)
			{
				twitterInternalWebview.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Returning true tells the WebView that the app has handled the URL; other
						// URLs are loaded here explicitly, so they still open in this view.
						boolean retVal = true;
						
						/* untuk detail news */
						if( url.contains(Global.TWITTER_CALLBACK_URL_DETAILPAGE) )
						{
							Intent intent = new Intent();
							Uri twitterCallbackURL  = Uri.parse(url);
							
							intent.setData(twitterCallbackURL);
							setResult(Global.TWITTER_REQUEST_RESULT, intent);
							finish();
							
							retVal = false;
						}
						else
						{
							view.loadUrl(url);
						}
						
						return retVal;
					}
				});
				
				WebSettings webSettings = twitterInternalWebview.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setSupportZoom(false);
				twitterInternalWebview.loadUrl(urlLink);
			}
		}
	}

}
