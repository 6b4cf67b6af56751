/*
 * Turns a JSON configuration object into a PictureConfigSettings instance. getName returns the
 * "picture" key, the same key PictureManager passes to getConfigSetting to fetch the settings.
 */
package com.welrovo.MoForMobile.Services;

import com.welrovo.MoForMobile.Configuration.IConfigParser;
import com.welrovo.MoForMobile.Configuration.IConfigSetting;

import org.json.JSONObject;

public class PictureConfigParser implements IConfigParser {
	 static public String PICTURECONFIGPARSER = "picture";
		 
	@Override
	public String getName() {
		return PictureConfigParser.PICTURECONFIGPARSER;
	}
	
	@Override
	public IConfigSetting parseConfig(JSONObject json) throws Exception {
		PictureConfigSettings settings = new PictureConfigSettings();
		
		// Each key is optional, and an absent key keeps the default from PictureConfigSettings; a
		// present key whose value cannot be read as the asked type makes the JSONObject getter
		// throw, failing the whole parse.
		if (json.has("picture_enabled")) settings.picture_enabled = json.getBoolean("picture_enabled"); 
		if (json.has("save_picture_url")) settings.save_picture_url = json.getString("save_picture_url");
		if (json.has("reset_db_tables")) settings.reset_db_tables = json.getBoolean("reset_db_tables"); 
		if (json.has("default_longitude")) settings.default_longitude = json.getDouble("default_longitude");
		if (json.has("default_latitude")) settings.default_latitude = json.getDouble("default_latitude");
		if (json.has("allow_picture_no_gps")) settings.allow_picture_no_gps = json.getBoolean("allow_picture_no_gps");
		if (json.has("max_picture_width")) settings.max_picture_width = json.getInt("max_picture_width");
		if (json.has("max_picture_height")) settings.max_picture_height = json.getInt("max_picture_height");
		
		return settings;
	}
}
