/*
 * Reads the log section of a configuration into a LogConfigSettings, copying min_log_level and
 * save_logs_url only when present, so absent keys stay null.
 */
package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

public class LogConfigParser implements IConfigParser {

	
	/**
	 * Shared name reported by both this parser and LogConfigSettings.
	 */
	public static String LOGCONFIGPARSER = "logs";
	
	public String getName(){ return LOGCONFIGPARSER;}
	public IConfigSetting parseConfig(JSONObject jsonLogs ) throws Exception {
		LogConfigSettings logSettings = new LogConfigSettings();
		
		if (jsonLogs.has("min_log_level")){
			logSettings.min_log_level = jsonLogs.getString("min_log_level");
		}
		if (jsonLogs.has("save_logs_url")){
			logSettings.save_logs_url = jsonLogs.getString("save_logs_url");
		}
				
		return logSettings;
	}
}
