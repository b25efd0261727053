package com.belneza.kompas.official.interfaces;

public interface ModelResponseInterface{

	void onRequest();
	/**
	 * Delivers the result with a function id and a cached flag.
	 */
	void onResponse(Object result, int idFunction, boolean isItemCached);
}
