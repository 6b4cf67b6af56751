/*
 * Starts HttpBinaryGetService to fetch one URL into a file in the picture directory, and passes
 * the service's reply bundle on to the configured Handler as a Message. setContext, setHandler and
 * setURL must all be called before download. The file name is the MD5 of the URL, so the same URL
 * always maps to the same file.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.StorageLocation;
import com.welrovo.MoForMobile.Services.Network.HttpBinaryGetService;
import com.welrovo.MoForMobile.Services.UploadStatus;
import com.welrovo.MoForMobile.util.MD5Creator;

public class ImageDownloader
{
	private Context m_context;
	private static final String CLASSNAME = "LayerDownloader";
	private Handler m_handler;			// A handler, event handler
	private String m_url;
	public static final String FILENAME = "imagedownloader_filename";
	public static final String URL = "imagedownloader_url";
	
	public void setContext(Context context)
	{
		m_context = context;
	}
	
	public void setHandler(Handler handler)
	{
		m_handler = handler;
	}	

	public void setURL(String url)
	{
		m_url = url;
	}
	
	public void download()
	{
		try
		{
			// Prepare the intent for the service
			Intent intent = new Intent();
			// A ResultReceiver built with a null handler runs onReceiveResult on whatever thread
			// sends the result; re-sending it as a Message moves the work onto m_handler's thread.
			ResultReceiver resultReceiver = new ResultReceiver(null)
			{
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) 
				{
					Message msg = new Message();
					msg.setData(resultData);
					m_handler.sendMessage(msg);
				}
			};
			intent.putExtra("resultreceiver", resultReceiver);
						
			// Determine the filename for the image
			String basefilename = MD5Creator.String2MD5(m_url);
			String filename = StorageLocation.getPictureDirectory() + basefilename;			
			
			// General information
			intent.putExtra("url", m_url);
			intent.putExtra("filename", filename);
			
			// Filename to give back to callback 
			Bundle responseBundle = new Bundle();
			responseBundle.putString(URL, m_url);
			responseBundle.putString(FILENAME, filename);
			intent.putExtra("requestdata", responseBundle);
			
			// Continue with the intent
			intent.setClass(m_context, HttpBinaryGetService.class);				
			m_context.startService(intent);
		}
		catch (java.lang.Exception e)
		{
			AppManagerSingleton.getLogManager().add("LayerDownloader", "upload", "Exception: " + e.getMessage(), "ERROR");
			
			// On failure the handler gets a bundle with uploadstatus and no result key, which
			// ImageCache treats as a failed download.
			Message msg = new Message();
			msg.what = 0;
			Bundle b = new Bundle();
			b.putString("uploadstatus", UploadStatus.failed);
			msg.setData(b);
			m_handler.sendMessage(msg);
		}
	}	

}
