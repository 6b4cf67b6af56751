/*
 * Produces a RegistrationConfigSettings for the registration section, and that object reports the
 * same key as this parser's getName.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public class RegistrationConfigParser implements IConfigParser {

	public static String REGISTRATIONCONFIGPARSER = "registration";
	
	public String getName(){
		return REGISTRATIONCONFIGPARSER;
	}
	public IConfigSetting parseConfig(JSONObject o ) throws Exception {
		RegistrationConfigSettings registrationSettings = new RegistrationConfigSettings();
		return registrationSettings;
	}
}
