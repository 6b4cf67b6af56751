/*
 * Holds log settings filled by LogConfigParser; strings it does not set remain null.
 */
package com.welrovo.MoForMobile.Configuration;

public class LogConfigSettings implements IConfigSetting {

	
	public int max_logs_upload;
	public String min_log_level;
	public String save_logs_url;
	
	public String getName(){return LogConfigParser.LOGCONFIGPARSER;}
	
}
