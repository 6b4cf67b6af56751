/*
 * String markers written to and matched against the Uploadstatus columns.
 */
package com.welrovo.MoForMobile.Database;

public final class UploadStatus {
    public static String not = "no";
    public static String failed = "failed";
    public static String success = "success";
    public static String pc = "PC";
}
