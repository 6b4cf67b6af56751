package com.welrovo.MoForMobile.mapdemo;

/**
 * Plain data holder with public fields. m_date is kept as text and never parsed.
 */
public class NotificationMessage {
	public String m_from; //sender of message
	public String m_date; //date 
	public String m_message; //message	
}
