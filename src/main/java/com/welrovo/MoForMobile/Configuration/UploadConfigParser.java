/*
 * Fills an UploadConfigSettings from the upload section and overwrites a default only when the key
 * is present.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public class UploadConfigParser implements IConfigParser {

	public static String UPLOADCONFIGPARSER = "upload";
	
	public String getName(){	return UPLOADCONFIGPARSER;	}

	public IConfigSetting parseConfig(JSONObject upload) throws Exception {
		UploadConfigSettings configSettings = new UploadConfigSettings();
		// The JSON keys have no _ms suffix; values are copied unchanged into the *_ms fields, and
		// getInt or getBoolean throw if a present value cannot be converted.
		if (upload.has("upload_delay")){
			configSettings.upload_delay_ms = upload.getInt("upload_delay");
		}
		if (upload.has("upload_interval")){
			configSettings.upload_interval_ms = upload.getInt("upload_interval");
		}
		if (upload.has("wifi_only")){
			configSettings.wifi_only = upload.getBoolean("wifi_only");
		}
		if (upload.has("wifi_only_user_setting")){
			configSettings.wifi_only_user_setting = upload.getBoolean("wifi_only_user_setting");
		}
		return configSettings;
	}

}
