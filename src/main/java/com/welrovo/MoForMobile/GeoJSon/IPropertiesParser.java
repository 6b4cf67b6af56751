package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONObject;

/**
 * IPropertiesParser needs to be used by any class which tries to make use of the GeoJSon parser.
 * This unhooks the properties parsing and is a good way to seperate concerns, as the properties object
 * is designed for user data, no library can ever deal with it in a way which could be really usefull
 * for a developer.
 * 
 *
 */
public interface IPropertiesParser {
	/**
	 * Marker type with no members; implementations define their own fields.
	 */
	public interface IProperties{
		
	}
	
	/**
	 * Receives one feature's properties object and may throw any exception.
	 */
	public IProperties Parse(JSONObject properties) throws Exception;
}
