/*
 * Callbacks for a request's lifecycle: the start, a key-pair error, a failure or a success with a
 * tag and a JSON result, and a connection failure with a code.
 */
package com.belneza.kompas.official.interfaces;

import org.json.JSONObject;

public interface TaskInterface {
	
	void onPreExecute();
	void onKeyPairError();
	void onRequestFailed(Object tag, JSONObject result);
	void onRequestSuccess(Object tag, JSONObject result);
	void onConnectionFailedWithErrorCode(Object tag, int recode);
	
}
