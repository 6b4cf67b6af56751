/*
 * Defines the parser for the "config" key; parseConfig returns a new ConfigurationSettings that
 * carries only its field defaults.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public class ConfigurationParser implements IConfigParser {

	public static String CONFIGURATIONPARSER = "config";
	
	public String getName() {
		return CONFIGURATIONPARSER;
	}
	
	public IConfigSetting parseConfig(JSONObject json) throws Exception {
		ConfigurationSettings cSettings = new ConfigurationSettings();
		return cSettings;
	}
	
}
