package com.welrovo.MobiMelder.Activity;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Configuration.ConfigurationParser;
import com.welrovo.MoForMobile.Database.DatabaseSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ConnectionStatusManager;
import com.welrovo.MoForMobile.General.DatabaseManagerSingleton;
import com.welrovo.MoForMobile.General.SettingsStorage;
import com.welrovo.MoForMobile.General.StorageLocation;
import com.welrovo.MoForMobile.General.ValueSharer;
import com.welrovo.MoForMobile.Registration.AccountManager;
import com.welrovo.MoForMobile.Registration.ForgotPassManager;
import com.welrovo.MoForMobile.Registration.RegistrationManager;
import com.welrovo.MoForMobile.Registration.RegistrationStorage;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MoForMobile.Services.ServiceStarter;
import com.welrovo.MoForMobileGeneric.Configuration.ConfigurationDownloadManager;
import com.welrovo.MoForMobileGeneric.Configuration.ConfigurationDownloadSplashscreenSingleton;

public class MobiMelder extends Application {
	private ConfigurationDownloadManager m_configDownloadManager;
	private ConfigurationDownloadSplashscreenSingleton m_configDownloadSplashscreen;
	public static Context m_context;
	public  MobiMelder(){
		super();
        m_context = this;
	}

	@Override
	public void onCreate() {
		m_context = this;
		//5 setup the appmanagersingleton
		AppManagerSingleton l_appManager = new AppManagerSingleton(this);
		l_appManager.init();
		//6 setup the database
		try{
			DatabaseSettings dbSettings = new DatabaseSettings();
			//true deletes the tables in the DB for testing
			dbSettings.resetDB = false;
			dbSettings.resetLogTables = false;
			//database setup errors are ignored here
			try {
				new DatabaseManagerSingleton(
						getApplicationContext(),
						dbSettings);
			} catch (Exception e) {
			}
			//set the log procedures of the LogManager to the default log procedures
			AppManagerSingleton.getLogManager().setLogProcedures(DatabaseManagerSingleton.m_logProcs);
			
			//7 Storage location stuff
			StorageLocation l_storageLocation = new StorageLocation();
			l_storageLocation.init();
			AppManagerSingleton.setStorageLocation(l_storageLocation);
			
			//8 registrationstorage
			RegistrationStorage l_regStorage = new RegistrationStorage();
			l_regStorage.init(getApplicationContext());
			AppManagerSingleton.setRegistrationStorage(l_regStorage);
			
			//9 settingsstorage
			SettingsStorage l_settingsStorage = new SettingsStorage();
			l_settingsStorage.init(getApplicationContext());
			AppManagerSingleton.setSettingsStorage(l_settingsStorage);
			
			//10 init configuration storage
			ConfigurationManager l_configManager = new ConfigurationManager(getApplicationContext());
			//set config procedures and init the config reader
			l_configManager.setConfigurationProcedures(DatabaseManagerSingleton.m_confProcs);
			l_configManager.setAppData(getString(R.string.config_app_name), getString(R.string.config_app_version));
			//create singleton for download + create download manager
			m_configDownloadSplashscreen = new ConfigurationDownloadSplashscreenSingleton(getApplicationContext());
			m_configDownloadManager = ConfigurationDownloadSplashscreenSingleton.m_configDownloadHandler;
			m_configDownloadManager.setConfigurationManager(l_configManager);
			m_configDownloadManager.setContext(m_context);
			//register configuration parser
			m_configDownloadManager.registerConfigParsers();
			
			//11 init registrationmanager + accountmanager + forgot password
			RegistrationManager l_regManager = new RegistrationManager(getApplicationContext());
			AppManagerSingleton.setRegistrationManager(l_regManager);
			l_regManager.setAppData(getString(R.string.config_app_name), getString(R.string.config_app_version));
			l_regManager.setConfigurationManager(l_configManager);
			m_configDownloadManager.setRegistrationManager(l_regManager);
			
			AccountManager l_accountManager = new AccountManager(getApplicationContext());
			l_accountManager.setAppData(getString(R.string.config_app_name), getString(R.string.config_app_version));
			l_accountManager.setConfigurationManager(l_configManager);
			AppManagerSingleton.setAccountManager(l_accountManager);
			
			//ForgotPassManager
			ForgotPassManager l_forgotPassManager = new ForgotPassManager(getApplicationContext());
			l_forgotPassManager.setAppData(getString(R.string.config_app_name), getString(R.string.config_app_version));
			l_forgotPassManager.setConfigurationManager(l_configManager);
			AppManagerSingleton.setForgotPassManager(l_forgotPassManager);
			
			//load the configuration to a local storage before view it / the service gets the data directly from the Singleton - so its faster
			l_configManager.init();
			
			//make it accesable
			AppManagerSingleton.setConfigurationManager(l_configManager);
			
			//set config for the logManager
			AppManagerSingleton.getLogManager().setConfigurationManager(l_configManager);
			
			//set configurationmanager for the appManagerSingleton
			AppManagerSingleton.setConfigurationManager(l_configManager);
			
			//8 connectivity
			ConnectionStatusManager l_connectionStatusManager = new ConnectionStatusManager();
			AppManagerSingleton.setConnectionStatusManager(l_connectionStatusManager);
			
			//9 locationmanager 
			//Start the location service
			try{
				if(LocationInfoSingleton.constructorInit == false){
					AppManagerSingleton.setLocationInfoSingleton(new LocationInfoSingleton(getApplicationContext()));
				}
			}catch (Exception t){
				AppManagerSingleton.getLogManager().add(
						"MoForApplication",
						"onCreate", 
						"Could not start LocationInfoSingleton:" + t.getMessage(),
						"FATAL");
			}
			ValueSharer.android_id = Settings.Secure.getString(getContentResolver(),
	                Settings.Secure.ANDROID_ID);
			
			//10 start services (needs a configuration - so not earlier)
			//check if the required configuration already exist
			if(l_configManager.getConfigSetting(ConfigurationParser.CONFIGURATIONPARSER) != null){
				if(ServiceStarter.m_started == true){
					ServiceStarter.updateServices();
				}else{
					ServiceStarter.startServices(this);
				}
			}
        	
		}catch (Exception t){
			AppManagerSingleton.getLogManager().add(
					"MoForApplication",
					"onCreate", 
					"Exception part 1: " + t.getMessage(),
					"FATAL");
		}
		super.onCreate();
	}
}
