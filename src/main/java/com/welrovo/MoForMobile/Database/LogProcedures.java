/*
 * Stores application log entries in the SQLite table Logs and moves them through an upload cycle.
 * setDBManager must come first, then init compiles the insert, status-update and range-delete
 * statements once, and insertLog and updateStatus reuse them. Readers fetch pending rows as
 * cursors, and updateStatus then deletes an uploaded ID range or tags it with a new status. A
 * single static lock serializes every step that touches the table.
 */
package com.welrovo.MoForMobile.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class LogProcedures {

	/**
	 * Static, so it is shared by every instance in the process, and no two threads can interleave
	 * bindings on the shared prepared statements.
	 */
	private static Object m_logTableLock = new Object();
	
	private DatabaseManager m_dbManager;
	private SQLiteStatement m_addLog;
	private SQLiteStatement m_updateStatus;
	private SQLiteStatement m_removeLogs;
	
	public void setDBManager(DatabaseManager dbManager) {
		m_dbManager = dbManager;
	}
	
	/**
	 * Must run after setDBManager and before insertLog or updateStatus. Any failure, including the
	 * closed-connection check, is caught and printed rather than passed to the caller.
	 */
	public void init() throws Exception {
		try {
			SQLiteDatabase conn = m_dbManager.getConnection();
			
			if(conn == null || !conn.isOpen()){
				throw new Exception("LocationProcedures: databaseconnection not open!");
			}

			String preparedAddLog = "INSERT INTO Logs("
				+ "Class, Function, Message, Level, LogTime, Uploadstatus)"
				+ " VALUES (?,?,?,?,?,?)";

			m_addLog = conn.compileStatement(preparedAddLog);
				
			// Both bounds are inclusive: minID 5 and maxID 9 touch rows 5 through 9.
			String preparedUpdateStatus = "UPDATE Logs "
				+ "SET Uploadstatus = ? "
				+ "WHERE LogID >= ? AND LogID <= ?;";
			
			m_updateStatus = conn.compileStatement(preparedUpdateStatus);
				
			String preparedRemoveLogs = "DELETE FROM Logs WHERE LogID >= ? AND LogID <= ?;";

			m_removeLogs = conn.compileStatement(preparedRemoveLogs);				
			
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Returns the new row's ID from executeInsert. Bindings are cleared after each insert so the
	 * reused statement carries no values into the next call.
	 */
	public long insertLog(String Class, String Function, String Message, String Level, String Timestamp, String UploadStatus) throws Exception {
		try {
			synchronized (m_logTableLock) {
				// Assign values for each column.
				m_addLog.bindString(1, Class);
				m_addLog.bindString(2, Function);
				m_addLog.bindString(3, Message);
				m_addLog.bindString(4, Level);
				m_addLog.bindString(5, Timestamp);
				m_addLog.bindString(6, UploadStatus);
				long result = m_addLog.executeInsert();
				
				m_addLog.clearBindings();
				return result;
			}	
		} catch(Exception e) {
			// Clears bindings on failure as well, so the next caller starts from an empty
			// statement.
			m_addLog.clearBindings();
			throw e;
		} 
	}
	
	public void updateStatus(long minID, long maxID, String status) throws Exception {
		try {	
			synchronized (m_logTableLock) {
				// Successfully uploaded logs are removed, all others get the new status
				if (!UploadStatus.success.equals(status)){		
					m_updateStatus.bindString(1, status);
					m_updateStatus.bindLong(2, minID);
					m_updateStatus.bindLong(3, maxID);
					m_updateStatus.execute();
					m_updateStatus.clearBindings();
				} else {
					m_removeLogs.bindLong(1, minID);
					m_removeLogs.bindLong(2, maxID);
					m_removeLogs.execute();
					m_removeLogs.clearBindings();
				}
				
				
			}
		} catch(Exception e) {
			// Both statements are cleared because the exception may come from either branch.
			m_removeLogs.clearBindings();
			m_updateStatus.clearBindings();
			throw e;
		}
	}
	
	/**
	 * Has no WHERE or ORDER BY, so it returns up to max rows in whatever order SQLite yields. The
	 * caller must close the cursor, and the lock covers only running the query, not reading rows.
	 */
	public Cursor getLatestLogs(int max){
		String sql = "SELECT LogID, Class, Function, Message, Level, LogTime, Uploadstatus FROM Logs LIMIT " + max;
		Cursor cursor;
		
		synchronized (m_logTableLock) {
			cursor = m_dbManager.getConnection().rawQuery(sql, null);			
		}
		
		return cursor;
		
	}
	
	/**
	 * Counts rows whose status is not or failed, and returns -1 if the query or cursor read
	 * throws.
	 */
	public int getNumLogsNotUploaded(){
		int num = -1;
		try {
			String sql;
			Cursor cursor;
			
			sql = "SELECT count(*) FROM Logs WHERE Uploadstatus = '" + UploadStatus.not + "' or Uploadstatus = '" + UploadStatus.failed + "';";
			
			synchronized (m_logTableLock) {
				cursor = m_dbManager.getConnection().rawQuery(sql, null);
			}
			
			cursor.moveToFirst();
			num = cursor.getInt(0);
			
			cursor.close();
		} catch (Exception e){
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Returns at most 100 pending rows, newest LogID first, and the caller must close the cursor.
	 */
	public Cursor getLogsNotUploaded(){
		String sql;
		Cursor cursor;
		
		sql = "SELECT LogID, Class, Function, Message, Level, LogTime, Uploadstatus FROM Logs WHERE Uploadstatus = '" + UploadStatus.not + "' or Uploadstatus = '" + UploadStatus.failed + "' ORDER BY LogID DESC LIMIT 100";
		synchronized (m_logTableLock) {
			cursor = m_dbManager.getConnection().rawQuery(sql, null);
		}
		
		return cursor;
	}
	
	/**
	 * Deletes every row with LogID up to and including maxLogID, and any error is only printed.
	 */
	public void cleanUpToID(int maxLogID){
		try{
			String sql = "DELETE FROM Logs WHERE LogID <= " + maxLogID;
			synchronized (m_logTableLock) {
				m_dbManager.getConnection().execSQL(sql);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Both bounds are inclusive: minLogID 3 and maxLogID 7 remove rows 3 to 7.
	 */
	public void cleanFromUntilID(int minLogID, int maxLogID){
		try{
			String sql = "DELETE FROM Logs WHERE LogID <= " + maxLogID + " AND LogID >= "+minLogID;
			synchronized (m_logTableLock) {
				m_dbManager.getConnection().execSQL(sql);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
