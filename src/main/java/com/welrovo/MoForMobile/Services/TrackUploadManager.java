/*
 * Runs track uploads one at a time and reports their start and end to subscribed listeners. The
 * constructor builds a TrackUploader with the context, the track settings from the configuration
 * manager and a Handler bound to the constructing thread's looper. prepareUpload hands that
 * uploader to an UploadTrackTask and marks an upload pending; TrackUploader reports completion by
 * sending UPLOAD_TRACKS to the handler, which clears the flag, notifies listeners and may start
 * the next round. setTrackProcedures must be called before any upload, since both the uploader and
 * the end handling read the track procedures.
 */
package com.welrovo.MoForMobile.Services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovo.MoForMobile.Database.TrackProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.Location.TrackConfigParser;
import com.welrovo.MoForMobile.Services.Location.TrackConfigSettings;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class TrackUploadManager 
{
	/**
	 * Static, so each new instance overwrites the handler and uploader of any earlier one.
	 */
	private static Handler m_handler = null; 

	private TrackProcedures m_trackProcs;
	private Context m_context;
	private boolean m_trackUploadPending = false;
	private List<ITrackUploadStatusListener> m_uploadListeners = new ArrayList<ITrackUploadStatusListener>();
	private static TrackUploader m_trackUploader;

	public TrackUploadManager(Context context)
	{
		m_context = context;
		
		m_trackUploader = new TrackUploader();
		
		m_trackUploader.setContext(m_context);

		TrackConfigSettings trackSettings = (TrackConfigSettings) AppManagerSingleton.getConfigurationManager().getConfigSetting(TrackConfigParser.TRACKCONFIGPARSER);
		m_trackUploader.setTrackSettings(trackSettings);
		
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					Bundle bundle = msg.getData();
		    		// A "result" entry is mapped through UploadManager.getUploadStatus; without it
		    		// an "uploadstatus" entry is used; with neither the upload counts as failed.
		    		String uploadStatus = UploadStatus.failed;
		    		
		    		if (bundle.get("result") == null)
		        	{
		    			if (bundle.getString("uploadstatus") != null)
		    				uploadStatus = bundle.getString("uploadstatus");
		        	}
		    		else
		    		{
		        		uploadStatus = UploadManager.getUploadStatus((String) bundle.get("result"));
		    		}
		    			    		
		    		// Stays -1 when the message has no track ID, as with the messages
		    		// TrackUploader sends itself when nothing was ready or upload threw.
		    		long trackID = -1;
					
					if (bundle.containsKey(TrackUploader.TRACKID))
						trackID = bundle.getLong(TrackUploader.TRACKID);
					
					switch (msg.what) 
					{
						// UPLOAD_TRACKS is the only code TrackUploader sends.
						case UploadManager.UPLOAD_TRACKS:
						{
							signalTrackUploadEnd(trackID, uploadStatus);
						} break;
						
						
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		
		m_trackUploader.setHandler(m_handler);		
	}	
	
	public void setTrackProcedures(TrackProcedures trackprocs)
	{
		m_trackProcs = trackprocs;
		m_trackUploader.setTrackProcs(m_trackProcs);
	}
	
	public void prepareUpload()
	{
		// Cleared only by signalTrackUploadEnd. Until the UPLOAD_TRACKS message arrives, further
		// calls do nothing.
		if (!m_trackUploadPending)
		{
			try
			{
				signalTracksUploadStart();
				
				UploadTrackTask utt = new UploadTrackTask();
				utt.execute(m_trackUploader, null, null);
				
				m_trackUploadPending = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
	
	private void signalTracksUploadStart()
	{
		// Each listener call is guarded separately, so one failing listener does not stop the
		// rest.
		for(ITrackUploadStatusListener l:m_uploadListeners)
		{
			try 
			{
				l.onStartTrackUpload();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}					
		}
	}
	
	private void signalTrackUploadEnd(long trackID, String status)
	{	
		// Cleared before listeners run, so a listener may start the next upload itself from
		// onEndTrackUpload.
		m_trackUploadPending = false;
		
		for(ITrackUploadStatusListener l:m_uploadListeners)
		{
			try 
			{
				l.onEndTrackUpload(trackID, status);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Drains a backlog: after a successful upload with more than 100 tracks still ready,
		// another round starts at once; otherwise the next round waits for a later prepareUpload.
		// If a listener already started one, this call does nothing because the flag is set again.
		if (m_trackProcs.getTrackReadyForUploadCount() > 100 && status.equals(UploadStatus.success))
		{
			prepareUpload();
		}
	}

	public void subscribeListener(ITrackUploadStatusListener listener)
	{
		try
		{
			// A listener already present is not added twice, so it is notified once per event.
			if (!m_uploadListeners.contains(listener))
				m_uploadListeners.add(listener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void unsubscribeListener(ITrackUploadStatusListener listener)
	{
		try
		{
			m_uploadListeners.remove(listener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
