/*
 * Starts HttpGetService for one URL and passes the service's reply bundle on to the configured
 * Handler as a Message. Unlike ImageDownloader, it sends an optional caller bundle along as
 * requestdata. A failure while starting the service is logged and rethrown to the caller, not
 * reported to the handler. setContext, setHandler and setURL must be called before download.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.Network.HttpGetService;

public class LayerDownloader
{
	public static String LAYER_DOWNLOADER = "layer_downloader";
	private Context m_context;
	private static final String CLASSNAME = "LayerDownloader";
	
	private Handler m_handler;			// A handler, event handler
	private Bundle m_extra;				// Optional extra bundle
	private String m_url; 				// A url to download from
	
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
	
	public void setExtra(Bundle extra)
	{
		m_extra = extra;
	}	
	
	public void download() throws Exception
	{
		try
		{
			// Prepare the intent for the service
			Intent intent = new Intent();
			// With a null handler, replies arrive on whatever thread sends them; sending a Message
			// hands them to m_handler's thread.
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
			
			// Continue with the intent
			intent.putExtra("url", m_url);
			// Without an extra the intent carries no requestdata key, so the reply has nothing of
			// the caller's to match it by.
			if (m_extra != null)
				intent.putExtra("requestdata", m_extra);
			intent.setClass(m_context, HttpGetService.class);				
			m_context.startService(intent);
		}
		catch (java.lang.Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "upload", "Exception: " + e.getMessage(), "ERROR");
			// Rethrown after logging, so the handler gets no message for this failure.
			throw e;
		}
	}	
}
