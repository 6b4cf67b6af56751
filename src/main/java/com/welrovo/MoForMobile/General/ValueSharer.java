package com.welrovo.MoForMobile.General;

/**
 * This class encapsulates variables in a public way.
 * It does not provide functions for access or the like.
 * These variables are just meant to "share" information between classes in a "global" way.
 *
 */
public class ValueSharer {
	/**
	 * Holds an empty string until some class assigns it.
	 */
	public static String android_id = "";
}
