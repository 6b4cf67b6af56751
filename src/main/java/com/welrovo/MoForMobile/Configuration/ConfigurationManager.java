/*
 * Keeps the app's configuration as a map of named setting objects, filled from registered parsers
 * and from a JSON document that is downloaded from a server or read back from a database store.
 * startDownloadConfig, which also runs on each timer tick, either hands a request to the shared
 * ConfigurationUploader or, when offline, feeds a synthetic error straight to handleCallback. The
 * uploader's reply arrives through the Handler created in init, so init should run before any
 * download, and setConfigurationProcedures before init. handleCallback turns each reply into a
 * DownloadStatus, merges or restores settings, copies user and project data to registration
 * storage and the account manager, and then notifies the listeners. The initial settings given
 * beforehand are what resetConfig restores.
 */
package com.welrovo.MoForMobile.Configuration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welrovo.MoForMobile.Database.ConfigurationProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ConnectionManager;
import com.welrovo.MoForMobile.Services.Timer.ITimerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfigurationManager implements ITimerListener {
	/**
	 * Listeners notified at the end of handleCallback; subscribeListener keeps duplicates out.
	 */
	private List<IConfigurationManagerListener> m_configListeners;
	private Context m_context;
	/**
	 * Parsers keyed by their own getName(); mergeNewConfig passes this map on when turning a JSON
	 * document into settings.
	 */
	private Map<String, IConfigParser> m_configParsers;
	/**
	 * Current settings keyed by each setting's getName(); merges overwrite entries, resetConfig
	 * restores them, and the whole map is replaced by an empty one when no config exists anywhere.
	 */
	private Map<String, IConfigSetting> m_configSettings;
	/**
	 * Static, so it is shared by every ConfigurationManager instance; it is created on the first
	 * network download, and its busy flag therefore spans all instances.
	 */
	public static ConfigurationUploader m_config_uploader;
	public ConfigurationProcedures m_procConfig;
	/**
	 * Created in init on the calling thread's Looper, and uploader replies are delivered through
	 * it; a download started before any init hands the uploader a null handler.
	 */
	private static Handler m_configHandler;
	private String m_appName;
	private String m_appVersion;
	/**
	 * Timeout in milliseconds that is passed to the uploader.
	 */
	private int m_maxWait;
	/**
	 * Baselines from the setInitial... calls; resetConfig puts these four back when the server
	 * reports the device as not registered.
	 */
	private ConfigurationSettings m_initConfigSettings;
	private RegistrationConfigSettings m_initRegistrationSettings;
	private ForgotPassConfigSettings m_initForgotPassSettings;
	private AccountConfigSettings m_initAccountSettings;
	private String m_toastMessage = "";
	
	public enum DownloadStatus {
		 SUCCESS, NOT_REGISTERED, TIMEOUT, ERROR
	}
    
    public ConfigurationManager(Context context) {
    	m_configListeners = new ArrayList<IConfigurationManagerListener>();
    	m_configParsers = new HashMap<String, IConfigParser>();
    	m_configSettings = new HashMap<String, IConfigSetting>();
    	m_maxWait = 60000;
    	m_context = context;
    	
    }
    
    /**
     * A later registration with the same name replaces the earlier parser. The setting is stored
     * under its own getName() and serves as the value until a merged config supplies one.
     */
    public void registerConfigParser(IConfigParser parser, IConfigSetting setting) {
    	String key = parser.getName();
    	if (m_configParsers.containsKey(key)) {
    		m_configParsers.remove(key);
    	}
    	
    	m_configParsers.put(key, parser);
    	m_configSettings.put(setting.getName(), setting);
    }
    
    public IConfigSetting getConfigSetting(String name) {
    	return m_configSettings.get(name);
    }
    
    /**
     * Each typed getter looks its key up and casts the result; it returns null when nothing is
     * stored, for example after handleCallback has emptied the map.
     */
    public RegistrationConfigSettings getRegistrationSettings() {
    	return m_configSettings.get(RegistrationConfigParser.REGISTRATIONCONFIGPARSER) != null ? (RegistrationConfigSettings)m_configSettings.get(RegistrationConfigParser.REGISTRATIONCONFIGPARSER) : null;
    }
    
	public ForgotPassConfigSettings getForgotPassSettings() { 
		return m_configSettings.get(ForgotPassConfigParser.FORGOTPASSCONFIGPARSER) != null ? (ForgotPassConfigSettings)m_configSettings.get(ForgotPassConfigParser.FORGOTPASSCONFIGPARSER) : null;
	}
    
	public UserConfigSettings getUserSettings() { 
    	return m_configSettings.get(UserConfigParser.USERCONFIGPARSER) != null ? (UserConfigSettings)m_configSettings.get(UserConfigParser.USERCONFIGPARSER) : null;
    }
	
    public UploadConfigSettings getUploadSettings() {
    	return m_configSettings.get(UploadConfigParser.UPLOADCONFIGPARSER) != null ? (UploadConfigSettings)m_configSettings.get(UploadConfigParser.UPLOADCONFIGPARSER) : null;
    }
    
    /**
     * Also guards against a null map, unlike the other getters.
     */
    public ConfigurationSettings getConfigurationSettings() {
    	return (m_configSettings != null && m_configSettings.get(ConfigurationParser.CONFIGURATIONPARSER) != null) ? (ConfigurationSettings)m_configSettings.get(ConfigurationParser.CONFIGURATIONPARSER) : null;
    }
    
    public AccountConfigSettings getAccountSettings() {
    	return m_configSettings.get(AccountConfigParser.ACCOUNTCONFIGPARSER) != null ? (AccountConfigSettings)m_configSettings.get(AccountConfigParser.ACCOUNTCONFIGPARSER) : null;
    }
    
    public void setAppData(String appName, String appVersion) {
    	m_appName = appName;
    	m_appVersion = appVersion;
    }
    
    /**
     * Unlike setInitialConfigSettings, this replaces only the current entry, so a later
     * resetConfig brings back the initial object.
     */
    public void setConfigSettings(ConfigurationSettings configSettings) {
    	m_configSettings.put(configSettings.getName(), configSettings);
    }
    
    public void setRegistrationSettings(RegistrationConfigSettings registrationSettings) {
    	m_configSettings.put(registrationSettings.getName(), registrationSettings);
    }
    
    public void setAdditionalSetting(IConfigSetting configSetting)
    {
    	m_configSettings.put(configSetting.getName(), configSetting);
    }
    
    /**
     * Sets up the reply handler, then applies the last stored config so that settings and user
     * data are available before any download.
     */
    public void init() {
    	m_configHandler = new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
                handleCallback(msg);
  			}
  		};
  		
  		try {
  			// When nothing is stored, nothing is merged and the settings stay as they were
  			// registered.
  			JSONObject last_config = getLastConfigFromDB();
  			if (last_config != null) {
  				mergeNewConfig(last_config);
  				// This value is null when no user settings were produced; the dereference below
  				// then throws, is logged as a warning and skips the rest.
  				UserConfigSettings usettings = (UserConfigSettings)m_configSettings.get(UserConfigParser.USERCONFIGPARSER);
  				//Set the registration Data
  				if (usettings.user_id != null || usettings.user_name != null) { 
  					AppManagerSingleton.getRegistrationStorage().setUserData(usettings.user_id, usettings.user_name, ""); }
  				if (usettings.project_id != null || usettings.project_name != null) { 
  					AppManagerSingleton.getRegistrationStorage().setProjectData(usettings.project_id, usettings.project_name); }
  				// Account data is pushed even when every user field is null.
  				AppManagerSingleton.getAccountManager().setAccountData(usettings.user_firstname, usettings.user_lastname, "", usettings.user_name, usettings.user_phone);
  			}
  		} catch (Exception e) {
  			AppManagerSingleton.getLogManager().add("ConfigurationManager", "init", "Unable to read configuration from db!", "WARNING");
  		}
  		
    }
    
    /**
     * Stores the object both as the reset baseline and as the current value.
     */
    public void setInitialConfigSettings(ConfigurationSettings configSettings) {
    	m_initConfigSettings = configSettings;
    	m_configSettings.put(configSettings.getName(), configSettings);
    }
    
    public void setInitialRegistrationSettings(RegistrationConfigSettings regSettings) {
    	m_initRegistrationSettings = regSettings;
    	m_configSettings.put(regSettings.getName(), regSettings);
    }
    
	public void setInitialForgotPassSettings(ForgotPassConfigSettings forgotPassSettings) {
		m_initForgotPassSettings = forgotPassSettings;
		m_configSettings.put(forgotPassSettings.getName(), forgotPassSettings);
	}
  
    public void setInitialAccountSettings(AccountConfigSettings accountSettings) {
    	m_initAccountSettings = accountSettings;
    	m_configSettings.put(accountSettings.getName(), accountSettings);
    }
    
    public void setConfigurationProcedures (ConfigurationProcedures procConfig) {
    	m_procConfig = procConfig;
    }
    
    /**
     * Writes an empty string as the stored config, so getLastConfigFromDB returns null afterwards.
     * It then restores the four initial settings, and other entries such as user and upload keep
     * their current values. All four setInitial... calls must have been made first, or the
     * getName() call on a null baseline throws.
     */
    private void resetConfig() {
    	saveLatestConfig("");
    	//put initial config settings to settings list
    	m_configSettings.put(m_initConfigSettings.getName(), m_initConfigSettings);
    	m_configSettings.put(m_initRegistrationSettings.getName(), m_initRegistrationSettings);
    	m_configSettings.put(m_initAccountSettings.getName(), m_initAccountSettings);
    	m_configSettings.put(m_initForgotPassSettings.getName(), m_initForgotPassSettings);
    }
    
    private void handleCallback(Message msg) {
		AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Handling configuration response...", "TRACE");
		
		Bundle b = msg.getData();
		// Starts as ERROR, so an exception thrown before any branch sets a status still reports
		// ERROR to listeners.
		DownloadStatus dlStatus = DownloadStatus.ERROR;
		String listenerMsg = "";
		
		JSONObject result = null;
		try {
			// A Bundle without a "result" key comes from the uploader's failure path or from
			// startDownloadConfig's catch; both send an empty Bundle.
			if (b.get("result") == null) {
				AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Callback did not have a response!", "WARNING");
				listenerMsg = "Empty callback!";
				dlStatus = DownloadStatus.ERROR;
			} else {
				String res = (String)b.get("result");
				AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Response received: " + res, "INFO");
				
				boolean json_ok = true;
				try {	
					result = new JSONObject(res);
				} catch (Exception e) {
					// Response is not valid JSON - fall back to the last stored config
					AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Config file received, parsing failed... getting last version from DB", "ERROR");
					// json_ok false keeps the database copy from being saved again. It also turns
					// a successful merge below into ERROR with a null result and message, which
					// the fallback after the branches then refills from the database.
					json_ok = false;
					result = getLastConfigFromDB();
				}
				
				if (result != null && result.has("error")) {
					m_toastMessage = "";
					
					// Error Occurred
					JSONObject jError = result.getJSONObject("error");
					// If the id or message is missing, these getters throw; the outer catch logs
					// it, and listeners get ERROR with the error object as the result.
					int id = jError.getInt("id");
					String message = jError.getString("message");
					
					AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "response: " + message, "INFO");
					// Ids 300 to 310 clear the stored config and restore the initial settings;
					// listeners get the error object itself as the result, and the database
					// fallback below is skipped.
					if (id >= 300 && id <= 310) {
						m_toastMessage = "";
						// Not registered anymore
						listenerMsg = m_toastMessage;
						dlStatus = DownloadStatus.NOT_REGISTERED;
						resetConfig();
					} else if (id == 299) {
						m_toastMessage = "";
						// No internet
						result = getLastConfigFromDB();
						listenerMsg = m_toastMessage;
						if (result == null)
							dlStatus = DownloadStatus.NOT_REGISTERED;
						else
							dlStatus = DownloadStatus.TIMEOUT;
					} else {
						// Some unknown error
						listenerMsg = res;
						// Any other id reports ERROR with the raw response text; result keeps the
						// error object, so no fallback runs.
						dlStatus = DownloadStatus.ERROR;
					}
				} else if (result == null) {
					// No error, but no result either
					listenerMsg = res;
					// Reached only when the response was not JSON and the database was empty; the
					// fallback below then finds nothing and empties the settings map.
					dlStatus = DownloadStatus.ERROR;
				} else {
					AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Config file received, parsing...", "TRACE");

					try {
						// Merges first, then copies user and project data into registration
						// storage and the account manager, the same way init does.
						mergeNewConfig(result);
						UserConfigSettings usettings = (UserConfigSettings)m_configSettings.get(UserConfigParser.USERCONFIGPARSER);
						if (usettings.user_id != null || usettings.user_name != null) { AppManagerSingleton.getRegistrationStorage().setUserData(usettings.user_id, usettings.user_name, ""); }
						if (usettings.project_id != null || usettings.project_name != null) { AppManagerSingleton.getRegistrationStorage().setProjectData(usettings.project_id, usettings.project_name); }
						
						AppManagerSingleton.getAccountManager().setAccountData(usettings.user_firstname, usettings.user_lastname, "", usettings.user_name, usettings.user_phone);
						
						//save the config file
						if (json_ok)
							saveLatestConfig(res);
					} catch (Exception e) {
						AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "parsing or saving config file failed: " + e.getMessage(), "ERROR");
						// Any failure here, including missing user settings, downgrades the
						// outcome to ERROR below.
						json_ok = false;
					}
					
					// On SUCCESS, listeners get the parsed response and its raw text as the
					// message.
					dlStatus = DownloadStatus.SUCCESS;
					if (!json_ok){
						result = null;
						listenerMsg = null;
						dlStatus = DownloadStatus.ERROR;
						m_toastMessage = "";
					}
					else {
					listenerMsg = res;
						m_toastMessage = "";
					}
				}
			}
			
			// NOT_REGISTERED skips this step, so a config that was just reset stays cleared.
			// Otherwise a null result is replaced by the stored config and merged.
			if (!dlStatus.equals(DownloadStatus.NOT_REGISTERED)) {
				// Getting result from DB when its still null
				if (result == null) {
					try {
						result = getLastConfigFromDB();
						if (result != null) {
							mergeNewConfig(result);
						} else {
							// No config
							result = null;
							// Registered default settings are dropped too. The next
							// startDownloadConfig then finds no user settings, checks connectivity
							// with mobile data forced, and takes the URL from the initial
							// settings.
							m_configSettings = new HashMap<String, IConfigSetting>();
						}
					} catch (Exception e) {
						AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Could not get valid config from database: " + e.getMessage(), "ERROR");
					}
				}
			}
			
		} catch (Exception e) {
			// Even after a logged failure, the listeners below are still notified.
			AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Error handling callback from config download: " + e.getMessage(), "ERROR");
		}
		
		//notify listeners
		// A listener may unsubscribe while it is told (the download handler does on success).
		for (IConfigurationManagerListener listener : new ArrayList<IConfigurationManagerListener>(m_configListeners)) {
			try {
				// Each call is guarded, so one failing listener does not stop the rest.
				listener.onConfigurationDownloaded(dlStatus, result, listenerMsg);
			} catch (Exception e) {
				AppManagerSingleton.getLogManager().add("ConfigurationManager", "handleCallback", "Listener threw exception: " + e.getMessage(), "ERROR");
			}
		}

		if (m_toastMessage != null && m_toastMessage != ""){
			Toast.makeText(m_context, m_toastMessage, Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * Settings built from the JSON with the registered parsers overwrite existing entries by key;
     * keys absent from the result keep their old values. A null document does nothing, and parser
     * exceptions reach the caller.
     */
    private void mergeNewConfig(JSONObject json) throws Exception  {
    	if (json != null) {
    		Map<String, IConfigSetting> newSettings = JSonConfigParser.getSettings(json, m_configParsers);
    		for (Map.Entry<String, IConfigSetting> entry : newSettings.entrySet()) {
    			m_configSettings.put(entry.getKey(), entry.getValue());
    		}
    	}
    }
    
    /**
     * Null or empty stored text yields null, so after resetConfig this reports no config.
     * Unreadable text or a database failure, including an unset m_procConfig, is logged and also
     * yields null.
     */
    private JSONObject getLastConfigFromDB() {
		JSONObject res;
		try {
			String json = m_procConfig.getLastConfig();
			res = json != null && !json.equals("") ? new JSONObject(json) : null;
		} catch (Exception e) {
			AppManagerSingleton.getLogManager().add("ConfigurationManager", "getLastConfigFromDB", "Exception: " + e.getMessage(), "ERROR");
			res = null;
		}
		return res;
	}
	
	/**
	 * Failures are only logged, so callers carry on with the in-memory settings.
	 */
	private void saveLatestConfig(String json) {
		try {
			m_procConfig.insertConfig(json);
		} catch (Exception e) {
			AppManagerSingleton.getLogManager().add("ConfigurationManager", "saveLatestConfig", "Exception: " + e.getMessage(), "ERROR");
		}
	}
	
	/**
	 * contains uses equals, so subscribing the same listener again has no effect.
	 */
	public void subscribeListener(IConfigurationManagerListener listener) {
		if (!m_configListeners.contains(listener))
			m_configListeners.add(listener);
	}
	
	public void unsubscribeListener(IConfigurationManagerListener listener) {
		m_configListeners.remove(listener);
	}
	
	/**
	 * Either hands a request to the uploader, whose reply comes back later through
	 * m_configHandler, or reports the outcome at once through handleCallback.
	 */
	public void startDownloadConfig() {
		// Without loaded user settings, check connectivity regardless of the Wi-Fi setting
		boolean force_mobile_data = false;
		if (getUserSettings() == null)
			force_mobile_data = true;
		
		if (!ConnectionManager.hasConnectivity(m_context, force_mobile_data)) {
			// If no internet, simulate timeout to get from db via handleCallBack
			Message msg = new Message();
			Bundle b = new Bundle();
			msg.setData(b);
			b.putString("result", "{\"error\": {\"id\":299, \"message\": \"No connectivity\"}}");
			handleCallback(msg);
		} else {
			AppManagerSingleton.getLogManager().add("ConfigurationManager", "startDownloadConfig", "start downloading config", "INFO");
		
			// Try to download new config file
			try {
				// The uploader is created once, and its upload ignores calls while an earlier
				// request is pending; such a call then produces no callback at all.
				if (m_config_uploader == null)
					m_config_uploader = new ConfigurationUploader();
				
				m_config_uploader.setContext(m_context);
				m_config_uploader.setHandler(m_configHandler);
				m_config_uploader.setMaxWait(m_maxWait);
				m_config_uploader.setAppData(m_appName, m_appVersion);
				// configURL is taken from the current configuration settings; with none, from the initial ones
				ConfigurationSettings currentSettings = getConfigurationSettings();
				// If neither current nor initial settings exist, the null dereference throws, and
				// the catch reports an empty callback.
				m_config_uploader.setConfigURL((currentSettings != null ? currentSettings : m_initConfigSettings).m_config_url);
				m_config_uploader.upload();
			} catch (Exception e) {
				AppManagerSingleton.getLogManager().add("ConfigurationManager", "startDownloadConfig", "Problem downloading config file: " + e.getMessage(), "ERROR");
				// Report an empty callback
				Message msg = new Message();
				Bundle b = new Bundle();
				msg.setData(b);
				handleCallback(msg);
			}
		}
	}
	
	/**
	 * Each tick follows the same path as a direct startDownloadConfig call.
	 */
	@Override
	public void onTimerTick() {
		// Timer Tick -> download config
		startDownloadConfig();
	}

}
