/*
 * Each construction makes a new ConfigurationDownloadManager and publishes it in the static
 * m_configDownloadHandler, replacing any earlier one. finalize clears that static only while it
 * still holds this instance's own manager. A collected older instance therefore never erases a
 * newer one's manager.
 */
package com.welrovo.MoForMobileGeneric.Configuration;

import android.content.Context;

public class ConfigurationDownloadSplashscreenSingleton {

	public static ConfigurationDownloadManager m_configDownloadHandler = null;
	private ConfigurationDownloadManager m_ownHandler = null;
	
	public ConfigurationDownloadSplashscreenSingleton(Context context)
	{
		synchronized(this)
		{
			try
			{
				m_configDownloadHandler = m_ownHandler = new ConfigurationDownloadManager();			
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void finalize()
	{
		// Only the handler that this instance made; a newer instance's stays
		if (m_configDownloadHandler == m_ownHandler)
			m_configDownloadHandler = null;
	}
}
