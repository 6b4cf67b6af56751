/*
 * Converts every remaining cursor row with JSonLocation.create. It wraps the resulting array under
 * "data" together with the device's hardware id and installation UUID, giving one upload envelope
 * for a batch of locations.
 */
package com.welrovo.MoForMobile.JSon;

import android.database.Cursor;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonLocationSet extends JSONObject {
	
	public static JSONObject create( Cursor locationCursor ) throws Exception
	{
		try
		{
			JSONArray jArray = new JSONArray( );
			while( locationCursor.moveToNext( ) )
			{
				JSONObject jRow;
				try
				{
					jRow = JSonLocation.create( locationCursor );
					jArray.put( jRow );
				}
				catch (JSONException e)
				{
					// Rows failing with JSONException are left out of the batch; any other
					// exception propagates and no envelope is returned.
					e.printStackTrace();
				}
			}
			
				
				JSONObject jObject = new JSONObject( );
				jObject.put( "hardware_id", ValueSharer.android_id );
				jObject.put( "installation_uuid", AppManagerSingleton.getRegistrationStorage( ).getUUID( ) );
				jObject.put( "data", jArray );
				
				return jObject;
		}
		catch( Exception e )
		{
			throw e;
		}
	}
}
