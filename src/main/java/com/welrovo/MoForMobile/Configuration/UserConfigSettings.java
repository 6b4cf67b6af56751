/*
 * User and project details from the user section; boxed id fields stay null when their keys are
 * absent.
 */
package com.welrovo.MoForMobile.Configuration;

public class UserConfigSettings implements IConfigSetting {

	public Integer user_id;
	public String user_name;
	public String user_firstname;
	public String user_lastname;
	public String user_phone;
	public String project_name;
	public Integer project_id;
	
	public String getName() {
		return UserConfigParser.USERCONFIGPARSER;
	}

}
