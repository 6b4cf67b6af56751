/*
 * Holds the server addresses the app talks to. Configuration, registration, account and password
 * pages are public static constants, while location, schedule and log uploads are private instance
 * fields reachable only through an instance's synchronized getters. The getters for the static
 * constants also take the instance lock, so callers need an object even for those.
 */
package com.welrovo.MoForMobileGeneric.Configuration;

public class UploadManagerURL {
	
	//configuration file url
	public static final String m_configurationURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/get_configuration.php";
	
	//subscription url
	public static final String m_registrationURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/request_registration.php";
	
	//unsubscribe device
	public static final String m_unregisterURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/unassign_device.php?code=YOUR_UNASSIGN_CODE&installation_uuid=";
	
	//edit account
	public static final String m_editaccountURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/edit_account.php";
	
	//change password 
	public static final String m_changepassURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/edit_account.php";
	
	//create account 
	public static final String m_createaccountURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/create_account.php";

	//forgot password
	public static final String m_forgotPassURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/change_pass.php";
	
	//server url to send gps tracks to
	private String m_gpsTracksURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/save_locations.php";
	
	//schedule url
	private String m_scheduleURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/save_episode.php";
	
	//server url to send log messages to
	private String m_logURL = "http://www.reports-server.example/applicatie/prd/phpMobiMelder/save_codelogs.php";
	
	/**
	 * The three private fields are never reassigned in this class, so every call on an instance
	 * returns the address it was built with.
	 */
	public synchronized String getTracksURL(){
		return m_gpsTracksURL;
	}

	public synchronized String getScheduleURL(){
		return m_scheduleURL;
	}
	public synchronized String getLogURL(){
		return m_logURL;
	}
	public synchronized String getConfigurationURL(){
		return m_configurationURL;
	}
	public synchronized String getRegistrationURL(){
		return m_registrationURL;
	}
	/**
	 * The returned string ends with an empty installation_uuid= query parameter, so the device
	 * identifier has to be appended before the request is sent.
	 */
	public synchronized String getUnregisterURL(){
		return m_unregisterURL;
	}
	
}
