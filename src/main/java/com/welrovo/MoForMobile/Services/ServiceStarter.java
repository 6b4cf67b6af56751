/*
 * Starts and stops the app's background services around shared singletons. startServices opens and
 * initialises the database, initialises location state, starts GPSService and TimerService, and
 * registers the GPS strategy manager for app status changes. stopServices stops both services,
 * closes the database connection and removes that registration. m_started is set at the end of
 * startServices and cleared by stopServices; both log the currently running services.
 */
package com.welrovo.MoForMobile.Services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.welrovo.MoForMobile.Database.DatabaseManager;
import com.welrovo.MoForMobile.Database.DatabaseSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.DatabaseManagerSingleton;
import com.welrovo.MoForMobile.Services.Location.GPSService;
import com.welrovo.MoForMobile.Services.Location.TrackConfigParser;
import com.welrovo.MoForMobile.Services.Location.TrackConfigSettings;
import com.welrovo.MoForMobile.Services.Timer.TimerService;

public class ServiceStarter 
{
	
	private static Intent m_gpsIntent = new Intent();
	
	/**
	 * Kept static so stopServices can stop TimerService with the same Intent that started it; for
	 * GPSService, stopServices uses an Intent supplied by the caller.
	 */
	private static Intent m_timerIntent = new Intent();

	
	public static boolean m_started = false;
	
	
    public static void startServices(Context context)
    {
    	AppManagerSingleton.getLogManager().add("ConfigurationServices", "startServices", "Starting services...", "INFO");
		
    	// Each step's failure is logged and start-up continues, so a database failure does not
    	// stop the services from being started.
    	try
    	{
	    	initDatabase();
    	}
    	catch (Exception e) 
    	{
    		AppManagerSingleton.getLogManager().add("ServiceStarter", "startServices", "Failed to initialise database: " + e.getMessage(), "ERROR");
		}
    	
    	try 
    	{
			LocationInfoSingleton.init();
		}
    	catch (Exception e) 
    	{
    		AppManagerSingleton.getLogManager().add("ServiceStarter", "startServices", "Failed to initialise LocationInfoSingleton: " + e.getMessage(), "ERROR");
		}
    	
	    try
		{
	    	m_gpsIntent.setClass(context, GPSService.class);
			
			context.startService(m_gpsIntent);
		}
	    catch (Exception e) 
		{
	    	AppManagerSingleton.getLogManager().add("ServiceStarter", "startServices", "Failed to initialise GPSService: " + e.getMessage(), "ERROR");
		}
    	
	    // These three calls sit outside any try block, so an exception here propagates to the
	    // caller before TimerService is started and before m_started is set.
	    LocationInfoSingleton.m_gpsServiceManager.init(context);
	    
    	LocationInfoSingleton.m_gpsStrategyManager.init();    
    	
    	AppManagerSingleton.subscribeAppStatusListener(LocationInfoSingleton.m_gpsStrategyManager);
    	
	    try
		{
	    	m_timerIntent.setClass(context, TimerService.class);
			context.startService(m_timerIntent);
		}
	    catch (Exception e) 
		{
	    	AppManagerSingleton.getLogManager().add("ServiceStarter", "startServices", "Failed to initialise TimerService: " + e.getMessage(), "ERROR");
		}
		
		AppManagerSingleton.getLogManager().add("ConfigurationServices", "startServices", "Starting services...done", "INFO");
		
		
		// read running services:
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// getRunningServices(30) returns at most 30 entries, so longer lists are cut short in the
		// log.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(30))
		{
			AppManagerSingleton.getLogManager().add("ServiceStarter", "Runningservices", service.service.getClassName(), "INFO");
		}
		
		m_started = true;
    }
    
    
	
	public static void stopServices(Context context, Intent intent) throws Exception
	{
		// Declared to throw, but every exception inside is caught and printed; if a step throws,
		// the later steps are skipped, yet m_started is still cleared.
		try
		{
			// The caller's Intent is retargeted to GPSService, so any Intent can be passed in to
			// stop it.
			intent.setClass(context, GPSService.class);
			context.stopService(intent);
			context.stopService(m_timerIntent);
			
			
			// read running services:
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(30)) 
			{
				AppManagerSingleton.getLogManager().add("ServiceStarter", "Runningservices", service.service.getClassName(), "INFO");
			}
			
			// close DB
			
			DatabaseManager dbMgr = DatabaseManagerSingleton.m_dbMgr;
			
			dbMgr.getConnection().close();
			
			AppManagerSingleton.unsubscribeAppStatusListener(LocationInfoSingleton.m_gpsStrategyManager);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		m_started = false;
	}
	
	
	private static void initDatabase() throws Exception
    {
		DatabaseManager dbMgr = DatabaseManagerSingleton.m_dbMgr;
			
		dbMgr.openDatabase();
			
		DatabaseSettings dbSettings = new DatabaseSettings();



		// read reset-db-table-setting from configuration
		
		PictureConfigSettings pictConfSettings = (PictureConfigSettings)AppManagerSingleton.getConfigurationManager().getConfigSetting(PictureConfigParser.PICTURECONFIGPARSER);

		TrackConfigSettings trackConfSettings = (TrackConfigSettings)AppManagerSingleton.getConfigurationManager().getConfigSetting(TrackConfigParser.TRACKCONFIGPARSER);
		
		// Only the picture settings are checked; this exception reaches startServices, which logs
		// it and carries on without an initialised database.
		if(pictConfSettings == null)
		{
			throw new Exception("initDatabase: No configuration settings available!");
		}
		
		// Location and picture tables take their reset flags from configuration; the log and
		// config tables and the whole database are not reset from here.
		dbSettings.resetLocationTables = trackConfSettings.reset_db_tables;
		dbSettings.resetLogTables = false;
		dbSettings.resetPictureTables = pictConfSettings.reset_db_tables;
		dbSettings.resetConfigTables = false;
		dbSettings.resetDB = false;

		// The settings are stored on the manager before any table or procedure initialisation
		// below runs.
		dbMgr.setDatabaseSettings(dbSettings);

			
			// Logs
			
		DatabaseManagerSingleton.m_logProcs.init();
		dbMgr.initConfigTables();

			
		dbMgr.initLocationTables();
			
		dbMgr.initPictureTables();
			
			
		// Procedure objects are initialised after their tables, except the log procedures, which
		// are initialised first.
		DatabaseManagerSingleton.m_confProcs.init();
		DatabaseManagerSingleton.m_locProcs.init();
		DatabaseManagerSingleton.m_picProcs.init();
    }

    
    public static void updateServices()
    {
    	
    }
    
    
}
