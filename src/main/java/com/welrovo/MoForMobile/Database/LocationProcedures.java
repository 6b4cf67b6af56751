/*
 * Writes GPS fixes into the GPSLocation table, reads them back for upload oldest first, and
 * deletes a time range once uploaded. setDBManager and then init must run before insertLocation,
 * which reuses the statement compiled by init. Timestamps are bound and compared as strings, so
 * ordering and range deletion follow the text order of the stored values. Most read methods return
 * null instead of throwing when a query fails.
 */
package com.welrovo.MoForMobile.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class LocationProcedures {

	private DatabaseManager m_dbManager;
	
	private SQLiteStatement m_locationsInsert;
	
	public void setDBManager(DatabaseManager dbManager){
		m_dbManager = dbManager;
	}
	
	/**
	 * Throws when the manager's connection is null or closed, before any statement is compiled.
	 */
	public void init() throws Exception{
		try{
			SQLiteDatabase conn = m_dbManager.getConnection();
			if (conn == null || !conn.isOpen()){
				throw new Exception("LocationProcedures: databaseconnection not open!");
			}			
			m_locationsInsert = conn.compileStatement("INSERT INTO GPSLocation(TimestampGPS, Longitude, Latitude, Altitude, Accuracy, Bearing, Speed, TimestampDevice)" +
					" VALUES (?,?,?,?,?,?,?,?)");			
			
		}catch(Exception ex){
			throw ex;
		}
	}
	
	/**
	 * Parameters are bound in the same order as the INSERT column list, positions 1 to 8; the
	 * finally block clears them whether the insert succeeds or throws.
	 */
	public long insertLocation(String TimestampGPS, double Longitude, double Latitude, double Altitude, double Accuracy
			, double Bearing, double Speed, String TimestampDevice) throws Exception{
		try{
			m_locationsInsert.bindString(1, TimestampGPS);
			m_locationsInsert.bindDouble(2, Longitude);
			m_locationsInsert.bindDouble(3, Latitude);
			m_locationsInsert.bindDouble(4, Altitude);
			m_locationsInsert.bindDouble(5, Accuracy);
			m_locationsInsert.bindDouble(6, Bearing);
			m_locationsInsert.bindDouble(7, Speed);
			m_locationsInsert.bindString(8, TimestampDevice);		
			return m_locationsInsert.executeInsert();
		}catch(Exception ex){
			throw ex;
		}finally{
			m_locationsInsert.clearBindings();		
		}		
	}
	
	/**
	 * Both bounds are inclusive, so passing getOldestLocationTime and getNewestLocationTime
	 * removes every row between them; errors are printed and swallowed, so the caller cannot tell
	 * whether anything was deleted.
	 */
	public void removeUploadedLocations(String startGPSTimestamp, String endGPSTimeStamp) {
		try {
			String sql = "DELETE FROM GPSLocation WHERE TimestampGPS >= ? AND " +
							"TimestampGPS <= ?";
			m_dbManager.getConnection().execSQL(sql, new Object[] { startGPSTimestamp, endGPSTimeStamp });			
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns at most 100 rows, oldest TimestampGPS first, or null if the query throws; the caller
	 * owns the cursor and must close it.
	 */
	public Cursor getLocationsReadyForUpload(){
		Cursor cursor = null;
		try{			
			String sql = "SELECT LocationID,TimestampGPS,Longitude,Latitude,Altitude,Accuracy,Bearing,Speed,TimestampDevice " +
					"FROM GPSLocation " +
					"ORDER BY TimestampGPS ASC LIMIT 100;";
			cursor = m_dbManager.getConnection().rawQuery(sql, null);
			
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table;
	 * unlike the other reads, errors here propagate.
	 */
	public int getLocationCount() {
		String sql = "SELECT count(*) from GPSLocation";
		Cursor c = m_dbManager.getConnection().rawQuery( sql,null);
		c.moveToFirst();
		int countLocs = c.getInt(0);
		c.close();
		return countLocs;
	}
	
	/**
	 * Returns null both for an empty table and for any query error.
	 */
	public String getOldestLocationTime() {
		String s = null;
		try {
			String sql = "SELECT  TimestampGPS FROM GPSLocation ORDER BY TimestampGPS ASC LIMIT 1;";
			s = getLocationTimeFromCursor(m_dbManager.getConnection().rawQuery( sql,null));
		} catch (Exception ex){}
		return s;
	}
	
	public String getNewestLocationTime() {
		String s = null;
		try {
			String sql = "SELECT  TimestampGPS FROM GPSLocation ORDER BY TimestampGPS DESC LIMIT 1;";
			s = getLocationTimeFromCursor(m_dbManager.getConnection().rawQuery( sql,null));			
		} catch (Exception ex){}
		return s;
	}
	
	/**
	 * Closes the cursor on every path, including the early null return when there is no row.
	 */
	private String getLocationTimeFromCursor(Cursor c) {
		try {
			if (!c.moveToFirst()) return null;
			return c.getString(c.getColumnIndex("TimestampGPS"));
		} finally {
			c.close();
		}
	}
	
}
