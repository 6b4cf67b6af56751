/*
 * Converts location rows from a database cursor into JSON. create maps the row the cursor
 * currently points at to one object with fixed snake_case keys. createArray advances the cursor
 * through every remaining row and collects one object per row. The instance fields are exposed
 * through getters and reset to null by clear.
 */
package com.welrovo.MoForMobile.JSon;

import android.database.Cursor;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonLocation extends JSONObject{
	private JSONArray m_jsonObj;
	private List< Long > m_locationIDs;
	
	public JSONArray getJSON( )
	{
		return m_jsonObj;
	}
	
	public List< Long > getLocationIDs( )
	{
		return m_locationIDs;
	}
	
	public void clear( )
	{
		m_jsonObj = null;
		m_locationIDs = null;
	}
	
	public static JSONArray createArray( Cursor locationCursor ) throws Exception
	{
		try
		{
			JSONArray JArray = new JSONArray( );
			
			
			// moveToNext starts from the cursor's current position: a fresh cursor, which sits
			// before the first row, yields every row, while a cursor already moved forward yields
			// only the later rows.
			while( locationCursor.moveToNext( ) )
			{
				JSONObject Jrow;
				try
				{
					Jrow = create( locationCursor );
					JArray.put( Jrow );
				}
				catch (JSONException e)
				{
					// A row whose conversion throws JSONException is skipped with a stack trace,
					// so the array can be shorter than the cursor; any other exception aborts the
					// whole array.
					e.printStackTrace();
				}
			}
			
			return JArray;
		}
		catch( Exception e )
		{
			throw e;
		}
	}
	
	public static JSONObject create( Cursor locationCursor ) throws Exception
	{
		try
		{
			JSONObject Jrow = new JSONObject( );
				
			// Columns are found by name, so the query must include all nine. A missing column
			// gives index -1, the getter then throws, and the catch below logs and rethrows.
			Jrow.put( "location_id", locationCursor.getInt( locationCursor.getColumnIndex( "LocationID" ) ) );
				
			Jrow.put( "gps_time", locationCursor.getString( locationCursor.getColumnIndex( "TimestampGPS" ) ) );
			Jrow.put( "longitude", locationCursor.getDouble( locationCursor.getColumnIndex( "Longitude" ) ) );
			Jrow.put( "latitude", locationCursor.getDouble( locationCursor.getColumnIndex( "Latitude" ) ) );
			Jrow.put( "altitude", locationCursor.getDouble( locationCursor.getColumnIndex( "Altitude" ) ) );
			Jrow.put( "accuracy", locationCursor.getDouble( locationCursor.getColumnIndex( "Accuracy" ) ) );
			Jrow.put( "bearing", locationCursor.getDouble( locationCursor.getColumnIndex( "Bearing" ) ) );
			Jrow.put( "speed", locationCursor.getDouble( locationCursor.getColumnIndex( "Speed" ) ) );
			Jrow.put( "device_time", locationCursor.getString( locationCursor.getColumnIndex( "TimestampDevice" ) ) );
			
			return Jrow;
		}
		catch( Exception e )
		{
			AppManagerSingleton.getLogManager().add( "JSonLocation", "create", 
					"JSONException: " + e.getMessage( ), "ERROR" );
			throw e;
		}
	}
	
	
}
