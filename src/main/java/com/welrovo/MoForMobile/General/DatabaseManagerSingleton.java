package com.welrovo.MoForMobile.General;

import android.content.Context;

import com.welrovo.MoForMobile.Database.ConfigurationProcedures;
import com.welrovo.MoForMobile.Database.DatabaseManager;
import com.welrovo.MoForMobile.Database.DatabaseSettings;
import com.welrovo.MoForMobile.Database.LocationProcedures;
import com.welrovo.MoForMobile.Database.LogProcedures;
import com.welrovo.MoForMobile.Database.PictureProcedures;
import com.welrovo.MoForMobile.Database.TrackProcedures;
import com.welrovo.MoForMobile.Services.UploadManager;

public class DatabaseManagerSingleton
{
	public static DatabaseManager m_dbMgr;
	public static LocationProcedures m_locProcs;
	public static TrackProcedures m_trackProcs;
	public static PictureProcedures m_picProcs;
	public static LogProcedures m_logProcs;
	public static ConfigurationProcedures m_confProcs;
	public static DatabaseSettings m_dbSettings;
	public static UploadManager m_uploadManager;

	// make singleton
	private static boolean initialized = false;

	/**
	 * Creates the database manager and the procedure objects on the static fields. The settings
	 * reach the manager before any tables are created. Each set of tables is created before the
	 * matching procedures' init call.
	 */
	public DatabaseManagerSingleton(Context context, DatabaseSettings dbSettings) throws Exception
	{
		synchronized (this) 
		{
			if(!initialized)
			{
				m_dbSettings = dbSettings;
				try 
				{
					//Initialize: Create the DBManager to connect to SQLite DB
					m_dbMgr = new DatabaseManager(context);
					// m_dbSettings is this same object, so the manager receives resetDB already
					// false, and the caller's settings are changed as well.
					dbSettings.resetDB = false;

					//Initialize: once instantiated initalize the database
					m_dbMgr.setDatabaseSettings(m_dbSettings);

					//Initialize: Create the logprocedures for logging purposes - all logging is done through this object
					m_dbMgr.initLogTables();
					m_logProcs = new LogProcedures();
					m_logProcs.setDBManager(m_dbMgr);
					m_logProcs.init();

					//Initialize: create DB tables required to log configuration
					m_dbMgr.initConfigTables();
					m_confProcs = new ConfigurationProcedures();
					m_confProcs.setDBManager(m_dbMgr);
					m_confProcs.init();

					//Initialize: create DB tables required to log locations
					m_locProcs = new LocationProcedures();
					m_locProcs.setDBManager(m_dbMgr);
					m_dbMgr.initLocationTables();
					m_locProcs.init();

					//Initialize: create DB tables required to log tracks
					m_trackProcs = new TrackProcedures();
					m_trackProcs.setDBManager(m_dbMgr);
					m_dbMgr.initTrackTables();
					m_trackProcs.init();

					//Initialize: create the procedures for pictures
					m_picProcs = new PictureProcedures();
					m_picProcs.setDBManager(m_dbMgr);
					initialized = true;
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					// The exception is rethrown after printing, and fields assigned before the
					// failure keep their values.
					throw e;
				}
			}
		}
	}
}
