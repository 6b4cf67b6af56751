/*
 * Builds a map of configuration settings by running each registered parser on the JSON section
 * stored under that parser's key. Keys with no section in the input are skipped and leave no map
 * entry. Any exception is logged and rethrown.
 */
package com.welrovo.MoForMobile.Configuration;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JSonConfigParser {
	
	public static Map<String, IConfigSetting> getSettings(JSONObject jsonConfig, Map<String, IConfigParser> parsers )
		throws Exception {
		Map<String,IConfigSetting> configSettings = new HashMap<String, IConfigSetting>();
		try {
			for (Map.Entry<String, IConfigParser> entry : parsers.entrySet()) {
				String key =  entry.getKey();
				if (jsonConfig.has(key)) {
					IConfigParser p = entry.getValue();
					// getJSONObject throws if the value under the key is not a JSON object, and
					// that aborts the whole map.
					IConfigSetting cs = p.parseConfig(jsonConfig.getJSONObject(key));
					configSettings.put(key, cs);
				}
			}
			return configSettings;
		} catch(Exception ex) {
			AppManagerSingleton.getLogManager().add("JSonConfiguration", "convert", "Exception: " + ex.getMessage(), "ERROR");
			throw ex;
		}
	}
}
