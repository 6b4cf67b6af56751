/*
 * Defines the parser for the "account" key; parseConfig returns a new AccountConfigSettings whose
 * three URL fields stay null.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public class AccountConfigParser implements IConfigParser {
	
	public static String ACCOUNTCONFIGPARSER = "account";

	public String getName() {
		return ACCOUNTCONFIGPARSER;
	}
	
	public IConfigSetting parseConfig(JSONObject json) throws Exception {
		AccountConfigSettings aSettings = new AccountConfigSettings();
		return aSettings;
	}
	
	
}
