/*
 * Stores configuration strings in the Configuration table and reads back the most recent one.
 * setDBManager and then init must run before insertConfig, because init compiles the insert
 * statement on the manager's open connection. A static lock serialises use of the compiled
 * statement and the read query.
 */
package com.welrovo.MoForMobile.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

public class ConfigurationProcedures {
	
	// Configuration Table Procedures
	private final static String INSERTconfig = "INSERT INTO Configuration (Config) VALUES (?)";
	private SQLiteStatement m_configurationInsert;	
	/**
	 * Static, so the lock is shared by every instance, not only by one object.
	 */
	private static Object m_configTableLock = new Object();
	
	private DatabaseManager m_dbManager;

	public void setDBManager(DatabaseManager dbManager) {  m_dbManager = dbManager; }
	
	/**
	 * Fails with an exception when the manager's connection is null or closed, leaving the insert
	 * statement uncompiled.
	 */
	public void init() throws Exception{
		try{
			SQLiteDatabase conn = m_dbManager.getConnection();
			if (conn == null || !conn.isOpen()){
				AppManagerSingleton.getLogManager().add("ConfigurationProcedures", "init", "Database" +
						"connection not open!", "ERROR");
				throw new Exception("ConfigurationProcedures: databaseconnection not open!");
			}
			m_configurationInsert = conn.compileStatement(INSERTconfig);
			
		}catch(Exception ex){
			AppManagerSingleton.getLogManager().add("ConfigurationProcedures", "init", "Error trying to build statements: " + ex.getMessage(), "ERROR");
			throw ex;
		}
	}
	
	
	
	public long insertConfig(String config) throws Exception {
		long result = -1;
		try{
			synchronized(m_configTableLock)
			{
				// Bind, execute and clear all happen under the lock, so the next caller always
				// starts from an empty binding.
				m_configurationInsert.bindString(1, config);
				// Returns the new row id from executeInsert.
				result = m_configurationInsert.executeInsert();
				m_configurationInsert.clearBindings();
			}
			return result;
		} catch(Exception ex)
		{
			AppManagerSingleton.getLogManager().add("ConfigurationProcedures", "insertConfig", "Exception: " + ex.getMessage(), "ERROR");
			m_configurationInsert.clearBindings();
			throw ex;
		} 
	}
	
	public String getLastConfig() throws Exception {
		try{
			// ConfigID is the table's INTEGER PRIMARY KEY, so the highest id is the most recently
			// inserted row.
			String sql = "SELECT Config FROM Configuration ORDER BY ConfigID DESC LIMIT 1";		
			Cursor c = null;
			String res = null;		
			synchronized(m_configTableLock)
			{
				try {
					c = m_dbManager.getConnection().rawQuery( sql,null);
					// An empty table leaves res null; a query error is also swallowed here and
					// ends up in the same state.
					if (c.moveToFirst()){
						res = c.getString(c.getColumnIndex("Config"));
					}
				}
				catch (Exception ex) {
					// a failed query is reported below as a missing result
				}
				finally {
					if (c != null) c.close();
				}
			}
			// Both an empty table and a failed query end up here and surface as this single
			// exception.
			if (res == null) throw new Exception("No result received!");
			return res;
		}
		catch(Exception ex){
			AppManagerSingleton.getLogManager().add("ConfigurationProcedures", "getLastConfig", "Exception: " + ex.getMessage(), "ERROR");			
			throw ex;
		}
	}
}
