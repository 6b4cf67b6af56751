/*
 * Ties configuration download and device registration to one IConfigurationDownloadListener. The
 * caller first sets the context and both managers through the setters, then calls
 * registerConfigParsers and init, which subscribes this object to both managers, before
 * startDownloadConfig. Download results arrive in onConfigurationDownloaded. Success is passed on,
 * NOT_REGISTERED hands the listener an intent for the login screen, and other failures fall back
 * on a stored configuration. Scanned QR text or a username and password fill the
 * RegistrationManager and start registration. Its outcome comes back as listener calls, with
 * failures mapped to localized messages.
 */
package com.welrovo.MoForMobileGeneric.Configuration;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrovo.MoForMobile.Configuration.AccountConfigSettings;
import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Configuration.ConfigurationParser;
import com.welrovo.MoForMobile.Configuration.ConfigurationSettings;
import com.welrovo.MoForMobile.Configuration.ForgotPassConfigParser;
import com.welrovo.MoForMobile.Configuration.ForgotPassConfigSettings;
import com.welrovo.MoForMobile.Configuration.IConfigurationManagerListener;
import com.welrovo.MoForMobile.Configuration.LogConfigParser;
import com.welrovo.MoForMobile.Configuration.LogConfigSettings;
import com.welrovo.MoForMobile.Configuration.RegistrationConfigParser;
import com.welrovo.MoForMobile.Configuration.RegistrationConfigSettings;
import com.welrovo.MoForMobile.Configuration.UploadConfigParser;
import com.welrovo.MoForMobile.Configuration.UploadConfigSettings;
import com.welrovo.MoForMobile.Configuration.UserConfigParser;
import com.welrovo.MoForMobile.Configuration.UserConfigSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Registration.IQRReaderListener;
import com.welrovo.MoForMobile.Registration.IRegistrationManagerListener;
import com.welrovo.MoForMobile.Registration.QRCodeParser;
import com.welrovo.MoForMobile.Registration.QRManagerSingleton;
import com.welrovo.MoForMobile.Registration.RegistrationManager;
import com.welrovo.MoForMobile.Services.Location.TrackConfigParser;
import com.welrovo.MoForMobile.Services.Location.TrackConfigSettings;
import com.welrovo.MoForMobile.Services.PictureConfigParser;
import com.welrovo.MoForMobile.Services.PictureConfigSettings;
import com.welrovo.MobiMelder.Activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationDownloadManager
	implements IConfigurationManagerListener, IRegistrationManagerListener, IQRReaderListener {

	/**
	 * Holds "ConfigurationDownloadHandler", not this class's name, and it tags every log line and
	 * exception message written here.
	 */
	private static String						CLASSNAME = "ConfigurationDownloadHandler";
	
	/**
	 * Reset at the start of each scan and by username and password registration. It is set true
	 * only after the scanned data reached the RegistrationManager. The NOT_REGISTERED branch reads
	 * it to warn that a scan succeeded but the device is still not registered.
	 */
	private boolean								m_readQrSuccessfull = false;
	/**
	 * Most callbacks call this listener without a null check. Only startDownloadConfig checks it,
	 * so it must be set before a download starts.
	 */
	public IConfigurationDownloadListener 		m_downloadListener = null;

	private Context								m_context = null;
	private ConfigurationManager				m_configManager = null;
	private RegistrationManager					m_registrationManager = null;
	
	/**
	 * Needs setContext, setConfigurationManager and setRegistrationManager to have been called.
	 * Otherwise it throws a plain Exception naming the missing field before subscribing to
	 * anything.
	 */
	public void init() throws Exception {
		
		if(m_context == null) {
			throw new Exception("Exception: " + CLASSNAME + ".init: m_context not set!");
		}
		if(m_configManager == null) {
			throw new Exception("Exception: " + CLASSNAME + ".init: m_configManager not set!");
		}
		if(m_registrationManager == null) {
			throw new Exception("Exception: " + CLASSNAME + ".init: m_registrationManager not set!");
		}

		m_configManager.subscribeListener(this);
		m_registrationManager.subscribeListener(this);
	}
	
	/**
	 * Registers the parser and settings pairs, including the map section defined in this package.
	 * It then seeds the configuration manager with initial settings holding the backend endpoints
	 * for configuration, registration, account and password requests. It throws before registering
	 * anything when the context or the configuration manager is missing.
	 */
	public void registerConfigParsers() throws Exception {
		
		if(m_context == null) {
			throw new Exception("Exception: " + CLASSNAME + ".registerConfigParsers: m_context not set!");
		}
		if(m_configManager == null) {
			throw new Exception("Exception: " + CLASSNAME + ".registerConfigParsers: m_configManager not set!");
		}
		
		m_configManager.registerConfigParser(new ConfigurationParser(), new ConfigurationSettings());
		m_configManager.registerConfigParser(new TrackConfigParser(), new TrackConfigSettings());
		m_configManager.registerConfigParser(new UserConfigParser(), new UserConfigSettings());
		m_configManager.registerConfigParser(new UploadConfigParser(), new UploadConfigSettings());
		m_configManager.registerConfigParser(new PictureConfigParser(), new PictureConfigSettings());
		m_configManager.registerConfigParser(new LogConfigParser(), new LogConfigSettings());
		m_configManager.registerConfigParser(new RegistrationConfigParser(), new RegistrationConfigSettings());
		m_configManager.registerConfigParser(new ForgotPassConfigParser(), new ForgotPassConfigSettings());
		
		// Subclasses of MoFormobileGeneric
		m_configManager.registerConfigParser(new MapConfigParser(), new MapConfigSettings());
		
        // *** Initial config stuff
        ConfigurationSettings config = new ConfigurationSettings();
        config.m_config_url = "http://www.backend.example/applicatie/prd/phpMobiMelder/get_configuration.php";
        
        RegistrationConfigSettings regconfig = new RegistrationConfigSettings();
        regconfig.registration_url = "http://www.backend.example/applicatie/prd/phpMobiMelder/request_registration.php";
        regconfig.unregistration_url = "http://www.backend.example/applicatie/prd/phpMobiMelder/unassign_device.php?code=YOUR_ACCESS_CODE&installation_uuid=";

        AccountConfigSettings accountconfig = new AccountConfigSettings();
        accountconfig.create_account_url = "http://www.backend.example/applicatie/prd/phpMobiMelder/create_account.php";
        accountconfig.edit_account_url = "http://www.backend.example/applicatie/prd/phpMobiMelder/edit_account.php";
        accountconfig.change_pass_url = "http://www.backend.example/applicatie/prd/phpMobiMelder/edit_account.php";
		
        ForgotPassConfigSettings fpsettings = new ForgotPassConfigSettings();
        fpsettings.url = "http://www.backend.example/applicatie/prd/phpMobiMelder/change_pass.php";

		m_configManager.setInitialConfigSettings(config);
		m_configManager.setInitialRegistrationSettings(regconfig);
		m_configManager.setInitialAccountSettings(accountconfig);
		m_configManager.setInitialForgotPassSettings(fpsettings);
	}
	
	/**
	 * Each unsubscribe has its own try, so a failure or a null manager in the first does not skip
	 * the second. Clearing the listener afterwards means later callbacks must not be routed here.
	 */
	public void deInit() {

		try {
			m_configManager.unsubscribeListener(this);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			m_registrationManager.unsubscribeListener(this);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		m_downloadListener = null;
	}
	
	public void setContext(Context context) {
        m_context = context;
    }
	
	public void setConfigurationManager(ConfigurationManager manager) {
        m_configManager = manager;
    }
	
	public void setRegistrationManager(RegistrationManager manager) {
		m_registrationManager = manager;
	}
	
	public void setConfigurationDownloadListener(IConfigurationDownloadListener listener) {
		m_downloadListener = listener;
	}

	/**
	 * Errors from starting the download do not reach the caller when a configuration is already
	 * stored; the listener is told success at once instead. In the normal case the result arrives
	 * later through onConfigurationDownloaded.
	 */
	public void startDownloadConfig() throws Exception {
		
		if(m_downloadListener == null) {
			throw new Exception("Exception: " + CLASSNAME + ".startDownloadConfig: m_downloadListener not set!");
		}
		
        // Start config check
		try {
			m_configManager.startDownloadConfig();
		}
		catch(Exception ex) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "startDownloadConfig", "Error: " + ex.getMessage(), "INFO");
			
			// Without a previously stored configuration there is nothing to fall back on
			if( m_configManager.getConfigSetting( ConfigurationParser.CONFIGURATIONPARSER ) == null ) {
				throw new Exception("No configuration available!");
			}
			m_downloadListener.onConfigurationSuccess();
		}
	}
	
	/**
	 * Called by the configuration manager with the download status. It drives the listener down
	 * one of three paths: success, the not-registered login flow, or a fallback on the stored
	 * configuration.
	 */
	@Override
	public void onConfigurationDownloaded(
		ConfigurationManager.DownloadStatus status, JSONObject configurationData, String message) 
	{
        AppManagerSingleton.getLogManager().add(CLASSNAME, "onConfigurationDownloaded", "Status: " + status.toString(), "INFO");

        if (status == ConfigurationManager.DownloadStatus.SUCCESS) {
        	m_downloadListener.onConfigurationSuccess();        	
        }
        else if (status == ConfigurationManager.DownloadStatus.NOT_REGISTERED) {
        	// The scan was applied, yet the server still reports the device as unregistered, so
        	// the user sees a looping warning.
        	if(m_readQrSuccessfull) {
        	    Toast.makeText( m_context, m_context.getString(R.string.qr_failed_looping), Toast.LENGTH_SHORT).show();
        	}
        	AppManagerSingleton.getLogManager().add(CLASSNAME, "onConfigurationDownloaded", "Starting activity QRReader", "WARNING");
        	
    		JSONArray jsonArray = null;
    		
    		// Missing or malformed available_projects leaves jsonArray null, and the intent then
    		// carries no project list. A null configurationData also ends in this empty catch.
    		try {
        		if(configurationData.has("available_projects")) {
        			jsonArray = configurationData.getJSONArray("available_projects");
        		}
    		} catch (Exception ex) {}
    		
        	try {
        		// This object subscribes to the QR manager created here, so scan results come back
        		// through onTextScanned, onCancelled and onError.
        		new QRManagerSingleton(m_context);
        		QRManagerSingleton.m_qrManager.subscribeListener(this);
        	
            	AppManagerSingleton.getLogManager().add(CLASSNAME, "onConfigurationDownloaded", "Starting activity QRReader", "INFO");
            		
            	Intent intent = new Intent();
            	
            	if(jsonArray != null) {
            		intent.putExtra("available_projects", jsonArray.toString());
            	}
            	
            	// The intent names the login start screen by package and class. It is handed to
            	// the listener to start rather than started here.
            	intent.setClassName("com.welrovo.MobiMelder.Activity","com.welrovo.MoForMobile.Activity.LoginStartScreen");
        		
            	m_downloadListener.onNotRegistered(intent);
            	
        	} catch(Exception ex) {
        		AppManagerSingleton.getLogManager().add(CLASSNAME, "onConfigurationDownloaded", "Failed to start activity QRReader", "ERROR");
        		// Any failure while preparing the QR flow ends in onGeneralFailure, not
        		// onNotRegistered.
        		m_downloadListener.onGeneralFailure();
        	}
        }
        else {
        	// For any other status a configuration stored earlier still counts as success; only
        	// when none exists does the listener get onConfigurationFailure.
        	if( m_configManager.getConfigSetting( ConfigurationParser.CONFIGURATIONPARSER) != null) {
        		m_downloadListener.onConfigurationSuccess();
        	}
        	else {
        		AppManagerSingleton.getLogManager().add(CLASSNAME, "onConfigurationDownloaded", "No config file available!", "FATAL");
        		m_downloadListener.onConfigurationFailure();
        	}
        }
	}

	@Override
    public void onTextScanned(String text) {
        try {

        	AppManagerSingleton.getLogManager().add(CLASSNAME, "onTextScanned", "Parsing scanned text", "INFO");
        	
            m_readQrSuccessfull = false;

            QRCodeParser parser = new QRCodeParser();
            parser.Parse(text);
            
            Integer project_id = parser.getProjectID();
            String project_name = parser.getProjectName();
            Integer account_id = parser.getUserID();
            String account_name = parser.getUserName();
            String md5_code = parser.getMD5Code();
        	
            m_registrationManager.setProjectData(project_id, project_name);
            // The QR path gives an account id and MD5 code but no password. The username path
            // below does the reverse.
            m_registrationManager.setUserData(account_id, account_name, null);
            m_registrationManager.setMD5Code(md5_code);
            
            m_readQrSuccessfull = true;
            m_registrationManager.startRegistration();
        }
        catch(Exception ex) {
        	AppManagerSingleton.getLogManager().add(CLASSNAME, "onTextScanned", "Exception: " + ex.getMessage(), "WARNING");
        	m_downloadListener.onScanFailed();
        }
    }


    @Override
    public void onCancelled() {
    	AppManagerSingleton.getLogManager().add(CLASSNAME, "onCancelled", "QR scanner: user cancelled", "WARNING");
    }
    
    @Override
    public void onError() {
    	AppManagerSingleton.getLogManager().add(CLASSNAME, "onError", "QR scanner: error reading QR code!", "ERROR");
    }
    
    @Override
	public void onRegistrationSuccess() {
		AppManagerSingleton.getLogManager().add(CLASSNAME, "onRegistrationSuccess", "restarting splashscreen...", "TRACE");
		// The toast text is fixed here, not taken from string resources as the failure messages
		// are.
		Toast.makeText( m_context, "Registratie OK!", Toast.LENGTH_LONG).show();
		
    	m_downloadListener.onRegistrationSuccess();
	}
    
    @Override
	public void onRegistrationFailed(JSONObject message) {
    	try {

    		if (message == null || !message.has("error")) {
    			m_downloadListener.onRegistrationFailed(m_context.getString(R.string.registration_general_failure));
    			return;
    		}

    		try {
    			JSONObject error = message.getJSONObject("error");
    			// Traced by id: 300–304 and 311 or higher give general failure, 305 gives not
    			// registered, and 306 gives wrong login or password. Ids below 300 and 307–310
    			// fall to the connectivity check.
    			int errid = error.getInt("id");

    			// Algemene fouten
    			if(errid >= 300 && errid <= 304  ||  errid >= 311) {
    				m_downloadListener.onRegistrationFailed(m_context.getString(R.string.registration_general_failure));
    				return;
    			} else if(errid == 305) {
    				// ACCOUNT_NOT_REGISTERED_AND_CONDITIONS_NOT_APPROVED
    				m_downloadListener.onRegistrationFailed(m_context.getString(R.string.registration_account_not_registered));
    			}
    			else if(errid == 306) {
    				// ACCOUNT_USER_OR_PASS_WRONG
    				m_downloadListener.onRegistrationFailed(m_context.getString(R.string.registration_login_pass_wrong));
    			}
    			else {

    				// Is connectie beschikbaar?
    				if(AppManagerSingleton.getConnectionStatusManager().isOnline(m_context) == false) {
    					// In this fallback, being offline gives the no-connectivity text, and
    					// being online gives general failure. Both log the raw message.
    					AppManagerSingleton.getLogManager().add(CLASSNAME, "onRegistrationFailed", "No connection available!  Message: " + message, "TRACE");
    					m_downloadListener.onRegistrationFailed(m_context.getString(R.string.qr_failed_no_connectivity));
    				} else {
    					AppManagerSingleton.getLogManager().add(CLASSNAME, "onRegistrationFailed", "Message: " + message, "TRACE");
    					m_downloadListener.onRegistrationFailed(m_context.getString(R.string.registration_general_failure));
    				}

    			}

    		} catch(JSONException ex) {
    			m_downloadListener.onRegistrationFailed(m_context.getString(R.string.registration_general_failure));
    		}
    	}
    	catch(Exception ex) {

    	}
	}
    
    /**
     * Unregistration events from the RegistrationManager are ignored here.
     */
    @Override
	public void onUnRegisterStart() {
	}
    
    @Override
	public void onUnRegistrationSuccess() {
	}
    
    @Override
	public void onUnRegistrationFailed(String message) {
	}

    /**
     * The project hash is passed on only when it is non-null and non-empty; otherwise
     * setProjectHash is not called. Account id and MD5 code are cleared, so the registration uses
     * the name and password only.
     */
    public void registerWithUsernameAndPass(String userName, String password, String projectHash) {
        try
        {
        	AppManagerSingleton.getLogManager().add(CLASSNAME, "registerWithUsernameAndPass", "Request with user & pass", "INFO");
        	
        	if(projectHash != null && projectHash.equals("") == false) {
        		m_registrationManager.setProjectHash(projectHash);
        	}
        	       
            m_registrationManager.setUserData(null, userName, password);
            m_registrationManager.setMD5Code(null);
            
            m_readQrSuccessfull = false;
            m_registrationManager.startRegistration();
        }
        catch(Exception ex)
        {
        	// Failures are logged under the method name onTextScanned and reported as
        	// onScanFailed, the same as a failed QR scan.
        	AppManagerSingleton.getLogManager().add(CLASSNAME, "onTextScanned", "Exception: " + ex.getMessage(), "WARNING");
        	m_downloadListener.onScanFailed();
        }
    }
}
