/*
 * Gives a parser a name and turns a JSON object into an IConfigSetting.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public interface IConfigParser {
	
	String getName();
	IConfigSetting parseConfig(JSONObject json) throws Exception;
}
