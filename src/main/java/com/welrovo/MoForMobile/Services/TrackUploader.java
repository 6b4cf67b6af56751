/*
 * Uploads the first track ready for upload together with its ready locations, handing the network
 * work to MultipartUploadService. upload builds the track JSON, writes it to a file and starts the
 * service with that path, the target url, a parcelable body builder and a ResultReceiver. When the
 * service reports back, the receiver calls clean to store the upload status on the sent rows and
 * then forwards the result bundle to the handler. In the service, MultipartEntityBuilder reads the
 * file back and signs its content into the request body.
 */
package com.welrovo.MoForMobile.Services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.Database.TrackProcedures;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.General.StorageLocation;
import com.welrovo.MoForMobile.JSon.JSonTracks;
import com.welrovo.MoForMobile.Services.Location.TrackConfigSettings;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one ready track per call. Each call ends with a message with what == UPLOAD_TRACKS to
 * the handler, sent either from the result receiver or directly below.
 */
public class TrackUploader 
{
	/**
	 * Intent extra key carrying the JSON file path, read back by MultipartEntityBuilder in the
	 * upload service.
	 */
	private static final String TRACKS_FILE_LOCATION = "tracksjson";
	/**
	 * Bundle key for a track ID; TrackUploadManager takes the ID from a result message when this
	 * key is present.
	 */
	public static final String TRACKID = "trackid";
	
	private TrackProcedures m_trackProcs;
	private TrackConfigSettings m_trackSettings;
	private Context m_context;
	private Handler m_handler;
	/**
	 * Location IDs of the track in flight. upload starts the list afresh, and clean marks them with
	 * the upload status and then resets the list.
	 */
	private List<Long> m_tracklocationIDs = new ArrayList<Long>();
	private Long m_trackID;
	
	public void setTrackProcs(TrackProcedures trackProcs) 
	{
		m_trackProcs = trackProcs;
	}

	public void setContext(Context context) 
	{
		m_context = context;
	}

	public void setTrackSettings(TrackConfigSettings trackSettings) 
	{
		m_trackSettings = trackSettings;
	}

	public void setHandler(Handler handler) 
	{
		m_handler = handler;
	}

