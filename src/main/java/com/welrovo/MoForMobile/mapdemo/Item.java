/*
 * Pairs a title string with an icon resource id.
 */
package com.welrovo.MoForMobile.mapdemo;

public class Item 
{
	String mTitle;
	int mIconRes;

	Item(String title, int iconRes) 
	{
		mTitle = title;
		mIconRes = iconRes;
	}
}
