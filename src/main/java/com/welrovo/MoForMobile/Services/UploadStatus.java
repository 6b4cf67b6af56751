/*
 * Shared status strings that upload callbacks pass and compare as outcomes.
 */
package com.welrovo.MoForMobile.Services;

public class UploadStatus {
	public static String not = "no";
	public static String failed = "failed";
	public static String success = "success";
	public static String pc = "PC";
}
