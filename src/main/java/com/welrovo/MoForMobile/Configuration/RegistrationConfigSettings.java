/*
 * Holds registration-related URLs; getName reuses the parser's key, so both report the same name.
 */
package com.welrovo.MoForMobile.Configuration;

public class RegistrationConfigSettings implements IConfigSetting {

	public String registration_url;
	public String unregistration_url;
	
	public String forgotpass_url;
	
	public String getName(){return RegistrationConfigParser.REGISTRATIONCONFIGPARSER;}

}
