/*
 * Drives device registration and unregistration against the server. Callers fill in project, user,
 * MD5, installation, app and configuration data through the setters, subscribe listeners, then
 * call startRegistration or startUnRegistration. Those methods configure a reused uploader and
 * give it a Handler. When the uploader posts a Message whose Bundle holds "result", the Handler
 * sends it to handleCallback or handleUnRegCallback. These classify the reply, clear
 * RegistrationStorage on failure and notify the listeners.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegistrationManager {
	
    private static String CLASSNAME = "RegistrationManager";

	private Context m_context;
	private RegistrationUploader m_regUploader;
	private UnregisterUploader m_unregUploader;
	private Handler m_regHandler;
	private Handler m_unregHandler;
	
	private Integer m_userID;		
	private String m_userName;
	private String m_userPass;
	private Integer m_projectID = null;
	private String m_projectName;
	/**
	 * When set and non-empty, startRegistration uses the hash instead of m_projectID.
	 */
	private String m_projectHash;
	private ConfigurationManager m_configManager;
	/**
	 * When set, registration is sent by this code alone, and user and project data are not passed
	 * to the uploader.
	 */
	private String m_md5_code;
	/**
	 * Sent only with unregistration; it is set through setIstallationData.
	 */
	private String m_installationID;
	private String m_appName;
	private String m_appVersion;

    /**
     * Given to the registration uploader through setMaxWait; the unregister uploader does not
     * receive it.
     */
    private int m_maxWait = 10000; // maximum wait for the server response

    
	private List<IRegistrationManagerListener> m_regListeners;
	private List<IRegistrationManagerListener> m_unregListeners;
	
	public RegistrationManager(Context context)
	{
		m_regListeners = new ArrayList<IRegistrationManagerListener>();
		m_unregListeners = new ArrayList<IRegistrationManagerListener>();
		
		m_context = context;
		// The no-argument Handler constructor binds to the looper of the thread that builds the
		// manager. That thread must therefore have a Looper, and both callbacks run on it.
		m_regHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				RegistrationManager.this.handleCallback(msg);
			}
		};
		m_unregHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				RegistrationManager.this.handleUnRegCallback(msg);
			}
		};
	}

	/**
	 * Only stores the values. Nothing is sent or persisted until startRegistration runs.
	 */
	public void setProjectData(Integer p_id, String p_name)
	{
		m_projectID = p_id;
		m_projectName = p_name;
	}
	
	public void setProjectHash(String p_hash)
	{
		m_projectHash = p_hash;
	}
	
	public void setUserData(Integer p_userId, String p_userName, String p_userPass)
	{
		m_userID = p_userId;
		m_userName = p_userName;
		m_userPass = p_userPass;
	}

	public void setMD5Code(String p_md5)
	{
		m_md5_code = p_md5;
	}
	
	public void setIstallationData(String p_installationID)
	{
		m_installationID = p_installationID;
	}

	public void setConfigurationManager(ConfigurationManager configManager)
	{
		m_configManager = configManager;
	}
	
	public void setAppData(String appName, String appVersion)
	{
		m_appName = appName;
		m_appVersion = appVersion;
	}
	
	public void subscribeListener(IRegistrationManagerListener listener)
	{
		// Unlike QRManager, duplicates are not filtered: a listener added twice is notified twice,
		// and one unsubscribe removes only one entry.
		m_regListeners.add(listener);
	}
	
	public void unsubscribeListener(IRegistrationManagerListener listener)
	{
		m_regListeners.remove(listener);
	}
	
	/// <summary>
    /// Handle registration callback.
    /// </summary>
    /// <param name="p_msg">The message.</param>
    public void handleCallback(Message p_msg)
    {
    	try
    	{
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback", "Checking response from server...","INFO");
    		
    		Bundle data = p_msg.getData();
    		
    		// A missing result counts as a failure: stored registration data is cleared, and
    		// listeners get an empty JSON object rather than null.
    		if (data.get("result") == null)
    		{
    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback", "Callback did not have a response!", "WARNING");
    			AppManagerSingleton.getRegistrationStorage().forget();
    			for(IRegistrationManagerListener listener : m_regListeners)
    			{
	    			// Each listener call has its own try, so one listener that throws does not
	    			// stop the others from being notified.
	    			try {
	    				listener.onRegistrationFailed(new JSONObject("{}"));
					} catch (Exception e) {
		    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback: listener.onRegistrationFailed (no result)", "Message: " + e.getMessage(), "ERROR");
					}
    			}
    			
    			return;
    		}
    		
    		String response = (String)data.get("result");
    		// Success is matched without regard to case after trimming, so " HTTP200OKhttp200\n"
    		// counts as success. Any other reply is a failure.
    		if (response.trim().toLowerCase().equals("http200okhttp200"))
    		{
    			
    			for(IRegistrationManagerListener listener : m_regListeners)
    			{
    				try {
    					listener.onRegistrationSuccess();
    				}
    				catch(Exception ex)
    				{
		    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback: listener.onRegistrationSuccess", "Message: " + ex.getMessage(), "ERROR");
    				}
    			}
    			
    		}
    		else
    		{
    			
    			JSONObject jsonResponse = null;
    			try
    			{
    				// If the body is not valid JSON, jsonResponse stays null and listeners receive
    				// null in onRegistrationFailed, so listeners must accept a null argument.
    				jsonResponse = new JSONObject(response);
    			}
	    		catch (Exception ex)
	    		{
	    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback", "Registration file received, parsing failed... getting last version from DB", "ERROR");
	    		}
 
    			// Removes the data that startRegistration persisted before the upload, so a
    			// rejected attempt leaves nothing stored.
    			AppManagerSingleton.getRegistrationStorage().forget();
    			
        		for(IRegistrationManagerListener listener : m_regListeners)
        		{
        			try {
        				listener.onRegistrationFailed(jsonResponse);
					}
    				catch(Exception ex)
    				{
		    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback: listener.onRegistrationFailed", "Message: " + ex.getMessage(), "ERROR");
    				}
        		}
    		}
    	}
    	catch (Exception ex)
    	{
		    // Reached, for example, when "result" is not a String and the cast throws. Storage is
		    // cleared, but no listener is told.
		    AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback", "Message: " + ex.getMessage(), "ERROR");
		    AppManagerSingleton.getRegistrationStorage().forget();
     		ex.printStackTrace();
    	}
    }
    
    /// <summary>
    /// Handle unregistration callback.
    /// </summary>
    /// <param name="p_msg">The message.</param>
    public void handleUnRegCallback(Message p_msg)
    {
    	try
    	{
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "handleUnRegCallback", "Checking response from server...","INFO");
    		
    		Bundle data = p_msg.getData();
    		
    		if (data.get("result") == null)
    		{

    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleUnRegCallback", "Callback did not have a response!", "WARNING");
    			AppManagerSingleton.getRegistrationStorage().forget();
        		// Unregistration outcomes go to the same list that subscribeListener fills.
        		for(IRegistrationManagerListener listener : m_regListeners)
        		{
        			try {
        				listener.onUnRegistrationFailed("No result message received!");
					} catch (Exception e) {
		    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleUnRegCallback: listener.onUnRegistrationFailed (no result)", "Message: " + e.getMessage(), "ERROR");
					}
        		}
    			return;
    		}
    		
    		String response = (String)data.get("result");
    		// The error marker is tested before the success marker, so a reply that contains both
    		// is a failure. Unlike registration, success here is a case-sensitive substring match.
    		if (response.contains("]]~Error"))
    		{

    			AppManagerSingleton.getRegistrationStorage().forget();
    			for(IRegistrationManagerListener listener : m_regListeners)
    			{
    				try{
    					listener.onUnRegistrationFailed(response);
    				} catch(Exception ex){
		    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleUnRegCallback: listener.onUnRegistrationFailed", "Message: " + ex.getMessage(), "ERROR");
    				}
    			}
    		}
    		else if (response.contains("http200OKhttp200"))
    		{
    			for(IRegistrationManagerListener listener : m_regListeners)
    			{
    				try{
    					listener.onUnRegistrationSuccess();
    				}
    				catch(Exception ex)
    				{
		    			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleUnRegCallback: listener.onUnRegistrationSuccess", "Message: " + ex.getMessage(), "ERROR");
    				}
    			}
    	
    		}
    		else 
    		{
    			// Any other reply is a failure, and its raw text is passed to the listeners.
    			AppManagerSingleton.getRegistrationStorage().forget();
    			for(IRegistrationManagerListener listener : m_regListeners)
    			{
    				try {
    					listener.onUnRegistrationFailed(response);
					} catch (Exception e) {
    					
    					AppManagerSingleton.getLogManager().add(CLASSNAME, "handleUnRegCallback: listener.onUnRegistrationFailed (unknown error)", "Message: " + e.getMessage(), "ERROR");
					}
    			}
    		}

    	}
    	catch (Exception ex)
    	{
		    // Unlike handleCallback, this catch leaves storage as it is.
		    AppManagerSingleton.getLogManager().add(CLASSNAME, "handleUnRegCallback", "Message: " + ex.getMessage(), "ERROR");
     		ex.printStackTrace();
    	}
    }

	public void startRegistration() throws Exception
	{
		AppManagerSingleton.getLogManager().add(CLASSNAME, "startRegistration", "start","INFO");
		//try to register the device to the MoforMobile server
		try
		{
			
			
			// The uploader is created once and reused, so every setter below runs again on each
			// attempt and overwrites values from the previous one.
			if(this.m_regUploader == null)
			{
				m_regUploader = new RegistrationUploader();
			}
			m_regUploader.setContext(this.m_context);
			m_regUploader.setHandler(this.m_regHandler);
			m_regUploader.setMaxWait(this.m_maxWait);
			
			if(this.m_md5_code != null)
				m_regUploader.setMD5Code(this.m_md5_code);
			
			else
			{
				
				// Resets any MD5 code that the reused uploader may still hold from an earlier run,
				// before user and project data are set.
				m_regUploader.setMD5Code(null);
				m_regUploader.setUserData(m_userID, m_userName, m_userPass);
				// A non-empty hash wins over the project ID. With neither set, only user data is
				// given to the uploader.
				if(this.m_projectHash != null && !this.m_projectHash.equals(""))
					m_regUploader.setProjectHash(this.m_projectHash);
				else if(this.m_projectID != null)
					m_regUploader.setProjectData(m_projectID, m_projectName);
		    	
			}
			
			m_regUploader.setApp(this.m_appName, this.m_appVersion);
			
			// Throws NullPointerException if setConfigurationManager was never called; the catch
			// below then clears storage and rethrows.
			m_regUploader.setConfiguration(this.m_configManager.getRegistrationSettings());
			
			//save registration data
			AppManagerSingleton.getRegistrationStorage().setProjectData(m_projectID, m_projectName);
			// Project and user data are persisted before the upload, even on the MD5 path where
			// they were not sent. The failure handlers clear them again.
			AppManagerSingleton.getRegistrationStorage().setUserData(m_userID, m_userName, m_userPass);
			
			m_regUploader.upload();
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "startRegistration", "Error: " + e.getMessage(), "ERROR");
			// Clears storage so the data persisted above does not outlast a start that failed.
			AppManagerSingleton.getRegistrationStorage().forget();
			throw e;
		}

	}
	
	public void startUnRegistration() throws Exception
	{
		AppManagerSingleton.getLogManager().add(CLASSNAME, "startUnRegistration", "start","INFO");
		//try to unregister the device from the MoforMobile server
		try
		{
			if(this.m_unregUploader == null)
			{
				m_unregUploader = new UnregisterUploader();
			}
			m_unregUploader.setContext(m_context);
			m_unregUploader.setHandler(m_unregHandler);
			m_unregUploader.setInstallationID(this.m_installationID);
			m_unregUploader.setUserID(m_userID);
			m_unregUploader.setProjectID(m_projectID);
			m_unregUploader.setHardwareID(ValueSharer.android_id);
			
			m_unregUploader.setUnregSettings(this.m_configManager.getRegistrationSettings());
			
			// Local registration data is cleared before the request is sent, so it is gone
			// whatever the server answers.
			AppManagerSingleton.getRegistrationStorage().forget();
			m_unregUploader.upload();
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "startUnRegistration", "Error: " + e.getMessage(), "ERROR");
			throw e;
		}

	}

}
