/*
 * Builds the upload envelope for one track. The track cursor's current row supplies the id, MD5
 * id, title, description and start and end times. The second cursor supplies the track's locations
 * through JSonLocation.createArray. The result sits under "data" beside the installation UUID and
 * hardware id.
 */
package com.welrovo.MoForMobile.JSon;

import android.database.Cursor;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonTracks extends JSONObject {
	
	public static JSONObject create( Cursor trackCursor, Cursor trackLocationCursor ) throws JSONException, Exception
	{
		try
		{
			JSONObject jTrack = new JSONObject( );
			
			JSONObject Jrow = new JSONObject( );
			try
			{
				// The track id is read by position rather than by name, so the query must return
				// it in column 0. It is read as an int and then widened to long.
				long trackID = trackCursor.getInt( 0 );
				String endTime = trackCursor.getString( trackCursor.getColumnIndex( "EndTrackDeviceTime" ) );
				
				Jrow.put( "track_id", trackID );
				Jrow.put( "track_md5_id", trackCursor.getString( trackCursor.getColumnIndex( "MD5ID" ) ) );
				Jrow.put( "track_name", trackCursor.getString( trackCursor.getColumnIndex( "Title" ) ) );
				Jrow.put( "track_description", trackCursor.getString( trackCursor.getColumnIndex( "Description" ) ) );
				
				Jrow.put( "start_track_device_time", trackCursor.getString( trackCursor.getColumnIndex( "StartTrackDeviceTime" ) ) );
				Jrow.put( "end_track_device_time", endTime );
				
				// createArray reads the location cursor from its current position to the end, so
				// that cursor must be fresh or rewound before this call.
				Jrow.put( "locations", JSonLocation.createArray( trackLocationCursor ) );
			}
			catch (JSONException e)
			{
				// After a JSONException the envelope is still built, holding whatever fields were
				// added before the failure.
				e.printStackTrace();
			}
				
				jTrack.put( "installation_uuid", AppManagerSingleton.getRegistrationStorage( ).getUUID( ) );
				jTrack.put( "hardware_id", ValueSharer.android_id );
				jTrack.put( "data", Jrow );
				
				return jTrack;
		}
		catch( JSONException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw e;
		}
	}
	
	public void setUploadStatus( String status ) throws JSONException, Exception
	{
		
	}
}
