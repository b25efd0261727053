/*
 * Abstract model that may hold a Context and must serialize itself to a JSONObject. After the
 * no-argument constructor, getContext returns null.
 */
package com.belneza.kompas.official.models;

import android.content.Context;

import org.json.JSONObject;

public abstract class Base {
	private Context mContext;
	public Base(){
		
	}

	public Base(Context context) {
		mContext = context;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public abstract JSONObject toJSONObject();
}
