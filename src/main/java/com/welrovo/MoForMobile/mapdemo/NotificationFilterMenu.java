/*
 * Declares an empty class with no fields or methods.
 */
package com.welrovo.MoForMobile.mapdemo;

public class NotificationFilterMenu {
	
}
