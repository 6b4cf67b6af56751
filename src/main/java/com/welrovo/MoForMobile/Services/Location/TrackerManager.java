/*
 * Records GPS fixes into database tracks and reports track and location counts to status
 * listeners. The setters must run before init, which subscribes to GPS and configuration events
 * and closes any tracks the database still holds as open. startTrack inserts a track row and adds
 * its ID to the user or auto running list. onLocationChanged writes each fix to every running
 * track, stopTrack moves an ID to the matching finished list, and deleteTrack drops it from all
 * four lists. onShutDown ends every track still running, and onEndTrackUpload resets the
 * stored-location count from the database.
 */
package com.welrovo.MoForMobile.Services.Location;

import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Configuration.IConfigurationManagerListener;
import com.welrovo.MoForMobile.Database.TrackProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.ITrackUploadStatusListener;
import com.welrovo.MoForMobile.util.M4DateUtils;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TrackerManager implements LocationListener, IConfigurationManagerListener, ITrackUploadStatusListener {
	
	/**
	 * Written as the description of each track still running when onShutDown ends it.
	 */
	private static final String SERVICE_SHUTDOWN = new String("SERVICE_SHUTDOWN");
	/**
	 * Written as the description of tracks that init finds unclosed in the database.
	 */
	private static final String FORCE_CLOSED = new String("FORCE_CLOSED");
	
	/**
	 * Decides which running and finished lists a track ID goes into; tracks of both kinds receive
	 * the same location fixes.
	 */
	public enum TrackType {
		TRACK_TYPE_USER,
		TRACK_TYPE_AUTO
	}
	
	private TrackProcedures m_trackProcs;
	private GPSServiceManager m_gpsServiceManager;
	private ConfigurationManager m_configurationManager;
	
	/**
	 * Database IDs of tracks started and not yet stopped or deleted, one list per type;
	 * getRunningTracks hands out these lists themselves, so callers see later changes.
	 */
	private List<Long> m_runningAutoTracks = new ArrayList<Long>();
	private List<Long> m_runningUserTracks = new ArrayList<Long>();
	
	private List<Long> m_finishedAutoTracks = new ArrayList<Long>();
	private List<Long> m_finishedUserTracks = new ArrayList<Long>();
	
	/**
	 * Counts fixes written since start, once per fix even when the fix went to tracks of both
	 * kinds; after each upload it is overwritten by the database's not-uploaded count.
	 */
	private int m_storedLocations = 0;
	
	/**
	 * Listeners are called directly from the method that changed a count; only stopTrack and
	 * deleteTrack guard each call separately.
	 */
	private List<ITrackerStatusListener> m_trackerListeners = new ArrayList<ITrackerStatusListener>();
	
	
	public void setTrackProcedures(TrackProcedures trackProcs) {
		m_trackProcs  = trackProcs;
	}

	public void setGpsServiceManager(GPSServiceManager gpsServiceManager) {
		m_gpsServiceManager = gpsServiceManager;
	}
	
	public void setconfigurationManager(ConfigurationManager configurationManager){
		this.m_configurationManager = configurationManager;
	}
	
	/**
	 * Exceptions, the precondition one included, are only logged and not rethrown, and any failure
	 * skips the remaining steps.
	 */
	public void init() throws Exception {
		try {
			if(m_trackProcs==null || m_gpsServiceManager==null) {
				throw new Exception("TrackerManager: preconditions not set!");
			}
			
			// subscribe, in order to capture incoming locations
			m_gpsServiceManager.subscribeListener(this); 
			
			//subscribe in order to get informed if configuration exists etc..
			this.m_configurationManager.subscribeListener(this);
			
			// close tracks left open by an earlier run
			List<Long> trackIDs = new ArrayList<Long>();
			// The IDs are read out and the cursor is closed before any update runs, so the updates
			// don't change rows while the cursor over them is still open.
			Cursor c = m_trackProcs.getUnclosedTracks();
			
			while(c.moveToNext()) {
				trackIDs.add(c.getLong(c.getColumnIndex("TrackID")));
			}
			c.close();
			
			for (long trackID: trackIDs) {
				// Each track gets an empty title, FORCE_CLOSED as its description and the current
				// time as its end, the same update that stopTrack makes with user-given text.
				m_trackProcs.updateTrack(trackID, "", FORCE_CLOSED, M4DateUtils.getDateString(new Date()));
			}
			
			this.updateConfig();
			
		} catch(Exception ex) {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "onStartup", "Message: "+ex.getMessage(), "ERROR");
		}
	}
	
	/**
	 * The running lists are left as they are after this, so the database rows are ended while the
	 * in-memory counts stay unchanged.
	 */
	public void onShutDown() {
		try {
			// stop capturing incoming locations
			m_gpsServiceManager.unsubscribeListener(this);
			
			// update started tracks and set track end
			for (long trackID: m_runningAutoTracks) {
				m_trackProcs.updateTrack(trackID, "", SERVICE_SHUTDOWN, M4DateUtils.getDateString(new Date()));
			}
			for (long trackID: m_runningUserTracks) {
				m_trackProcs.updateTrack(trackID, "", SERVICE_SHUTDOWN, M4DateUtils.getDateString(new Date()));
			}
			
		} catch (Exception ex) {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "onShutDown", "Message: "+ex.getMessage(), "ERROR");
		}
	}
	
	public void subscribeListener(ITrackerStatusListener listener) {
		m_trackerListeners.add(listener);
		
		// A new listener gets the current counts at once instead of waiting for the next change.
		listener.onNumFinishedTracksChanged(m_finishedUserTracks.size(), m_finishedAutoTracks.size());
		listener.onNumStartedTracksChanged(m_runningUserTracks.size(), m_runningAutoTracks.size());
		listener.onNumStoredLocationsChanged(m_storedLocations);
	}
	
	public void unsubscribeListener(ITrackerStatusListener listener) {
		m_trackerListeners.remove(listener);
	}
	
	public long startTrack(Date deviceTime, TrackType type) throws Exception {
		AppManagerSingleton.getLogManager().add("TrackerManager",  "startTrack", "Starting track of type " + type.toString(), "INFO");
		// The start location is the GPS manager's last known fix; the private overload skips
		// inserting it when it is null.
		return startTrack(deviceTime, m_gpsServiceManager.getLastLocation(), type);
	}
	
	private long startTrack(Date deviceTime, Location startLocation, TrackType type) throws Exception {
		try {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "startTrack", "Starting track...", "INFO");
			
			// The track key is the MD5 of the device UUID joined to the current time in
			// milliseconds, so two tracks started in the same millisecond on one device get the
			// same key.
			long trackID = m_trackProcs.insertTrack(
					MD5Creator.String2MD5(AppManagerSingleton.getRegistrationStorage().getUUID()+(new Date()).getTime()), 
					null, 
					null, 
					"no", 
					M4DateUtils.getDateString(new Date()), 
					null);
			
			// Any type other than AUTO, TRACK_TYPE_USER included, goes to the user list.
			if (type == TrackType.TRACK_TYPE_AUTO) {
				m_runningAutoTracks.add(trackID);
			} else {
				m_runningUserTracks.add(trackID);
			}
			
			// addLocation takes a list of track IDs, so the start fix is written to this one track
			// only and not to the other tracks already running.
			List<Long> trackList = new ArrayList<Long>();
			trackList.add(trackID);
			
			// insert the startlocation
			if(startLocation != null) {
				addLocation(startLocation, trackList);
			}
			
			for(ITrackerStatusListener listener: m_trackerListeners) {
				listener.onNumStartedTracksChanged(m_runningUserTracks.size(), m_runningAutoTracks.size());
			}
			
			AppManagerSingleton.getLogManager().add("TrackerManager",  "startTrack", "Starting track...done (trackid = "+trackID+")", "INFO");
			return trackID;
		} catch(Exception ex) {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "startTrack", "Message"+ex.getMessage(), "ERROR");
			// Failures are logged and rethrown; a failure after insertTrack leaves the new ID in
			// its running list.
			throw ex;
		}
	}
	
	public void stopTrack(long trackID, String title, String description) throws Exception {
		try {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "stopTrack", "Stopping track with ID "+trackID+"...", "INFO");
			
			m_trackProcs.updateTrack(trackID, title, description, M4DateUtils.getDateString(new Date()));
			
			// Boxing to Long picks remove(Object), which reports whether the ID was there, so only
			// a running track moves to a finished list; stopping an unknown ID still updates its
			// database row.
			if(m_runningAutoTracks.remove(Long.valueOf(trackID))) {
				m_finishedAutoTracks.add(trackID);
			}
			if(m_runningUserTracks.remove(Long.valueOf(trackID))) {
				m_finishedUserTracks.add(trackID);
			}
			
			// Each listener call has its own try, so one failing listener neither stops the others
			// nor fails the stop, whose database update is already done.
			for(ITrackerStatusListener listener: m_trackerListeners) {
				try {
					listener.onNumStartedTracksChanged(m_runningUserTracks.size(), m_runningAutoTracks.size());
					listener.onNumFinishedTracksChanged(m_finishedUserTracks.size(), m_finishedAutoTracks.size());
				} catch(Exception ex) {
					AppManagerSingleton.getLogManager().add("TrackerManager",  "stopTrack", "Stopping track with ID "+trackID+"...listeners failed: " + ex.getMessage(), "INFO");
				}
			}
			
			AppManagerSingleton.getLogManager().add("TrackerManager",  "stopTrack", "Stopping track with ID "+trackID+"...done", "INFO");
		} catch(Exception ex) {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "stopTrack", "Stopping track with ID "+trackID+"...failed: " + ex.getMessage(), "ERROR");
			throw ex;
		}
	}
	
	public void deleteTrack(long trackID) throws Exception{
		try {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "deleteTrack", "Deleting track with ID "+trackID+"...", "INFO");
			
			// The database row goes first; if removeTrack throws, the lists and listeners stay
			// unchanged and the exception reaches the caller.
			m_trackProcs.removeTrack(trackID);
			
			// A deleted track leaves the running and the finished lists.
			m_runningAutoTracks.remove(Long.valueOf(trackID));
			m_runningUserTracks.remove(Long.valueOf(trackID));
			m_finishedAutoTracks.remove(Long.valueOf(trackID));
			m_finishedUserTracks.remove(Long.valueOf(trackID));
			
			for(ITrackerStatusListener listener: m_trackerListeners) {
				try {
					listener.onNumStartedTracksChanged(m_runningUserTracks.size(), m_runningAutoTracks.size());
					listener.onNumFinishedTracksChanged(m_finishedUserTracks.size(), m_finishedAutoTracks.size());
				} catch(Exception ex) {
					AppManagerSingleton.getLogManager().add("TrackerManager",  "stopTrack", "Stopping track with ID "+trackID+"...listeners failed: " + ex.getMessage(), "INFO");
				}
			}
			
			AppManagerSingleton.getLogManager().add("TrackerManager",  "deleteTrack", "Deleting track with ID "+trackID+"...done", "INFO");
			
		} catch(Exception ex) {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "deleteTrack", "Deleting track with ID "+trackID+"...failed", "INFO");
			throw ex;
		}
	}
	
	public Cursor getTrackLocations(long trackID) {
		return m_trackProcs.getTrackLocations(trackID);
	}
	
	public Cursor getTrackMetaData(long trackID) {
		return null;
	}
	
	public void removeTrack(int trackID) {
		m_trackProcs.removeTrack(trackID);
	}
	
	/**
	 * Returns the live list rather than a copy, and returns null only for a null type.
	 */
	public List<Long> getRunningTracks(TrackType type) {
		if(type==TrackType.TRACK_TYPE_USER) {
			return m_runningUserTracks;
		} else if (type==TrackType.TRACK_TYPE_AUTO) {
			return m_runningAutoTracks;
		} 
		return null;
	}
	
	public List<Long> getFinishedTracks(TrackType type) {
		if(type==TrackType.TRACK_TYPE_USER) {
			return m_finishedUserTracks;
		} else if (type==TrackType.TRACK_TYPE_AUTO) {
			return m_finishedAutoTracks;
		} 
		return null;
	}
	
	/**
	 * One location row is inserted and assigned to every ID in the list, stamped with the fix time
	 * and with the current time as the record time.
	 */
	private void addLocation(Location loc, List<Long> assignedTrackIDs) throws Exception {
		try {
			
			m_trackProcs.insertLocationAssignToTracks(
					M4DateUtils.getDateString(loc.getTime()),
					loc.getLongitude(),
					loc.getLatitude(),
					loc.getAltitude(),
					loc.getAccuracy(),
					loc.getBearing(),
					loc.getSpeed(),
					M4DateUtils.getDateString(new Date()),
					"no",
					assignedTrackIDs);
		} catch(Exception ex) {
			AppManagerSingleton.getLogManager().add("TrackerManager",  "addLocation", "Message" + ex.getMessage(), "ERROR");
			throw ex;
		}
	}
	
	/***************************
	 * EVENT HANDLERS 
	 **************************/
	
	@Override
	public void onLocationChanged(Location location) {
		try {
			// With one user track and one auto track running, the fix is inserted twice, once per
			// list, while m_storedLocations rises by one.
			if(m_runningUserTracks.size()>0)
			{
				addLocation(location, m_runningUserTracks);
			}
			if(m_runningAutoTracks.size()>0) {
				addLocation(location, m_runningAutoTracks);
			}
			
			// The counter moves only while at least one track is running, so fixes that arrive
			// with no track open are neither stored nor counted.
			if(m_runningUserTracks.size()>0 || m_runningAutoTracks.size()>0) {
				m_storedLocations++;
				for(ITrackerStatusListener listener: m_trackerListeners) {
					listener.onNumStoredLocationsChanged(m_storedLocations);
				}
			}
		} catch (Exception ex) {
			// A failed insert lands here before the counter moves, so that fix is dropped and not
			// counted.
			AppManagerSingleton.getLogManager().add("TrackerManager",  "onLocationChanged", "Message: "+ex.getMessage(), "ERROR");
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onConfigurationDownloaded(ConfigurationManager.DownloadStatus status,
			JSONObject configuration, String message) {
		
		// this configuration could be changed
		updateConfig();
	}
	
	
	private void updateConfig(){
	}

	@Override
	public void onStartTrackUpload() {
		
	}

	@Override
	public void onEndTrackUpload(long trackID, String status) {
		try {
			// The database count replaces the local one, so locations that have been uploaded drop
			// out of the number that listeners see.
			m_storedLocations = m_trackProcs.getNumLocationsNotUploaded();
			
			for(ITrackerStatusListener listener: m_trackerListeners) {
				listener.onNumStoredLocationsChanged(m_storedLocations);
			}
		} catch(Exception ex) {
			// failures are ignored here
		}
		
	}
}
