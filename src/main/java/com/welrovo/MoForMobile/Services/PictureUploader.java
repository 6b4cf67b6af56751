/*
 * Uploads one picture per call. upload picks the next pending picture row from PictureProcedures
 * whose file is not already in flight, builds its JSON, and starts MultipartUploadService with an
 * Intent. That Intent carries the file path, JSON, target URL, a parcelable MultipartEntityBuilder
 * and a ResultReceiver. Each outcome reaches the Handler from setHandler as a message with what
 * UPLOAD_PICTURES: success when nothing is eligible, failed when preparation throws, or the
 * service's result bundle once the receiver fires. The receiver also removes uploaded pictures
 * from the database and disk, or records a failed attempt. The procedures, context, handler and
 * settings setters must be called before upload.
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

import com.welrovo.MoForMobile.Database.PictureProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.JSon.JSonPicture;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class PictureUploader 
{
	private static String CLASSNAME = "PictureUploader";
	
	public static String PICTURE_UPLOADTYPE = "Picture";

	private PictureProcedures m_pictureProcs;
	
	private Handler m_handler;
	
	private Context m_context;
	
	private PictureConfigSettings m_pictureSettings;
	
	private boolean m_forced;
	
	/**
	 * Paths of files whose upload request has been started but whose result has not arrived yet.
	 * Both upload and the receiver guard it with the monitor of m_handler, so a concurrent call
	 * does not send the same file twice.
	 */
	private List<String> m_filesInRequest = new ArrayList<String>();
	
	
	/**
	 * Carries no state: writeToParcel writes nothing and createFromParcel ignores the parcel. This
	 * lets it travel inside the Intent and be recreated on the service side, where
	 * buildMultipartEntity is called with that Intent.
	 */
	public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder 
	{

		private MultipartEntityBuilder(Parcel in)
		{
		}

		@Override
		public MultipartEntity buildMultipartEntity(String uploadType, Intent intent) throws Exception
		{
			MultipartEntity reqEntity = null;
			
			try
			{
				reqEntity = new MultipartEntity();
				
				Bundle extras = intent.getExtras();
				
				// Both extras are put on the Intent by upload; a missing one aborts the build with
				// an exception that is logged and rethrown.
				if(extras.get("picturejson")==null)
				{
					throw new Exception("MultipartUploadService: buildMultipartEntity -> GPSPicture - picturejson empty!");
				}
				
				if(extras.get("picturefile")==null)
				{
					throw new Exception("MultipartUploadService: buildMultipartEntity -> GPSPicture - picturefile empty!");
				}
				
				
				String json = (String)extras.get("picturejson");
				
				// Appends the MD5 digest of the JSON text concatenated with
				// HardCodedValues.HardCodedPassword; the digest covers the JSON as it was before
				// this append.
				json += MD5Creator.String2MD5(json+HardCodedValues.HardCodedPassword);
				
				StringBody jsonBody =  new StringBody(json, Charset.forName("UTF-8"));
				
				reqEntity.addPart("json", jsonBody);
			
				
				String fileName = (String)extras.get("picturefile");
				
				File file = new File(fileName);
				
				// The file is attached by path; upload checked that it existed before starting the
				// service.
				FileBody bin = new FileBody(file);
				
				reqEntity.addPart("picture_file", bin);
			}
			catch (Exception e) 
			{
				AppManagerSingleton.getLogManager().add(CLASSNAME, "buildMultipartEntity", "Exception: " + e.getMessage(), "ERROR");
				throw e;
			}
			
			return reqEntity;
		}

		@Override
		public int describeContents()
		{
			
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}
		
		public static final Parcelable.Creator<MultipartEntityBuilder> CREATOR = new Parcelable.Creator<MultipartEntityBuilder>()
		{
			
			@Override
			public MultipartEntityBuilder createFromParcel(Parcel in)
			{
				return new MultipartEntityBuilder(in);
			}

			@Override
			public MultipartEntityBuilder[] newArray(int size)
			{
				return new MultipartEntityBuilder[size];
			}
			
		};
		
	}
	
	
	public void setPictureProcs(PictureProcedures pictureProcs)
	{
		m_pictureProcs = pictureProcs;
	}
	
	
	public void setContext(Context context)
	{
		m_context = context;
	}
	
	
	public void setHandler(Handler handler)
	{
		m_handler = handler;
	}
	
	
	public void setPictureSettings(PictureConfigSettings pictureSettings)
	{
		m_pictureSettings = pictureSettings;
	}
	
	
	public void setForced(boolean forced)
	{
		m_forced = forced;
	}
	
	
	public void upload()
	{
		try 
		{
			Cursor cursor = m_pictureProcs.getPictureReadyForUpload();
			// Only the first row's attempt count is tested. Example: unforced with
			// FailedUploadAttempts 6 gives 6 > 5, so nothing is uploaded and success is reported;
			// at 5 the picture is still tried. A forced round ignores the count.
			if(cursor == null || !cursor.moveToFirst() || (!m_forced && getUploadAttempts(cursor)>5))
			{
				if(cursor != null)
				{
					cursor.close();
				}
				
				Message msg = new Message();
				
				// end of upload
				msg.what = UploadManager.UPLOAD_PICTURES;
				
				Bundle bundle = new Bundle();
				
				// An empty queue, or a first row over the attempt limit, is reported as success
				// rather than failure.
				bundle.putString("uploadstatus", com.welrovo.MoForMobile.Database.UploadStatus.success);
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
			else
			{
				int pictureID = getPictureID(cursor);
				
				String pictureFileName = getFileName(cursor);
				
				synchronized(m_handler)
				{
					// Skips rows whose file is already in flight and moves the cursor along, so
					// JSON creation later reads the chosen row. If every remaining row is in
					// flight, the file name becomes null and the round is cancelled.
					while(m_filesInRequest.contains(pictureFileName))
					{
						if(cursor.moveToNext())
						{
							pictureID = getPictureID(cursor);
							pictureFileName = getFileName(cursor);
						}
						else
						{
							pictureFileName = null;
							break;
						}
					}
				}
				
				boolean cancel = false;
				
				if(pictureFileName == null)
				{
					cancel = true;
				}
				else 
				{
					File file = new File(pictureFileName);
					// A row whose file no longer exists is removed from the database before
					// cancelling, so it is not picked again.
					if(!file.isFile())
					{
						cleanDB(pictureID);
						cancel = true;
					}
				}
				
				
				if(cancel)
				{
					cursor.close();
					// Handled by the outer catch, which sends a failed message to the handler.
					throw new Exception("Picturename not valid!");
				}
	
				
				JSONObject jsonObject;
			
				try
				{
					// Reads the row the cursor currently points at, which is why the cursor is
					// closed only after this call.
					jsonObject = JSonPicture.create(cursor, m_pictureProcs);
				}
				catch (Exception e) 
				{
					AppManagerSingleton.getLogManager().add(CLASSNAME, "upload", "creating json picture failed: " + e.getMessage(), "ERROR");
					throw e;
				}
				finally
				{
					cursor.close();
				}
				
					// Make a call to the service with proper parameters
				
				Intent intent = new Intent();
				
				// With a null Handler the callback is not posted to any looper and runs on the
				// thread that delivers the result, hence the locking around m_filesInRequest.
				intent.putExtra("resultreceiver", new ResultReceiver(null)
				{
					
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) 
					{
						String uploadStatus = com.welrovo.MoForMobile.Database.UploadStatus.failed;
						String fileName = null;
						
						if(resultData.get("result")!=null)
						{
							uploadStatus = UploadManager.getUploadStatus((String)resultData.get("result"));
						}
						
						// Without requestdata the database row and file are left unchanged, but
						// the end message is still sent.
						if(resultData.containsKey("requestdata"))
						{
							Bundle requestData = resultData.getBundle("requestdata");
							
							int pictureID = requestData.getInt("pictureID");
							fileName = requestData.getString("filename");
							
							clean(uploadStatus, fileName, pictureID);
						}
						else
						{
							AppManagerSingleton.getLogManager().add(CLASSNAME, "RESULTRECEIVER", "REQUESTDATA_BUNDLE not set!", "ERROR");
						}
						
						Message msg = new Message();
						
						// end of upload
						msg.what = UploadManager.UPLOAD_PICTURES;
						
						// The service's whole result bundle is forwarded, so the handler finds its
						// "result" key and maps it again.
						msg.setData(resultData);
						
						synchronized(m_handler)
						{
							m_filesInRequest.remove(fileName);
						}
						
						m_handler.sendMessage(msg);
					}
				
				});
				
				intent.putExtra("picturefile", pictureFileName);
				intent.putExtra("uploadtype", PICTURE_UPLOADTYPE);
				intent.putExtra("picturejson", jsonObject.toString());
					
				// Filename and ID travel through the service inside requestdata so the receiver
				// can clean up the matching row and file.
				Bundle requestData = new Bundle();
				
				requestData.putString("filename", pictureFileName);
				requestData.putInt("pictureID", pictureID);
				
				intent.putExtra("requestdata", requestData);
				
				intent.putExtra("url", m_pictureSettings.save_picture_url);
				
				intent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));

				
				// start the service
				intent.setClass(m_context, MultipartUploadService.class);
				
				// Added before startService so that a concurrent upload call already skips this
				// file.
				synchronized(m_handler)
				{
					m_filesInRequest.add(pictureFileName);
				}
				
				m_context.startService(intent);
			}
		
		} 
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "upload", "Exception: " + e.getMessage(), "ERROR");
			
			// send message to signalize abort of upload
			Message msg = new Message();
			
			msg.what = UploadManager.UPLOAD_PICTURES;
			
			Bundle bundle = new Bundle();
			
			bundle.putString("uploadstatus", com.welrovo.MoForMobile.Database.UploadStatus.failed);
			msg.setData(bundle);
			
			m_handler.sendMessage(msg);
		}
		
	}
	
	
	
	private int getPictureID(Cursor cursor)
	{
		// The -1 default is returned only for a null cursor.
		int pictureID = -1;
		
		if(cursor != null)
		{
			pictureID = cursor.getInt(cursor.getColumnIndex("PictureID"));
		}
		
		return pictureID;
	}
	
	
	private String getFileName(Cursor cursor)
	{
		String fileName = "";
		
		if(cursor != null)
		{
			fileName = cursor.getString(cursor.getColumnIndex("Filename"));
		}
		
		return fileName;
	}
	
	
	private int getUploadAttempts(Cursor cursor)
	{
		int failedUploadAttempts = -1;
		
		if(cursor != null)
		{
			failedUploadAttempts = cursor.getInt(cursor.getColumnIndex("FailedUploadAttempts"));
		}
		
		return failedUploadAttempts;
	}
	
	
	private void cleanDB(int pictureID) throws Exception
	{
		m_pictureProcs.removeUploadedPicture(pictureID);
	}
	
	
	private void addFailedUploadAttempt(int pictureID) throws Exception
	{
		m_pictureProcs.updateFailedUploadAttempt(pictureID);
	}
	
	
	/**
	 * Success removes the database row and then deletes the file; any other status records a
	 * failed attempt through updateFailedUploadAttempt, whose count upload reads back as
	 * FailedUploadAttempts.
	 */
	public void clean(String uploadStatus, String fileName, int pictureID)
	{
		try 
		{

			if(uploadStatus.equals(com.welrovo.MoForMobile.Database.UploadStatus.success))
			{
				cleanDB(pictureID);
				
				File file = new File(fileName);
				// A failed delete only logs a warning; the row is already gone at this point.
				if(!file.delete())
				{
					AppManagerSingleton.getLogManager().add(CLASSNAME, "clean", "Could not delete file " + fileName, "WARNING");
				}
			}
			else
			{
				addFailedUploadAttempt(pictureID);
			}
			
		}
		catch (Exception e) 
		{
			// Errors are logged and not rethrown, so the receiver still releases the file name and
			// sends the end message.
			AppManagerSingleton.getLogManager().add(CLASSNAME, "clean", "Error cleaning picture: " + e.getMessage(), "ERROR");
		}
	}
	
	
}
