/*
 * Stores taken pictures and keeps listeners informed. savePicture writes a Picture row through
 * PictureProcedures, then tells every subscribed listener about the save and the new row count.
 * The GPS service manager, picture procedures and configuration manager come in through setters;
 * init checks the first two and then deletes files in the picture directory that no row refers to.
 * As a listener it re-announces the row count when a picture upload ends and copies default
 * coordinates from the picture settings after a configuration download.
 */
package com.welrovo.MoForMobile.Services;

import android.location.Location;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Configuration.IConfigurationManagerListener;
import com.welrovo.MoForMobile.Database.PictureProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.StorageLocation;
import com.welrovo.MoForMobile.Services.Location.GPSServiceManager;
import com.welrovo.MoForMobile.util.M4DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PictureManager implements IPictureUploadStatusListener, IConfigurationManagerListener {
	private static String CLASSNAME = "PictureManager";
	private ConfigurationManager m_configurationManager;
	private GPSServiceManager m_gpsServiceManager;
	private PictureProcedures m_pictureProcedures;
	/**
	 * Default coordinates, -1.0 until onConfigurationDownloaded copies them from the settings.
	 */
	private double m_longitude = -1.0;
	private double m_latitude = -1.0;
	/**
	 * Maximum fix age, in milliseconds, used by isGPSOKForPicture.
	 */
	public static long MAX_TIME_GPS_LOCATION_MS = 20 * 1000;
	public static long MAX_TIME_PICTURE_GPS_LOCATION_MS = 80 * 1000;
	private List<IPictureManagerListener> m_pictureListeners = new ArrayList<IPictureManagerListener>();
	
	public void setGpsServiceManager(GPSServiceManager a_gpsServiceManager) {
		m_gpsServiceManager = a_gpsServiceManager;
	}

	public void setConfigurationManager(ConfigurationManager a_configManager) {
		m_configurationManager = a_configManager;
		// Subscribing here is what makes onConfigurationDownloaded get called.
		m_configurationManager.subscribeListener(this);
	}
	
	public void setPictureProcedures(PictureProcedures a_pictureProcedures) {
		m_pictureProcedures = a_pictureProcedures;
	}
	
	public void init() throws Exception {
		// Only these two are checked; the configuration manager may still be unset.
		if (m_gpsServiceManager == null || m_pictureProcedures == null) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "init","PictureManager: preconditions not met!", "ERROR");
			throw new Exception("PictureManager: preconditions not met!");
		}
		cleanPictureDir();
	}

	
	public boolean isGPSOKForPicture() {
		Location loc = m_gpsServiceManager.getLastLocation();
		long device_timestamp = m_gpsServiceManager.getLastLocationTimestamp();
		
		return isGPSOkForPicture(loc, device_timestamp, MAX_TIME_GPS_LOCATION_MS);
	}

	private boolean isGPSOkForPicture(  Location loc, long device_timestamp, long maxtime) {
		boolean result = false;
		if (loc != null) {
			// A timestamp of -1 means no fix time is known, which always fails.
			if (device_timestamp != -1) {
				long currTime = new Date().getTime();
				// Example: a fix 15000 ms old passes the 20000 ms limit and a 25000 ms one fails;
				// the fix must also report an accuracy of 100 or less.
				if(currTime - device_timestamp < maxtime) {
					if(loc.getAccuracy() <= 100) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	
	public int getPictureCount() {
		return m_pictureProcedures.getPictureCount();
	}
	
	public void savePicture(String filename, String title, String description, boolean sendEmailToSelf, Location gpsLocation) {
		AppManagerSingleton.getLogManager().add("PictureManager", "savePicture", "filename: " + filename, "TRACE");
		Picture picture = new Picture();
		picture.m_title = title;
		picture.m_description = description;
		picture.m_fileName = filename;
		picture.m_sendEmailToSelf = sendEmailToSelf;
		picture.m_location = gpsLocation;
		picture.m_deviceTime = M4DateUtils.getDateString(new Date());
		
		try {
			// On a database failure the method returns early, so listeners hear nothing.
			m_pictureProcedures.addPicture(picture);
		} catch(Exception ex) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "savePicture" , "Add picture failed: " + ex.getMessage(), "ERROR");
			return;
		}
		
		for (IPictureManagerListener listener : m_pictureListeners) {
			try {
				listener.onPictureSaved(filename, title, description);
			} catch(Exception ex) {
				ex.printStackTrace();
				AppManagerSingleton.getLogManager().add(CLASSNAME, "savePicture" , "call to onPictureSaved-listener failed: " + ex.getMessage(), "ERROR");
			}
		}
		
		// Re-read after the insert, so listeners get the total including the new picture.
		int numPicturesInDB = m_pictureProcedures.getPictureCount();  
		for (IPictureManagerListener listener : m_pictureListeners) {
			try {
				listener.onNumberSavedPicturesChanged(numPicturesInDB);
			} catch(Exception ex) {
				ex.printStackTrace();
				AppManagerSingleton.getLogManager().add(CLASSNAME, "savePicture" , "call to onNumberSavedPicturesChanged-listener failed: " + ex.getMessage(), "ERROR");
			}
		}
	}
	
	/**
	 * Deletes a file only when its full path matches no stored filename exactly, so rows must
	 * store paths in the same form as File.getPath.
	 */
	private void cleanPictureDir() {
		AppManagerSingleton.getLogManager().add(CLASSNAME, "cleanPictureDir" , "start", "TRACE");
		// delete all files from picture-directory that are not in the picture-table of the DB
		/*
		 * - get all filenames from picture DB
		 * - get all files from picture-directory
		 * - filter value not in DB-list
		 * - delete filtered list
		 */
		List<String> pictureFileNames = m_pictureProcedures.getPictureFilenames();
		File dir = new File(StorageLocation.getPictureDirectory());
		File[] files = dir.listFiles();
		
		List<String> filesToRemove = new ArrayList<String>();
		
		for (final File file : files) {
			boolean found = false;
			for(String s : pictureFileNames){
				if (s.equals(file.getPath())) {
					found = true;
				}
			}
			if (!found) {
				filesToRemove.add(file.getPath());
			}
		}

		// Paths are collected first and deleted afterwards; a failed delete is logged as a warning
		// and the loop goes on.
		for (String remove : filesToRemove) {
			File file = new File(remove);
			AppManagerSingleton.getLogManager().add(CLASSNAME, "cleanPictureDir" , "remove filename: " + remove, "TRACE");
			if(!file.delete()) {
				AppManagerSingleton.getLogManager().add(CLASSNAME, "cleanPictureDir" , "Could not remove file!", "WARNING");
			}
		}
		
		AppManagerSingleton.getLogManager().add(CLASSNAME, "cleanPictureDir" , "end", "TRACE");
	}
	
	public void subscribeListener(IPictureManagerListener a_listener) {
		try {
			if (false == m_pictureListeners.contains(a_listener)) {
				m_pictureListeners.add(a_listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppManagerSingleton.getLogManager().add(CLASSNAME, "subscribeListener" ,"error: " + e.getMessage(), "WARNING");
		}
	}

	public void unsubscribeListener(IPictureManagerListener a_listener) {
		try {
			m_pictureListeners.remove(a_listener);
		} catch (Exception e) {
			e.printStackTrace();
			AppManagerSingleton.getLogManager().add(CLASSNAME, "unsubscribeListener" ,"error: " + e.getMessage(), "WARNING");
		}
	}
	
	@Override
	public void onStartPictureUpload() {
		// Do nothing
	}

	@Override
	public void onEndPictureUpload(String a_status) {
		// Recounted after an upload so listeners see the table size that the upload left behind.
		int numPicturesInDB = m_pictureProcedures.getPictureCount();  
		for (IPictureManagerListener listener : m_pictureListeners) {
			try {
				listener.onNumberSavedPicturesChanged(numPicturesInDB);
			} catch(Exception ex) {
				ex.printStackTrace();
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onEndPictureUpload" ,"error: " + ex.getMessage(), "ERROR");
			}
		}
	} 
	
	@Override
	public void onConfigurationDownloaded(ConfigurationManager.DownloadStatus a_status, JSONObject a_json,  String a_message) {
		// A null JSON is ignored; otherwise the setting stored under "picture" is cast to
		// PictureConfigSettings and its defaults are copied.
		if (a_json != null) {
			PictureConfigSettings config = (PictureConfigSettings)m_configurationManager.getConfigSetting(PictureConfigParser.PICTURECONFIGPARSER);
			m_latitude = config.default_latitude;
			m_longitude = config.default_longitude;
		}
	} 
}
