/*
 * Mutable holder for a guid and a short description. Both start as empty strings, so the getters
 * return "" rather than null until a setter runs.
 */
package com.belneza.kompas.official.models;

public class DetailListItem {

	private String _guid = "";
	private String _shortDescription = "";

	public void setGuid(String value){
		_guid = value;
	}
	
	public String getGuid(){
		return _guid;
	}
	
	public void setShortDescription(String value){
		_shortDescription = value;
	}
	
	public String getShortDescription(){
		return _shortDescription;
	}
	
}
