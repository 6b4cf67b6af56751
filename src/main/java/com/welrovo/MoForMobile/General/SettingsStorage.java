package com.welrovo.MoForMobile.General;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.welrovo.MoForMobile.Configuration.UploadConfigParser;
import com.welrovo.MoForMobile.Configuration.UploadConfigSettings;

/**
 * SettingsStorage is a class to safe the settings made by the user
 * 
 */
public class SettingsStorage {

	private static String CLASSNAME = "SettingsStorage";

	/**
	 * Setting variables
	 */	
	private Context m_context;
	private static final String PREFS_NAME = "UserSettingsPrefFile";

	private static final String WIFI_ONLY = "wifi_only";	// = does the user only want to use his WiFi connection for transferring files
	
	private boolean m_wifi_only = false;
	
	
	/**
	 * init must run before forget or setWiFiOnly, since both read m_context set here. A missing
	 * key leaves the in-memory default of false.
	 */
	public void init(Context context){
		m_context = context;
		
		// read persistent storage, if not available defaults shall be in effect
		SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(pref.contains(WIFI_ONLY)) m_wifi_only = pref.getBoolean(WIFI_ONLY, false);
		
	}
	
	/**
	 * Method to delete the user settings.
	 * It removes them from in-memory and wipes them from persistent storage.
	 */
	public void forget() {
		SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Editor editor = pref.edit();
	    editor.clear();
	    // commit writes synchronously and returns false on failure. A failure is only logged, and
	    // the in-memory value below is reset anyway.
	    if(!editor.commit()){
	    	AppManagerSingleton.getLogManager().add(CLASSNAME, "forget", "Could not clear the persistent sharedpreferences!", "WARNING");
	    }
	    
	    // set temp values to defaults
	    m_wifi_only = false;
	}
	
	
	/**
	 * Method to persistently store the wifi_only setting chosen by the user
	 * @param wifiOnly	bool, does the user only want to use his WiFi connection for transferring files?
	 */
	public void setWiFiOnly(boolean wifiOnly) {
		// The in-memory value is set before the write, so it holds for this session even if commit
		// fails.
		m_wifi_only = wifiOnly;
		
		SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(WIFI_ONLY, m_wifi_only);
		if(!editor.commit()) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "setWiFiOnly", "Could not write the persistent sharedpreferences!", "WARNING");
		}
	}
	
	/**
	 * Method to get the user WiFi preference.
	 * @return	bool, does the user only want to use his WiFi connection for transferring files?
	 */
	public boolean getIsWiFiOnly() {
		// The stored user choice only counts when the upload config allows a user setting.
		// Otherwise the configured wifi_only wins, whatever is stored.
		UploadConfigSettings uploadSettings = (UploadConfigSettings) AppManagerSingleton.getConfigurationManager().getConfigSetting(UploadConfigParser.UPLOADCONFIGPARSER);
		if(uploadSettings.wifi_only_user_setting) {
			return m_wifi_only;
		}
		// else defaults to config value
		return uploadSettings.wifi_only;
	}
}
