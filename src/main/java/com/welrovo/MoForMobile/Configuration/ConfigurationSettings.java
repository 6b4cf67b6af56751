/*
 * Holds the config download URL plus default download interval and delay, stored under the
 * "config" key.
 */
package com.welrovo.MoForMobile.Configuration;

public class ConfigurationSettings implements IConfigSetting {

	public int download_interval_ms = 14400000; // 4 hours
	public int download_delay_ms = 1200000; // 20 minutes
	public String m_config_url;
	
	
	public String getName() {
		return ConfigurationParser.CONFIGURATIONPARSER;
	}
}
