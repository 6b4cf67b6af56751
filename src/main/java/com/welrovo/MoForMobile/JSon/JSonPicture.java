/*
 * Builds the upload JSON for one picture. createPicture reads the row the cursor currently points
 * at and looks up the picture's location through PictureProcedures, embedding it via
 * JSonLocation.create. It also adds an MD5 of the image file. create wraps that object under
 * "data" beside the hardware id and installation UUID. Neither method moves pictureCursor, so the
 * caller must position it on the row first. The three public lists start empty in the constructor
 * and are only returned by the getters.
 */
package com.welrovo.MoForMobile.JSon;

import android.database.Cursor;

import com.welrovo.MoForMobile.Database.PictureProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonPicture extends JSONObject {
	public ArrayList< String > m_pictureFileNames;
	public ArrayList< Integer > m_pictureId;
	public ArrayList< String > m_images;
	
	public JSonPicture( )
	{
		m_pictureFileNames = new ArrayList< String >( );
		m_pictureId = new ArrayList< Integer >( );
		m_images = new ArrayList< String >( );
	}
	
	public static JSONObject createPicture( Cursor pictureCursor, PictureProcedures pictureProcs ) throws Exception
	{
		
			JSONObject Jrow = new JSONObject( );
			
			// The same ID serves as the JSON device_picture_id and as the key for the location
			// lookup.
			int pictureID = pictureCursor.getInt( pictureCursor.getColumnIndex( "PictureID" ) );
			
			
			Jrow.put( "device_picture_id", pictureID );
			
			Jrow.put( "title", pictureCursor.getString( pictureCursor.getColumnIndex( "Title" ) ) );
			Jrow.put( "description", pictureCursor.getString( pictureCursor.getColumnIndex( "Description" ) ) );
			Jrow.put( "filename", pictureCursor.getString( pictureCursor.getColumnIndex( "Filename" ) ) );
			
			Jrow.put( "send_email_to_self", pictureCursor.getInt( pictureCursor.getColumnIndex( "SendEmailToSelf" ) ) );
			
			Cursor locCursor = pictureProcs.getLocationFromPicture( pictureID ); 
			
			// Only the first location row is used. The finally block closes this cursor whether or
			// not the conversion throws, and any exception still propagates after the close.
			locCursor.moveToFirst( );
			JSONObject jsonLoc;
			try
			{
				jsonLoc = JSonLocation.create( locCursor );
			}
			finally
			{
				locCursor.close( );
			}
			
			Jrow.put( "location", jsonLoc ); 
			Jrow.put( "picture_device_time", pictureCursor.getString( pictureCursor.getColumnIndex( "PictureTakenDeviceTime" ) ) );
			
			// The Filename column is read again and passed as a path, so the stored filename must
			// point to a readable file for the hash to be computed.
			Jrow.put( "md5_hash", MD5Creator.File2MD5( pictureCursor.getString( pictureCursor.getColumnIndex( "Filename" ) ) ) );
			
			return Jrow;
	}
	
	/**
	 * Exceptions from createPicture are logged once here, with a message prefix chosen by
	 * exception type, and then rethrown.
	 */
	public static JSONObject create( Cursor pictureCursor, PictureProcedures pictureProcs ) throws Exception
	{
		JSONObject res = new JSONObject( );
		try
		{
			JSONObject obj = createPicture( pictureCursor, pictureProcs );
			res.put("data", obj);
			
			res.put( "hardware_id", ValueSharer.android_id );
			res.put( "installation_uuid", AppManagerSingleton.getRegistrationStorage( ).getUUID( ) );
			
			return res;
		}
		catch( JSONException e )
		{
			AppManagerSingleton.getLogManager( ).add( "JSonPicture", "create", 
					"JSONException: " + e.getMessage( ), "ERROR" );
			throw e;
		}
		catch ( Exception e )
		{
			AppManagerSingleton.getLogManager( ).add( "JSonPicture", "create", 
					"Exception: " + e.getMessage( ), "ERROR" );
			throw e;
		}
	}
	
	
	
	
	public ArrayList< String > getPictureFileNames( )
	{
		return m_pictureFileNames;
	}
	
	public ArrayList< Integer > getPictureIds( )
	{
		return m_pictureId;
	}
	
	public ArrayList< String > getImages( )
	{
		return m_images;
	}

}
