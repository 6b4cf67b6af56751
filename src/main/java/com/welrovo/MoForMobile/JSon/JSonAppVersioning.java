/*
 * Puts a name and version supplied by the caller into a two-key JSONObject, logging any
 * JSONException and then rethrowing it.
 */
package com.welrovo.MoForMobile.JSon;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the client version sent to the web server, e.g.
 * {"version":"...", "name":"..."}
 */
public class JSonAppVersioning {
	
	public static JSONObject create( String name, String version ) throws Exception
	{
		JSONObject JData = new JSONObject( );
		
		try
		{
			JData.put( "version", version );
			
			JData.put( "name", name );
			
			return JData;
		}
		catch( JSONException e )
		{
			// Logged under the same class name as the Android version builder.
			AppManagerSingleton.getLogManager( ).add( "JSonVersioning", "create", 
					"JSONException: " + e.getMessage( ), "ERROR" );
			throw e;
		}
	}
}
