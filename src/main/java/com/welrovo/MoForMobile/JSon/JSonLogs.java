/*
 * Serialises log rows from a cursor into an envelope of the form {hardware_id, installation_uuid,
 * data: {logs: [...]}}. It also records the lowest and highest LogID seen. The range lives in
 * instance fields that are reset at the start of every create call, so the getters reflect only
 * the most recent call and should be read after it returns.
 */
package com.welrovo.MoForMobile.JSon;

import android.database.Cursor;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonLogs extends JSONObject
{
	private int min_log_id;
	private int max_log_id;
	
	public JSONObject create( Cursor logCursor ) throws Exception
	{
		try
		{
			// Starting at the extremes lets the first row set both bounds. With no rows, min stays
			// MAX_VALUE and max stays MIN_VALUE, so min > max marks an empty batch.
			min_log_id = Integer.MAX_VALUE;
			max_log_id = Integer.MIN_VALUE;
			
			JSONArray JArray = new JSONArray( );
			while( logCursor.moveToNext() )
			{
				JSONObject jrow = new JSONObject();
				
				try
				{
					int device_log_id = logCursor.getInt(logCursor.getColumnIndex("LogID"));
					if( device_log_id < min_log_id )
						min_log_id = device_log_id;
					
					if( device_log_id > max_log_id )
						max_log_id = device_log_id;
					
					jrow.put("device_log_id", device_log_id);
					jrow.put("class_name", logCursor.getString(logCursor.getColumnIndex("Class")));
					jrow.put("function_name", logCursor.getString(logCursor.getColumnIndex("Function")));
					
					String message = logCursor.getString( logCursor.getColumnIndex( "Message" ) ); 
					// Example: a 600-character message becomes substring(0, 499), which is 499
					// characters; a message of exactly 500 characters is kept whole.
					if( message.length( ) > 500 )
						message = message.substring( 0, 499 );
					jrow.put("message", message);
					
					jrow.put("level", logCursor.getString(logCursor.getColumnIndex("Level")));
					jrow.put("timestamp", logCursor.getString(logCursor.getColumnIndex("LogTime")));
					
					JArray.put( jrow );
				}
				catch (JSONException e)
				{
					// Unlike the location builders, a failing row here aborts the whole batch
					// instead of being skipped.
					e.printStackTrace();
					throw e;
				}
			}
			
			JSONObject JLogs = new JSONObject();
			JLogs.put( "logs", JArray );
			
			JSONObject JData = new JSONObject( );
			JData.put( "hardware_id", ValueSharer.android_id );
			JData.put( "installation_uuid", AppManagerSingleton.getRegistrationStorage( ).getUUID( ) );
			JData.put( "data", JLogs ); 
			
			return JData;
		}
		catch (JSONException e)
		{
			AppManagerSingleton.getLogManager( ).add( "JSonLogs", "create", 
					"JSONException: " + e.getMessage( ), "ERROR" );
			throw e;
		}
		catch (Exception e)
		{
			AppManagerSingleton.getLogManager( ).add( "JSonLogs", "create", 
					"JSONException: " + e.getMessage( ), "ERROR" );
			throw e;
		}
	}
	
	public int getMinLogID( )
	{
		return min_log_id;
	}
	
	public int getMaxLogID( )
	{
		return max_log_id;
	}
}
