/*
 * Extends WebView so that it asks an IWebviewPanel to show its panel when scrolling reaches either
 * end of the page. onScrollChanged compares the scroll position with the scaled content height. It
 * only ever requests visibility true and never hides the panel.
 */
package com.belneza.kompas.official.views.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.interfaces.IWebviewPanel;

public class CustomWebviewScroll extends WebView {
	
	private IWebviewPanel _iWebviewPanel;
	
	public void setIWebviewPanel(IWebviewPanel iWebviewPanel) {
		_iWebviewPanel = iWebviewPanel;
	}
	
	public IWebviewPanel getIWebviewPanel() {
		return _iWebviewPanel;
	}

	public CustomWebviewScroll(Context context) {
		super(context);
	}

	public CustomWebviewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean showPanel = false;
		// getContentHeight is in unscaled page units, so it is multiplied by the zoom scale. For
		// example, 1000 × 1.5 gives 1500, and the bottom counts as reached once scrollY + view
		// height ≥ 1500.
		int height = (int) Math.floor(this.getContentHeight()
				* this.getScale());
		if (this.getScrollY() + this.getHeight() >= height) {
			Logging.setLog(Logging.LOGTYPE.error, "" , "End of scroll", null);
			showPanel = true;
		} else if (this.getScrollY() < 10) {
			Logging.setLog(Logging.LOGTYPE.error, "" , "Begin of scroll", null);
			showPanel = true;
		}
		
		if (getIWebviewPanel() != null) {
			if (showPanel)
				getIWebviewPanel().setPanelVisibility(showPanel);
		}
	}
}
