package com.welrovo.MoForMobile.Configuration;

/**
 * Common interface for all ConfigSetting classes
 *
 **/
public interface IConfigSetting {
	String getName();
}
