/*
 * Answers whether the network may be used, honouring the Wi-Fi-only setting.
 */
package com.welrovo.MoForMobile.General;

import android.content.Context;

public class ConnectionManager
{
    //------------------------------------------------------------------------------------------
	public static boolean hasConnectivity(Context context, boolean ignoreWiFiSettings)
    {
    	// With Wi-Fi-only set and not ignored, mobile data alone gives false; otherwise Wi-Fi or
    	// mobile counts. AppManagerSingleton must already hold both managers.
    	if(!ignoreWiFiSettings && AppManagerSingleton.getSettingsStorage().getIsWiFiOnly())
        {
	    	return AppManagerSingleton.getConnectionStatusManager().isOnlineThroughWifi(context);
        }
    	else
    	{
    		return AppManagerSingleton.getConnectionStatusManager().isOnline(context);
    	}
    }
	
	//------------------------------------------------------------------------------------------
}
