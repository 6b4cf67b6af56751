/*
 * Runs one location upload at a time and tells subscribed listeners when each one starts and ends.
 * prepareUpload() starts an UploadLocationsTask with the shared LocationUploader; the uploader's
 * reply arrives as a Message on the handler built in the constructor, which works out a status and
 * a location count. Only messages with what == 2 end an upload. Ending clears the pending flag
 * and, after a successful upload that leaves more than 100 locations stored, starts another round.
 */
package com.welrovo.MoForMobile.Services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovo.MoForMobile.Database.LocationProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.Location.TrackConfigParser;
import com.welrovo.MoForMobile.Services.Location.TrackConfigSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationUploadManager {
	
	private Context m_context;

	private boolean m_locationUploadPending = false;
	/**
	 * Static, so constructing another manager replaces the uploader and handler that every
	 * instance uses.
	 */
	private static LocationUploader m_locationUploader;
	private static Handler m_handler = null;
	private List<ILocationUploadStatusListener> m_uploadListeners;
	
	private LocationProcedures m_locProcs;
	
	public LocationUploadManager(Context context){
		m_uploadListeners = new ArrayList<ILocationUploadStatusListener>();
		m_context = context;
		
		m_locationUploader = new LocationUploader();
		m_locationUploader.setContext(m_context);
		m_locationUploader.setTrackSettings((TrackConfigSettings) AppManagerSingleton.getConfigurationManager().getConfigSetting(TrackConfigParser.TRACKCONFIGPARSER));
		
		// The no-argument Handler binds to the Looper of the creating thread, so the constructor
		// must run on a thread that has one.
		m_handler = new Handler() { 
			@Override
	        public void handleMessage(Message msg) { 
				try {
					Bundle b = msg.getData();
					// Status rules: a "result" string is mapped through
					// UploadManager.getUploadStatus; without one, an "uploadstatus" string is used
					// as it is; with neither key, the status stays failed.
					String uploadStatus = UploadStatus.failed;
					if(b.get("result") == null){
						if(b.getString("uploadstatus") != null)
							uploadStatus = b.getString("uploadstatus");
					}
					else{
						uploadStatus = UploadManager.getUploadStatus((String)b.get("result"));
					}
					
					// -1 means the count is unknown, for example when the uploader found no
					// locations and sent no count.
					int locationCount = -1;
					
					if(b.containsKey(LocationUploader.LOCATIONCOUNT))
						locationCount = b.getInt(LocationUploader.LOCATIONCOUNT);
					
					// LocationUploader sets what = 2 on every message it sends; messages with
					// other values are ignored.
					if(msg.what == 2){
						signalLocationsUploadEnd(locationCount, uploadStatus);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

	        } 
	     }; 
	     
	     m_locationUploader.setHandler(m_handler);
	}
	
	public void setLocationProcedures(LocationProcedures locprocs){
		this.m_locProcs = locprocs;
		m_locationUploader.setLocProcs(m_locProcs);
	}
	
	public void prepareUpload(){
		// While an upload is pending, further calls do nothing; the flag is set only after
		// execute() returns without throwing.
		if(!m_locationUploadPending){
			try{
				signalLocationsUploadStart();
				// The task gets the shared uploader as its parameter.
				new UploadLocationsTask().execute(m_locationUploader, null, null);
				m_locationUploadPending = true;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void signalLocationsUploadStart(){
		ILocationUploadStatusListener currentListener;
		for(Iterator<ILocationUploadStatusListener> i = m_uploadListeners.iterator(); i.hasNext();){
			currentListener = i.next();
			try{
				currentListener.onStartLocationUpload();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void signalLocationsUploadEnd(int locationCount, String uploadStatus){
		// Cleared before the listeners run, so prepareUpload() below can start a new round.
		m_locationUploadPending = false;
		ILocationUploadStatusListener currentListener;
		for(Iterator<ILocationUploadStatusListener> i = m_uploadListeners.iterator(); i.hasNext();){
			currentListener = i.next();
			try{
				currentListener.onEndLocationUpload(locationCount, uploadStatus);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Example: a successful upload that leaves 250 locations stored starts another round; 100
		// or fewer, or any status other than success, ends the chain.
		if(m_locProcs.getLocationCount() > 100
				&& uploadStatus.equals(UploadStatus.success)){
			prepareUpload();
		}
	}
	
	public void subscribeListener(ILocationUploadStatusListener listener){
		try{
			// The contains check makes a repeated subscribe a no-op, so each listener gets one
			// callback per event.
			if(!m_uploadListeners.contains(listener))
				m_uploadListeners.add(listener);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void unsubscribeListener(ILocationUploadStatusListener listener){
		try{
			// Removing a listener that is not subscribed leaves the list unchanged.
			m_uploadListeners.remove(listener);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
