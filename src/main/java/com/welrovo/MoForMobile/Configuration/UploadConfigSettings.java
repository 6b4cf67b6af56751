/*
 * Upload settings whose initial values apply whenever UploadConfigParser finds no matching key.
 */
package com.welrovo.MoForMobile.Configuration;

import com.welrovo.MoForMobile.General.DefaultValues;

public class UploadConfigSettings implements IConfigSetting {

	public int upload_interval_ms = DefaultValues.UploadInterval;
	/**
	 * Default delay kept unless the upload section supplies upload_delay.
	 */
	public int upload_delay_ms = 900000;
	public boolean wifi_only=false;
	public boolean wifi_only_user_setting = true;
	
	public String getName(){return UploadConfigParser.UPLOADCONFIGPARSER;}
}
