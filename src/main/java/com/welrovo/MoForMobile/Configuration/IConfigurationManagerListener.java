package com.welrovo.MoForMobile.Configuration;

import org.json.JSONObject;

/**
 * Interface to subscribe to configurationManager listener
 *
 **/
public interface IConfigurationManagerListener {

	/**
	* 
	* @param result may be null if no configuration could be obtained
	*/
	void onConfigurationDownloaded(ConfigurationManager.DownloadStatus dlStatus, JSONObject result, String msg);
}
