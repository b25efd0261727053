package com.belneza.kompas.official.interfaces;

/**
 * Share callback that receives the chosen target's package name.
 */
public interface IShareDialog {
	void shareWith(String packageName);

}
