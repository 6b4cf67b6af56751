/*
 * Turns every remaining row of a track-location cursor into a {TrackID, LocationID} pair and
 * returns them as an array under "TrackLocations". Unlike the other builders, it adds no hardware
 * id or UUID envelope, and its keys keep the column-name casing.
 */
package com.welrovo.MoForMobile.JSon;

import android.database.Cursor;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonTrackLocations {
	
	public JSONObject create( Cursor trackLocations ) throws Exception, JSONException {
		try {
			
			JSONObject resObj = new JSONObject( );
			JSONArray jsonArray = new JSONArray( );
			while ( trackLocations.moveToNext( ) ) {
				JSONObject trackLocObj = new JSONObject( );
				// Both IDs are read with getLong, so values beyond the int range keep their full
				// width.
				trackLocObj.put( "TrackID"  ,  trackLocations.getLong( trackLocations.getColumnIndex( "TrackID" ) ) );
				trackLocObj.put( "LocationID"  ,  trackLocations.getLong( trackLocations.getColumnIndex( "LocationID" ) ) );
				jsonArray.put( trackLocObj );				
			}			
			resObj.put( "TrackLocations", jsonArray );			
			return resObj;
		}//try
		catch( JSONException e ){
			AppManagerSingleton.getLogManager( ).add( "JSonTrackLocations", "create", 
					"JSONException: " + e.getMessage( ), "ERROR" );
			throw e;
		}catch( Exception e ){
			AppManagerSingleton.getLogManager( ).add( "JSonTrackLocations", "create", 
					"Exception: " + e.getMessage( ), "ERROR" );
			throw e;			
		}		
	}//create	
}//class
