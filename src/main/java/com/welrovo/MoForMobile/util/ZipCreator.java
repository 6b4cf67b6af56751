/*
 * Declares a class with no members.
 */
package com.welrovo.MoForMobile.util;

public class ZipCreator {
}
