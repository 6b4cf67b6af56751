/*
 * Reads the locations ready for upload, writes them as JSON to a file and starts
 * MultipartUploadService with the file path, count, type and URL in the Intent. The nested builder
 * reads that file back, appends an MD5 digest and returns it as the "json" multipart part. When
 * the service replies through the ResultReceiver, clean() deletes the uploaded time range on
 * success and the reply goes to the handler as a what = 2 Message. The empty and error paths send
 * their what = 2 message at once instead.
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

import com.welrovo.MoForMobile.Database.LocationProcedures;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.General.StorageLocation;
import com.welrovo.MoForMobile.JSon.JSonLocationSet;
import com.welrovo.MoForMobile.Services.Location.TrackConfigSettings;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class LocationUploader {
	
	private Context m_context;
	private Handler m_handler;
	private LocationProcedures m_locProcs;
	
	private TrackConfigSettings m_trackSettings;
	
	/**
	 * GPS timestamps of the first and last row in the current batch; they bound the range that
	 * clean() removes after the reply.
	 */
	private String m_min_gps_time;
	private String m_max_gps_time;
	
	public static String LOCATION_UPLOADTYPE = "GPSTracks";
	public static final String LOCATIONCOUNT = "locationcount";
	/**
	 * Intent extra key for the JSON file path, shared with the nested builder.
	 */
	private static final String LOCATIONS_FILE_LOCATION = "locationsjson";
	
	public void setLocProcs(LocationProcedures locProcs){
		this.m_locProcs = locProcs;
	}
	
	public void setContext(Context context){
		this.m_context = context;
	}
	
	public void setHandler(Handler handler){
		this.m_handler = handler;
	}
	
	public void setTrackSettings(TrackConfigSettings trackSettings){
		this.m_trackSettings = trackSettings;
	}
	
	public void upload(){
		Cursor c = null;
		try{
			c = m_locProcs.getLocationsReadyForUpload();
			
			// The count and the first and last GPS times are taken before the JSON is built; the
			// cursor is then rewound to before the first row, because setGPSTimes leaves it on the
			// last row, and it is closed once the JSON exists.
			if(c != null && c.getCount() > 0){
				//get number of locations from cursor
				int countLocations = c.getCount();
				//set start- and endtime of collected locations -> needed for cleaning
				setGPSTimes(c);
				//move to position before first entry
				c.moveToPosition(-1);
				
				//createJSon
				JSONObject obj = JSonLocationSet.create(c);
				
				//close cursor
				c.close();
				
				Intent intent = new Intent();
				// Runs clean() before forwarding, so the rows are already deleted when the manager
				// checks the remaining count to decide on another round.
				ResultReceiver receiver = new ResultReceiver(null){
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData){
						// Without a "result" key the status stays failed and nothing is removed.
						String uploadStatus = UploadStatus.failed;
						if(resultData.get("result") != null)
							uploadStatus = UploadManager.getUploadStatus((String)resultData.get("result"));
						clean(uploadStatus);
						Message msg = new Message(); 
						msg.what = 2;
						msg.setData(resultData);
						m_handler.sendMessage(msg);
		        	}
				};
				intent.putExtra("resultreceiver", receiver);
				
				// Only the path travels in the Intent, not the whole JSON; every upload overwrites
				// this same file.
				String fileLocation = StorageLocation.getLocationDirectory() + "/ready_locations.txt";
				OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(fileLocation));
				fos.write(obj.toString());
				fos.close();
				
				intent.putExtra(LOCATIONS_FILE_LOCATION, fileLocation);
				// Lets the manager's handler report how many locations were sent.
				intent.putExtra(LOCATIONCOUNT, countLocations);
				intent.putExtra("uploadtype", LOCATION_UPLOADTYPE);
				intent.putExtra("url", this.m_trackSettings.save_track_url);
				intent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));
				intent.setClass(m_context, MultipartUploadService.class);
				m_context.startService(intent);
				
			}
			else{
				if(c != null){
					try{
						c.close();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// No ready locations counts as success and carries no count, so the manager
				// reports -1.
				Message msg = new Message(); 
				msg.what = 2;
				Bundle b = new Bundle();
				b.putString("uploadstatus", UploadStatus.success);
				msg.setData(b);
				m_handler.sendMessage(msg);
			}
		}
		catch(Exception ex){
			// Any exception, whether from the query, building the JSON, writing the file or
			// starting the service, reports failed and deletes nothing.
			Message msg = new Message(); 
			msg.what = 2;
			Bundle b = new Bundle();
			b.putString("uploadstatus", UploadStatus.failed);
			msg.setData(b);
			m_handler.sendMessage(msg);
		}
	}
	
	private void setGPSTimes(Cursor c){
        // Cleared first, so a null or empty cursor leaves both bounds null.
        m_min_gps_time = null;
        m_max_gps_time = null;
        if(c != null){
	        // moveToFirst and moveToLast return false on an empty cursor, so a bound is read only
	        // when that row exists.
	        if(c.moveToFirst())
	        	m_min_gps_time = c.getString(c.getColumnIndex("TimestampGPS"));
	        if(c.moveToLast())
	        	m_max_gps_time = c.getString(c.getColumnIndex("TimestampGPS"));
        }
	}
	
	public void clean(String uploadStatus){
		try{
			//remove the uploaded locations only if the upload was successful
			if(uploadStatus.equals(UploadStatus.success)){
				m_locProcs.removeUploadedLocations(m_min_gps_time, m_max_gps_time);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Stateless Parcelable like the registration builder, but it reads the JSON from the file
	 * named in the Intent, not from an extra.
	 */
	public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder {
		
		private MultipartEntityBuilder(Parcel in){
			
		}

		public static final Parcelable.Creator<MultipartEntityBuilder> CREATOR
        	= new Parcelable.Creator<MultipartEntityBuilder>() {
				
	            public MultipartEntityBuilder createFromParcel(Parcel in) {
	                return new MultipartEntityBuilder(in);
	            }
	
	            public MultipartEntityBuilder[] newArray(int size) {
	                return new MultipartEntityBuilder[size];
	            }
	        };
		@Override
		public MultipartEntity buildMultipartEntity(String type, Intent intent)	throws Exception {
			MultipartEntity reqEntity = new MultipartEntity();
			String data = "";
			Bundle b = intent.getExtras();
			if(b.get(LOCATIONS_FILE_LOCATION) != null) 
			{
				String fileLocation = (String)b.get(LOCATIONS_FILE_LOCATION);
				BufferedReader r = new BufferedReader(new FileReader(fileLocation));
			    StringBuilder total = new StringBuilder();
			    String line;
			    // readLine drops line breaks, so the lines are joined with nothing between them.
			    while ((line = r.readLine()) != null) {
			        total.append(line);
			    }
			    r.close();
			    data = total.toString();
			}else{
				throw new Exception("TrackUploader: buildMultipartEntity -> GPSTracks - tracksjson empty!");
			}
			
			// The JSON text is followed directly by the MD5 of that text joined with a constant
			// from HardCodedValues.
			String fullData = data + MD5Creator.String2MD5(data + HardCodedValues.HardCodedPassword);
			StringBody sb = new StringBody(fullData, Charset.forName("UTF-8"));
			reqEntity.addPart("json", sb);
			
			return reqEntity;
		}

		@Override
		public int describeContents() {
			// The parcel holds no file descriptors, so no content flags apply.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
		}
	}
}
