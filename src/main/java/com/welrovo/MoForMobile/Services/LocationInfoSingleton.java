/*
 * Holds the app's location, picture and upload managers in static fields and wires them together.
 * The constructor stores the context and creates the config and location tables; init() must come
 * after it, because it locks on that stored context while it builds the GPS, tracker, timer,
 * upload and picture managers in dependency order. Listener subscriptions link them: the tracker
 * hears track uploads, the picture manager hears picture uploads, the upload manager hears the
 * picture manager, and the timer drives the upload manager. Each phase sets its static flag only
 * on success, so after an exception a later call runs that phase again.
 */
package com.welrovo.MoForMobile.Services;

import android.content.Context;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.DatabaseManagerSingleton;
import com.welrovo.MoForMobile.Services.Location.GPSServiceManager;
import com.welrovo.MoForMobile.Services.Location.GPSStrategyManager;
import com.welrovo.MoForMobile.Services.Location.TrackerManager;

public class LocationInfoSingleton {
	
	/**
	 * Public and static so other components read the managers directly; each stays null until
	 * init() assigns it.
	 */
	public static GPSStrategyManager m_gpsStrategyManager;
	public static GPSServiceManager m_gpsServiceManager;
	public static TrackerManager m_trackerManager;
	public static TimerServiceManager m_timerServiceManager;
	public static LocationUploadManager m_locationUploadManager;
	public static LogUploadManager m_logUploadManager;
	public static TrackUploadManager m_trackUploadManager;
	public static UploadManager m_uploadManager;
	public static PictureManager m_pictureManager;
	public static PictureUploadManager m_pictureUploadManager;
	
	/**
	 * Set only after both table setups succeed; a failure leaves it false, so the next
	 * construction tries again.
	 */
	public static boolean constructorInit = false;
	public static boolean initInit = false;
	private static Context m_context;
	
	public LocationInfoSingleton(Context context){
		synchronized(this){
			if(!constructorInit){
				m_context = context;
				try{
					// Config tables are created before location tables.
					DatabaseManagerSingleton.m_dbMgr.initConfigTables();
					DatabaseManagerSingleton.m_dbMgr.initLocationTables();
					constructorInit = true;
				}
				catch(Exception ex) { ex.printStackTrace(); }
			}
		}
	}
	
	public static void init(){
		
		try{
			// Locks on the context stored by the constructor; if no constructor has run, m_context
			// is null, the synchronized statement throws NullPointerException, and the outer catch
			// only prints it.
			synchronized(m_context){
			
				if(!initInit){
					//create GPSStrategyManager
					m_gpsStrategyManager = new GPSStrategyManager();
					//create GPSServiceManager
					m_gpsServiceManager = new GPSServiceManager();
					//create TrackerManager
					m_trackerManager = new TrackerManager();
					
					//init GPSServiceManager
					m_gpsServiceManager.setconfigurationManager(AppManagerSingleton.getConfigurationManager());
					//init GPSStrategyManager
					m_gpsStrategyManager.setConfigurationManager(AppManagerSingleton.getConfigurationManager());
					// The service manager must exist before it is handed to the strategy manager,
					// which is why it is created above.
					m_gpsStrategyManager.setGPSServiceManager(m_gpsServiceManager);
					//init TrackerManager
					m_trackerManager.setGpsServiceManager(m_gpsServiceManager);
					m_trackerManager.setTrackProcedures(DatabaseManagerSingleton.m_trackProcs);
					m_trackerManager.setconfigurationManager(AppManagerSingleton.getConfigurationManager());
					// Called only after the service manager, track procedures and configuration
					// are set.
					m_trackerManager.init();
					
					//create TimerServiceManager
					m_timerServiceManager = new TimerServiceManager();
					
					m_timerServiceManager.setConfigurationManager(AppManagerSingleton.getConfigurationManager());
					// The timer is initialised with the stored context before any listeners are
					// subscribed to it.
					m_timerServiceManager.init(m_context);
					
					//create upload managers
					m_locationUploadManager = new LocationUploadManager(m_context);
					m_locationUploadManager.setLocationProcedures(DatabaseManagerSingleton.m_locProcs);
					m_logUploadManager = new LogUploadManager(m_context);
					m_logUploadManager.setLogProcedures(DatabaseManagerSingleton.m_logProcs);
					m_trackUploadManager = new TrackUploadManager(m_context);
					m_trackUploadManager.setTrackProcedures(DatabaseManagerSingleton.m_trackProcs);
					// Track upload results flow to the tracker manager.
					m_trackUploadManager.subscribeListener(m_trackerManager);
					m_pictureUploadManager = new PictureUploadManager(m_context);
					m_pictureUploadManager.setPictureProcedures(DatabaseManagerSingleton.m_picProcs);
					m_pictureUploadManager.setConfigurationManager(AppManagerSingleton.getConfigurationManager());
					// Initialised after its procedures and configuration are set.
					m_pictureUploadManager.init();
					
					//create PictureManager
					m_pictureManager = new PictureManager();
					m_pictureManager.setGpsServiceManager(m_gpsServiceManager);
					m_pictureManager.setConfigurationManager(AppManagerSingleton.getConfigurationManager());
					m_pictureManager.setPictureProcedures(DatabaseManagerSingleton.m_picProcs);
					m_pictureManager.init();
					// Picture upload results flow to the picture manager, which must be
					// initialised first.
					m_pictureUploadManager.subscribeListener(m_pictureManager);
					
					m_uploadManager = new UploadManager(m_context);
					m_uploadManager.setLocationUploadManager(m_locationUploadManager);
					m_uploadManager.setLogUploadManager(m_logUploadManager);
					m_uploadManager.setTrackUploadManager(m_trackUploadManager);
					m_uploadManager.setPictureUploadManager(m_pictureUploadManager);
					// Events from the picture manager reach the upload manager, which by now holds
					// all four upload managers.
					m_pictureManager.subscribeListener(m_uploadManager);
					
					m_timerServiceManager.subscribeConfigListener(AppManagerSingleton.getConfigurationManager());
					// The timer drives the combined upload manager, not the single upload
					// managers.
					m_timerServiceManager.subscribeUploadListener(m_uploadManager);
					
					// Called only after the upload listener is subscribed above.
					m_timerServiceManager.resetUploadTask();
					
					// Set last, so an exception anywhere above leaves it false and the next init()
					// builds every manager again.
					initInit = true;
				}
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
	
}
