package com.welrovo.MoForMobileGeneric.Configuration;

import android.content.Context;

public class ConfigurationDownloadSplashscreenSingleton {

	public static ConfigurationDownloadManager m_configDownloadHandler = null;
	
	public ConfigurationDownloadSplashscreenSingleton(Context context)
	{
		synchronized(this)
		{
			try
			{
				m_configDownloadHandler = new ConfigurationDownloadManager();			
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
		m_configDownloadHandler = null;		
	}
}
