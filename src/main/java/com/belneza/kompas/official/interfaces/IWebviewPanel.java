/*
 * Contract for showing, hiding, toggling and querying a panel, plus a page-load-finished notice.
 */
package com.belneza.kompas.official.interfaces;

public interface IWebviewPanel {
	
	void setPanelVisibility(boolean visible);
	void pageLoadFinish();
	void togglePanelVisibility();
	boolean isPanelVisible();
}
