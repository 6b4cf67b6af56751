/*
 * Copies the user section into a UserConfigSettings, one field per key that is present. String
 * fields are read with getString and the two ids with getInt. A key that is present but holds a
 * value of the wrong type makes the org.json getter throw, and that abandons the whole section.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public class UserConfigParser implements IConfigParser {

	public static String USERCONFIGPARSER = "user";
	
	public String getName(){
		return USERCONFIGPARSER;
	}

	@Override
	public IConfigSetting parseConfig(JSONObject jsonUser)
			throws Exception {
		UserConfigSettings configSettings = new UserConfigSettings();
		if (jsonUser.has("user_name")){
			configSettings.user_name = jsonUser.getString("user_name");
		}
		// user_id and project_id are boxed Integer fields, so they stay null when absent rather
		// than defaulting to 0.
		if (jsonUser.has("user_id")){
			configSettings.user_id = jsonUser.getInt("user_id");
		}
		if (jsonUser.has("user_firstname")){
			configSettings.user_firstname = jsonUser.getString("user_firstname");
		}
		if (jsonUser.has("user_lastname")){
			configSettings.user_lastname = jsonUser.getString("user_lastname");
		}
		if (jsonUser.has("user_phone")){
			configSettings.user_phone = jsonUser.getString("user_phone");
		}
		if (jsonUser.has("project_name")){
			configSettings.project_name = jsonUser.getString("project_name");
		}
		if (jsonUser.has("project_id")){
			configSettings.project_id = jsonUser.getInt("project_id");
		}
		return configSettings;
	}
	
	
}
