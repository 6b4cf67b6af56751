/*
 * Keeps the registered user and project data in memory and mirrors it in a private
 * SharedPreferences file, so it survives restarts. It also holds the installation UUID. init must
 * run before the setters or forget, because they use the context that init stores.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

public class RegistrationStorage {

	private static final String PROJECT_ID = "project_id";
	private static final String PROJECT_NAME = "project_name";
	private static final String USER_NAME = "user_name";
	private static final String USER_ID = "user_id";
	private static final String USER_PASS = "user_pass";
	
	private static final String PREFS_NAME = "RegistrationPrefFile";
	
	private static String CLASSNAME = "RegistrationStorage";
	private Context m_context;
	
	/**
	 * Set once in init and left alone by forget, so the UUID survives unregistration.
	 */
	private String m_UUID;
	private Integer m_userID;		
	private String m_userName;	
	private String m_userPass;	
	private Integer m_projectID;	
	private String m_projectName;
	
	public void init(Context p_context)
	{
		m_context = p_context;
		m_UUID = Installation.getId(m_context);
		
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, 0);
		
    	// A field is loaded only when its key is present, so an absent key leaves the field null
    	// and the -1 and null defaults are never returned.
    	if(pref.contains(PROJECT_ID))
    		m_projectID =  pref.getInt(PROJECT_ID, -1);

    	if(pref.contains(PROJECT_NAME))
    		m_projectName =  pref.getString(PROJECT_NAME, null);
    	    	
    	if(pref.contains(USER_NAME))
    		m_userName =  pref.getString(USER_NAME, null);

    	if(pref.contains(USER_ID))
    		m_userID =  pref.getInt(USER_ID, -1);

    	if(pref.contains(USER_PASS))
    		m_userPass =  pref.getString(USER_PASS, null);
    	
    	
	}

	public void forget()
	{
		SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, 0);
    	SharedPreferences.Editor editor = pref.edit();
    	
    	editor.clear();
    	// commit writes synchronously and returns false on failure, which is only logged. The
    	// in-memory fields are cleared either way.
    	if(!editor.commit())
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "forget", "Could not clear the persistent sharedpreferences!", "WARNING");
    	
    	m_projectID = null;
    	m_projectName = null;
    	m_userID = null;
    	m_userName = null;
    	m_userPass = null;
	}
	public void setUserData(Integer userID, String userName, String userPass)
	{
		m_userID = userID;
		m_userName = userName;
		m_userPass = userPass;

		
		SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, 0);
    	SharedPreferences.Editor editor = pref.edit();
    	
    	// SharedPreferences treats putString with a null value as a remove, so a null name or
    	// password deletes the stored entry.
    	editor.putString(USER_NAME, userName);
    	editor.putString(USER_PASS, userPass);
		
		// A null ID writes nothing. An ID stored earlier therefore stays in the file and is loaded
		// again by the next init, even though the field is now null.
		if(userID != null)
			editor.putInt(USER_ID, userID);

    	if(!editor.commit())
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "setUserData", "Could not write the persistent sharedpreferences!", "WARNING");
	}
	
	public void setProjectData(Integer projectID, String projectName)
	{
		m_projectID = projectID;
		m_projectName = projectName;
		
		SharedPreferences pref = m_context.getSharedPreferences(PREFS_NAME, 0);
    	SharedPreferences.Editor editor = pref.edit();
    	
    	editor.putString(PROJECT_NAME, projectName);
    		
    	// Same rule as setUserData: a null projectID leaves any ID stored earlier in place.
    	if(projectID != null)
    		editor.putInt(PROJECT_ID, projectID);

    	if(!editor.commit())
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "setProjectData", "Could not write the persistent sharedpreferences!", "WARNING");
	}
	
	public String getUserName()
	{
		return m_userName;
	}
	public Integer getUserID()
	{
		return m_userID;
	}
	public String getUserPass()
	{
		return m_userPass;
	}
	public Integer getProjectID()
	{
		return m_projectID;
	}
	public String getProjectName()
	{
		return m_projectName;
	}
	
	public String getUUID()
	{
		return m_UUID;
	}

}
