/*
 * Shows the page named by the link intent extra in an embedded WebView, with close, back, forward
 * and reload buttons.
 */
package com.belneza.kompas.official;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

public class WebViewLink extends Activity implements View.OnClickListener {
	private WebView webView;
	private ImageButton btnClose, btnPrevious, btnNext, btnReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_web_link);
		String url = getIntent().getStringExtra("link");
		String formatURL = "";
		if (url.contains("http://") == false && url.contains("https://") == false) {
			formatURL = "http://" + url;
		} else {
			formatURL = url;
		}
		webView = (WebView)findViewById(R.id.webLink);
		webView.setWebViewClient(new CustomWebClient());
		webView.loadUrl(formatURL);
		webView.getSettings().setJavaScriptEnabled(true);
		createButton();
	}
	private void createButton(){
		btnClose = (ImageButton)findViewById(R.id.btnWebClose);
		btnNext = (ImageButton)findViewById(R.id.btnWebNext);
		btnPrevious = (ImageButton)findViewById(R.id.btnWebBack);
		btnReload = (ImageButton)findViewById(R.id.btnWebReload);
		
		btnClose.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnReload.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each button id maps to one action, and back and forward move through the WebView's own
		// history.
		if(v.getId() == R.id.btnWebClose){
			finish();
		}
		if(v.getId() == R.id.btnWebBack){
			webView.goBack();
		}
		if(v.getId() == R.id.btnWebNext){
			webView.goForward();
		}
		if(v.getId() == R.id.btnWebReload){
			webView.reload();
		}
	}
	
}
