/*
 * Callback that locks or unlocks a list view from a boolean state.
 */
package com.belneza.kompas.official.interfaces;

public interface DisabledListInteraction {

	void setListviewLock(boolean state);
}
