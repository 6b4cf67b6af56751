/*
 * Parses scanned text of the form key=value&key=value into user, project and MD5 fields that the
 * getters expose.
 */
package com.welrovo.MoForMobile.Registration;

public class QRCodeParser {
	
	private Integer m_userID;
	public Integer getUserID() {
		return m_userID;
	}

	private String m_userName;
	public String getUserName() {
		return m_userName;
	}

	private Integer m_projectID;
	public Integer getProjectID() {
		return m_projectID;
	}

	private String m_projectName;
	public String getProjectName() {
		return m_projectName;
	}
	
	private String m_md5code;
	public String getMD5Code() {
		return m_md5code;
	}

	public static final String USERNAME = "username";
	public static final String USERID = "userid";
	public static final String PROJECTID = "projectid";
	public static final String PROJECTNAME = "projectname";
	public static final String MD5CODE = "md5_code";
	
	/**
	 * Every field is reset first, so no value survives from an earlier scan. If a key repeats, the
	 * last pair wins.
	 */
	public void Parse(String p_text) throws Exception
	{
		m_userName = null;
		m_userID = null;
		m_projectID = null;
		m_projectName = null;
		m_md5code = null;
		
		String[] res;
		String[] pairs = p_text.split("&");
		
		for(String sub : pairs)
		{
			
			// String.split drops trailing empty parts, so "username=" yields one part and is
			// rejected. "a=b=c" is rejected for having three parts, and empty input is rejected
			// the same way.
			res = sub.split("=");
			
			if(res.length != 2)
			{
				throw new Exception("Could not parse text: " + p_text);
			}
			
			// userid and projectid go through Integer.parseInt, so a non-numeric value throws
			// NumberFormatException. On any throw, fields set by earlier pairs keep their values.
			if(res[0].equals(USERNAME))
				m_userName = res[1];
			else if(res[0].equals(USERID))
				m_userID = Integer.parseInt(res[1]);
			else if(res[0].equals(PROJECTID))
				m_projectID = Integer.parseInt(res[1]);
			else if(res[0].equals(PROJECTNAME))
				m_projectName = res[1];
			else if(res[0].equals(MD5CODE))
				m_md5code = res[1];
			
			else
			{
				throw new Exception("Could not parse text - unknown variable: " + res[0] + " in text " + p_text);
			}
		}
	}
}
