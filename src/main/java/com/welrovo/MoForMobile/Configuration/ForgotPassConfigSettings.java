/*
 * Holds one url, stored under the "forgotpass" key.
 */
package com.welrovo.MoForMobile.Configuration;

public class ForgotPassConfigSettings implements IConfigSetting {
	public String url;

	public String getName() {
		return ForgotPassConfigParser.FORGOTPASSCONFIGPARSER;
	}
}
