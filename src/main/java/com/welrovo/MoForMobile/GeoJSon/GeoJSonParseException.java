/*
 * Checked exception that the GeoJSON parsers throw for missing or invalid members.
 */
package com.welrovo.MoForMobile.GeoJSon;

public class GeoJSonParseException extends Exception {
	
	private static final long serialVersionUID = -7732526669936722387L;
	
	public GeoJSonParseException(String msg){
		super(msg);
	}

}
