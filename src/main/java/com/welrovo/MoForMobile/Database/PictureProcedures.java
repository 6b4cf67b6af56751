/*
 * Stores photos and the location where each was taken in two linked tables and serves them to an
 * upload process. After setDBManager, init compiles the two insert statements. addPicture writes
 * both rows in one transaction, linking the location row to the picture's new row ID. The upload
 * side reads pictures ordered by failed attempts, fetches each one's location by picture ID, then
 * either raises the failure count or deletes both rows. Unlike the log table, none of these calls
 * take a lock.
 */
package com.welrovo.MoForMobile.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.Picture;
import com.welrovo.MoForMobile.util.M4DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureProcedures {
	private DatabaseManager m_dbManager;
	private SQLiteStatement m_pictureInsert;
	private SQLiteStatement m_locationInsert;
	
	public void setDBManager(DatabaseManager dbManager) {
		m_dbManager = dbManager;
	}
	
	/**
	 * Must run after setDBManager, and any failure is rethrown to the caller.
	 */
	public void init() throws Exception {
		try {
			SQLiteDatabase conn = m_dbManager.getConnection();
			
			if(conn == null || !conn.isOpen()){
				throw new Exception("LocationProcedures: databaseconnection not open!");
			}

			//picture table
			String preparedInsert =	"INSERT INTO Pictures("
				+ "Filename, Title, Description, Uploadstatus, PictureTakenDeviceTime, SendEmailToSelf, FailedUploadAttempts) "
				+ "VALUES (?,?,?,?,?,?,?)";

			m_pictureInsert = conn.compileStatement(preparedInsert);
			
			//location table
			preparedInsert = "INSERT INTO PicturesLocations(TimestampGPS, Longitude, Latitude, Altitude, Accuracy, Bearing, Speed, TimestampDevice, PictureID)"
				+ " VALUES (?,?,?,?,?,?,?,?,?)";

			m_locationInsert = conn.compileStatement(preparedInsert);
					
		} catch(Exception e) {
			throw e;
		}
		
	}

	/**
	 * The picture starts with status not and zero failed attempts. If any step throws,
	 * endTransaction runs without setTransactionSuccessful, so both inserts roll back, and the
	 * error is logged and rethrown.
	 */
	public int addPicture(Picture picture) throws Exception {
		SQLiteDatabase conn = m_dbManager.getConnection();
		try {
			conn.beginTransaction();
			
			m_pictureInsert.bindString(1, picture.m_fileName);
			m_pictureInsert.bindString(2, picture.m_title);
			m_pictureInsert.bindString(3, picture.m_description);
			m_pictureInsert.bindString(4, UploadStatus.not);
			m_pictureInsert.bindString(5, picture.m_deviceTime);
			m_pictureInsert.bindLong(6, (picture.m_sendEmailToSelf) ? 1 : 0);	//Converting boolean to int
			m_pictureInsert.bindLong(7, 0);
			m_pictureInsert.executeInsert();
			
			// last_insert_rowid on the same connection returns the picture row just inserted. That
			// ID becomes the location row's PictureID and is also the method's return value.
			String sql = "SELECT last_insert_rowid();";
			Cursor cursor = conn.rawQuery(sql,null);
			cursor.moveToFirst();
			int pictureID = cursor.getInt(0);
			cursor.close();

			// The location's time value is turned into a date string by M4DateUtils, and the
			// device time is stored alongside it.
			m_locationInsert.bindString(1, M4DateUtils.getDateString(picture.m_location.getTime()));
			m_locationInsert.bindDouble(2, picture.m_location.getLongitude());
			m_locationInsert.bindDouble(3, picture.m_location.getLatitude());
			m_locationInsert.bindDouble(4, picture.m_location.getAltitude());
			m_locationInsert.bindDouble(5, picture.m_location.getAccuracy());
			m_locationInsert.bindDouble(6, picture.m_location.getBearing());
			m_locationInsert.bindDouble(7, picture.m_location.getSpeed());
			m_locationInsert.bindString(8, picture.m_deviceTime);
			m_locationInsert.bindDouble(9, pictureID);
			
			m_locationInsert.executeInsert();
			
			// Marking the transaction successful before endTransaction is what makes both rows
			// commit together.
			conn.setTransactionSuccessful();
			
			m_locationInsert.clearBindings();	
			
			conn.endTransaction();
			
			return pictureID;
		} catch(Exception e) {
			AppManagerSingleton.getLogManager().add("PictureProcedures", "addPicture", "Exception: " + e.getMessage(), "ERROR");
			conn.endTransaction();
			throw e;			
		} 
	}
	
	/**
	 * Returns -1 if the count query fails.
	 */
	public int getPictureCount(){
		int num;
		try {
			String sql = "SELECT count(*) FROM "+TableNames.pictures;
			
			Cursor cursor;
			cursor = m_dbManager.getConnection().rawQuery(sql, null);
			
			
			cursor.moveToFirst();
			num = cursor.getInt(0);
			
			cursor.close();
		} catch (Exception e){
			e.printStackTrace();
			num = -1;
		}
		return num;
	}
	
	/**
	 * Returns every picture, fewest failed attempts first, so pictures with 0, 2 and 1 failures
	 * come back in the order 0, 1, 2. The caller must close the cursor.
	 */
	public Cursor getPictureReadyForUpload(){
		String sql = "SELECT PictureID, Title, Description, Filename, PictureTakenDeviceTime, SendEmailToSelf, FailedUploadAttempts FROM " + TableNames.pictures
				+ " ORDER BY FailedUploadAttempts ASC";
		
		Cursor cursor;
		cursor = m_dbManager.getConnection().rawQuery(sql, null);
			
		return cursor;
	}
	
	public Cursor getLocationFromPicture(int pictureID){
		String sql = "SELECT LocationID,TimestampGPS,Longitude,Latitude,Altitude,Accuracy,Bearing,Speed,TimestampDevice FROM " + TableNames.picturelocations + " WHERE PictureID = '" + pictureID+"'";
		Cursor cursor;
		cursor = m_dbManager.getConnection().rawQuery(sql, null);
		
		return cursor;
		
	}
	
	/**
	 * Raising the counter moves this picture behind others in getPictureReadyForUpload.
	 */
	public void updateFailedUploadAttempt(int pictureID){
		String sql = "UPDATE " + TableNames.pictures 
				+ " SET FailedUploadAttempts = FailedUploadAttempts + 1 " 
				+ " WHERE PictureID = '" + pictureID + "'";
		
		m_dbManager.getConnection().execSQL(sql);
	}
	
	/**
	 * Location rows are deleted before the picture row, as two separate statements with no
	 * transaction. Any error is printed, not thrown.
	 */
	public void removeUploadedPicture(int pictureID){
		try{
			String sql = "DELETE FROM " + TableNames.picturelocations + " WHERE PictureID = '" + pictureID + "'";
			m_dbManager.getConnection().execSQL(sql);
			
			sql = "DELETE FROM " + TableNames.pictures + " WHERE PictureID = '" + pictureID + "'";
			m_dbManager.getConnection().execSQL(sql);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the Filename column of every picture row and returns an empty list when the table is
	 * empty.
	 */
	public List<String> getPictureFilenames() {
		String sql = "SELECT Filename FROM " + TableNames.pictures;
		List<String> fileNames;
		
		Cursor cursor;
		cursor = m_dbManager.getConnection().rawQuery(sql, null);
		fileNames = new ArrayList<String>();
		while(cursor.moveToNext())
			fileNames.add(cursor.getString(cursor.getColumnIndex("Filename")));
		cursor.close();
		
		return fileNames;
	}
	
}
