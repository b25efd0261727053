package com.belneza.kompas.official.interfaces;

public interface ModelResponseInterface{

	void onRequest();
	/**
	 * Delivers the result with the response code and whether it answers a new request.
	 */
	void onResponse(Object result, int responseCode, boolean isNewRequest);
}
