/*
 * Checks the device's Wi-Fi and mobile connections through the system ConnectivityManager. On each
 * network change it remembers the active network and, once that network is connected, asks the
 * location upload manager to prepare uploads. isOnline and isOnlineThroughWifi keep no state
 * between calls.
 */
package com.welrovo.MoForMobile.General;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrovo.MoForMobile.Services.LocationInfoSingleton;

public class ConnectionStatusManager
{
	/**
	 * Active network from the last onNetworkStatusChanged call; null before the first call or when
	 * no network was active.
	 */
	private NetworkInfo m_currentNetworkInfo = null;
	
	public boolean isOnline(Context context)
	{
		boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        try
        {
           ConnectivityManager cmConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo[] netInfo = cmConnectivity.getAllNetworkInfo();

           for (NetworkInfo ni : netInfo) {
               // Types are matched by name ignoring case, so "wifi" and "WIFI" both count, and the
               // network must also be connected.
               if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                   if (ni.isConnected())
                       haveConnectedWifi = true;
               if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                   if (ni.isConnected())
                       haveConnectedMobile = true;
           }
        }
        catch(Exception ex)
        {
              // The flags found so far decide the result, so a failure before the loop gives
              // false.
              System.out.println("isOnline Exception: " + ex.getMessage());
        }

        return haveConnectedWifi || haveConnectedMobile;
	}
	
	public boolean isOnlineThroughWifi(Context context)
	{
        try
        {
           ConnectivityManager cmConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo[] netInfo = cmConnectivity.getAllNetworkInfo();

           for (NetworkInfo ni : netInfo)
           {
               // Returns at the first connected Wi-Fi network, ignoring mobile ones.
               if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                   if (ni.isConnected())
                       return true;
           }
        }
        catch(Exception ex)
        {
              System.out.println("isOnlineThroughWifi Exception: " + ex.getMessage());
        }

        return false;
	}
	
	public void onNetworkStatusChanged(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo prevInfo = m_currentNetworkInfo;
		// Null when no network is active, in which case the stored info becomes null and nothing
		// else happens.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		m_currentNetworkInfo = networkInfo;
		if (networkInfo != null)
		{
		    int networkType = m_currentNetworkInfo.getType();
		    NetworkInfo.State prevState = null;
		    if(prevInfo != null)
		    	prevState = prevInfo.getState();
		    NetworkInfo.State currState = m_currentNetworkInfo.getState();
		    
		    if(currState == NetworkInfo.State.CONNECTED)
		    {
		    	//upload the remaining GPSListeners and images if any
		    	try
		    	{		    		
					// Any exception from preparing the upload is swallowed, so it never reaches
					// the caller.
					LocationInfoSingleton.m_locationUploadManager.prepareUpload();
		    	}
		    	catch(Exception ex)
		    	{
		    	}
		    		
		    }
		    else
		    {
				if(prevState == NetworkInfo.State.CONNECTED && currState == NetworkInfo.State.DISCONNECTED)
				{
				}
		    }
		}
	}
}
