/*
 * Defines the parser for the "forgotpass" key; parseConfig returns a new ForgotPassConfigSettings
 * whose url stays null.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public class ForgotPassConfigParser implements IConfigParser {
	
	public static String FORGOTPASSCONFIGPARSER = "forgotpass";

	public String getName() {
		return FORGOTPASSCONFIGPARSER;
	}
	
	public IConfigSetting parseConfig(JSONObject json) throws Exception {
		ForgotPassConfigSettings fpSettings = new ForgotPassConfigSettings();
		return fpSettings;
	}
	
}
