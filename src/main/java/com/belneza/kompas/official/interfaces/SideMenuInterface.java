/*
 * Callback that receives the selected side-menu item as a string.
 */
package com.belneza.kompas.official.interfaces;

public interface SideMenuInterface {

	public void onSideMenuItemSelect(String strSelectedMenu);
}
