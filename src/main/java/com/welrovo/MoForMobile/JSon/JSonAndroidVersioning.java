/*
 * Copies the running platform's Build.VERSION codename, incremental build, release string and SDK
 * level into a JSONObject, logging any JSONException before rethrowing it.
 */
package com.welrovo.MoForMobile.JSon;

import android.os.Build;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonAndroidVersioning {
	
	
	public static JSONObject create( ) throws Exception
	{
		JSONObject JData = new JSONObject( );
		
		try
		{
			JData.put( "CODENAME", Build.VERSION.CODENAME);
			
			JData.put( "INCREMENTAL", Build.VERSION.INCREMENTAL);
			
			JData.put( "RELEASE", Build.VERSION.RELEASE);
			
			JData.put( "SDK_INT", Build.VERSION.SDK_INT);
			
			
			return JData;
		}
		catch( JSONException e )
		{
			// The log entry uses the class name "JSonVersioning", which the app-version builder
			// also uses.
			AppManagerSingleton.getLogManager( ).add( "JSonVersioning", "create", 
					"JSONException: " + e.getMessage( ), "ERROR" );
			throw e;
		}
	}

}
