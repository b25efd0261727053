package com.belneza.kompas.official.interfaces;

/**
 * Share callback that receives the chosen target's label.
 */
public interface IShareDialog {
	void shareWith(String shareMedia);

}