	public void upload()
	{
		try
		{
			// Only the first row is used, so one call uploads at most one track.
			Cursor ctrack = m_trackProcs.getTrackReadyForUpload();
			
			if (ctrack != null && ctrack.getCount() > 0)
			{
				ctrack.moveToFirst();
				
				// TrackID is read as an int and widened to long.
				m_trackID = (long) ctrack.getInt(ctrack.getColumnIndex("TrackID"));
				Cursor ctrackLocations = m_trackProcs.getTrackLocationsReadyForUpload(m_trackID);
				
				final int locationIDIndex = ctrackLocations.getColumnIndex("LocationID");
				// IDs are collected before the JSON is built, so clean marks exactly the locations
				// that were sent.
				m_tracklocationIDs.clear();
				
				while (ctrackLocations.moveToNext())
				{
					m_tracklocationIDs.add(ctrackLocations.getLong(locationIDIndex));
				}
				// The loop above left the cursor past the last row; rewinding gives
				// JSonTracks.create the cursor in its starting position.
				ctrackLocations.moveToPosition(-1);
				
				JSONObject jsonObject = JSonTracks.create(ctrack, ctrackLocations);
				
				ctrack.close();
				ctrackLocations.close();
				
			    Intent intent = new Intent();
				// With no handler, onReceiveResult runs on whichever thread delivers the result;
				// the message below hands control back to the handler's thread.
				intent.putExtra("resultreceiver", new ResultReceiver(null) 
					{
					    @Override
					    protected void onReceiveResult (int resultCode, Bundle resultData)
					    {
					    	String uploadStatus = UploadStatus.failed;
					    	
					    	// Without a "result" entry the upload is taken as failed, and clean
					    	// marks the rows with that status before the handler hears of it.
					    	if (resultData.get("result") != null)
					    	{
					    		uploadStatus = UploadManager.getUploadStatus((String)resultData.get("result"));
					    	}
					    	
					    	clean(uploadStatus);
							
					    	//forward to TrackUploadManager
							Message msg = new Message();
							msg.what = UploadManager.UPLOAD_TRACKS;
							// The service's bundle is forwarded unchanged, so the handler resolves
							// the status from the same "result" entry.
							msg.setData(resultData);
							m_handler.sendMessage(msg);
					    }
					});
				
				//save location
				String fileLocation = StorageLocation.getLocationDirectory() + "/" + "ready_tracks.txt";
			    OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(fileLocation));
			    fos.write(jsonObject.toString());
			    fos.close();
				
				//pass the filelocation of the json to share it in other processes
				intent.putExtra(TRACKS_FILE_LOCATION, fileLocation);
				intent.putExtra("uploadtype", "GPSTracks");
		    	intent.putExtra("url", m_trackSettings.save_track_url);
		    	// The service recreates this builder through its CREATOR and uses it to assemble
		    	// the request body.
		    	intent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));
		    	intent.setClass(m_context, MultipartUploadService.class);
		    	m_context.startService(intent);
			}
			else
			{
				if (ctrack != null)
				{
					try
					{
						ctrack.close();
					}
					catch(Exception e)
					{
					}
				}
				
				//no tracks to upload, TrackUploadTask should be finished
				Message msg = new Message();
				// Nothing ready: success is reported so TrackUploadManager clears its pending
				// flag; clean is not called because nothing was sent.
				msg.what = UploadManager.UPLOAD_TRACKS;
				
				Bundle b = new Bundle();
				b.putString("uploadstatus", UploadStatus.success);
				msg.setData(b);
				m_handler.sendMessage(msg);
			}
			
		}
		catch (Exception e)
		{
			//fails, TrackUploadTask should be finished
			Message msg = new Message();
			// Any exception still ends with an UPLOAD_TRACKS message, so the pending flag in
			// TrackUploadManager never stays set after a failed call; rows are not marked on this
			// path.
			msg.what = UploadManager.UPLOAD_TRACKS;
			
			Bundle b = new Bundle();
			b.putString("uploadstatus", UploadStatus.failed);
			msg.setData(b);
			m_handler.sendMessage(msg);
		}
	}
	
	/**
	 * Both removals run before the in-flight locations and track are marked with status, so the
	 * marks set by this call are not touched by this call's removals. Every exception is
	 * swallowed; one thrown partway leaves the IDs unreset.
	 */
	public void clean(String status)
	{
		try
		{
			if (m_trackProcs == null)
				throw new Exception("JSonTracks: locationProcedures not set!");
			
			m_trackProcs.removeUploadedTracks();
			m_trackProcs.removeUploadedUnreferencedLocations();
			
			m_trackProcs.setTrackLocationsUploadStatus(status, m_tracklocationIDs, this.m_trackID);	
			m_trackProcs.setTracksUploadStatusOnFinishedTracks(status, m_trackID);
			
			m_tracklocationIDs =  new ArrayList<Long>();
			m_trackID = -1L;
		}
		catch(JSONException e)
		{
			
		}
		catch (Exception e)
		{
			
		}				
	}
	
	/**
	 * Carries no state across the parcel: writeToParcel writes nothing and the Parcel constructor
	 * reads nothing, so the instance rebuilt in the service behaves like the one sent.
	 */
	public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder
	{

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

		}

		private MultipartEntityBuilder(Parcel in)
		{
		}
		
		@SuppressWarnings("unused")
		public static final Parcelable.Creator<MultipartEntityBuilder> CREATOR = new Parcelable.Creator<MultipartEntityBuilder>()
		{
			public MultipartEntityBuilder createFromParcel(Parcel in) {
	            return new MultipartEntityBuilder(in);
	        }

	        public MultipartEntityBuilder[] newArray(int size) {
	            return new MultipartEntityBuilder[size];
	        }
	    };
		
		/**
		 * Reads the JSON file named by the tracksjson extra and posts it as the single "json"
		 * part, with the MD5 of the content plus HardCodedValues.HardCodedPassword appended to the
		 * text. readLine drops line terminators, so a multi-line file is joined into one line
		 * before hashing, and the hash covers the exact text that is sent.
		 */
		public MultipartEntity buildMultipartEntity(String type, Intent intent) throws Exception	{
			//create multipart json & upload this
	    	MultipartEntity reqEntity = new MultipartEntity();
	    	Bundle extras = intent.getExtras();
	    	
	    	// A missing path fails the build with an exception instead of sending an empty body.
	    	if (extras.get(TRACKS_FILE_LOCATION) == null)
	    		throw new Exception("TrackUploader: buildMultipartEntity -> GPSTracks - tracksjson empty!");

	    	String json = (String)extras.get(TRACKS_FILE_LOCATION);

	    	//TODO: Max file size might be an issue -> streaming??
	    	
	    	//read file
	    	BufferedReader r = new BufferedReader(new FileReader(json));
	    	StringBuilder total = new StringBuilder();
	    	String line;
	    	
	    	while ((line = r.readLine()) != null) {
	    	    total.append(line);
	    	}
	    	r.close();
	    	
	    	//create string body
	    	StringBody jsonBody = new StringBody(total + MD5Creator.String2MD5(total + HardCodedValues.HardCodedPassword));
	    	
	    	reqEntity.addPart("json", jsonBody);
	    	return reqEntity;
		}		
	}	
}
