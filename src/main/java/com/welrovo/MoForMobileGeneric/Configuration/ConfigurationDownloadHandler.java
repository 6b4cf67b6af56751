/*
 * Declares a class with no members.
 */
package com.welrovo.MoForMobileGeneric.Configuration;

public class ConfigurationDownloadHandler {
}
