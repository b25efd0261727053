/*
 * Single-method callback that receives one string through loadKanal.
 */
package com.belneza.kompas.official.interfaces;

public interface IShowKanal {

	void loadKanal(String value);
}
