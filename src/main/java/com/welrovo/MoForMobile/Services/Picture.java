/*
 * Plain holder for one picture's file, text, device time, email flag and location, filled by
 * PictureManager.savePicture.
 */
package com.welrovo.MoForMobile.Services;

import android.location.Location;

public class Picture {
	public String m_fileName;
	public String m_title;
	public String m_description;
	public String m_deviceTime;
	public boolean m_sendEmailToSelf;
	
	public Location m_location;
}
