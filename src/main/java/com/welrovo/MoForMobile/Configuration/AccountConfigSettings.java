/*
 * Holds the account-related URLs and is filed under AccountConfigParser's "account" key.
 */
package com.welrovo.MoForMobile.Configuration;

public class AccountConfigSettings implements IConfigSetting {
	public String create_account_url;
	public String edit_account_url;
	public String change_pass_url;
	
	public String getName() {
		return AccountConfigParser.ACCOUNTCONFIGPARSER;
	}
}
