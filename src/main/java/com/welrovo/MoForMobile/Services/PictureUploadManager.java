/*
 * Coordinates picture uploads: it builds one PictureUploader from the injected PictureProcedures
 * and picture configuration, runs it through UploadPictureTask, and turns the uploader's Handler
 * messages into start and end callbacks for subscribed listeners. setPictureProcedures and
 * setConfigurationManager must be called before init, and init before prepareUpload.
 * m_pictureUploadPending lets only one upload round run at a time. After a successful round,
 * signalPictureUploadEnd starts another while pictures remain, so pictures go up one per round.
 * Picture settings are pushed into the uploader again whenever the configuration manager reports a
 * downloaded configuration.
 */
package com.welrovo.MoForMobile.Services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Configuration.IConfigurationManagerListener;
import com.welrovo.MoForMobile.Database.PictureProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PictureUploadManager implements IConfigurationManagerListener
{
	private static String CLASSNAME = "PictureUploadManager";
	
	/**
	 * Static, so every instance shares the uploader built by the most recent init call;
	 * onConfigurationDownloaded depends on it being null before then.
	 */
	private static PictureUploader m_pictureUploader;
	
	private ConfigurationManager m_configurationManager;
	
	private PictureProcedures m_pictureProcs;
	
	/**
	 * True from a successful task launch until the end message is handled; prepareUpload ignores
	 * calls while it is set.
	 */
	private boolean m_pictureUploadPending = false;
	
	private List<IPictureUploadStatusListener> m_pictureListeners = new ArrayList<IPictureUploadStatusListener>(); // picture upload listeners
	
	private Context m_context;
	
	private static Handler m_handler = null;
	
	/**
	 * Forced flag of the current round, reused when signalPictureUploadEnd chains the next round.
	 */
	private boolean m_force_upload;
	
	
	public PictureUploadManager(Context context)
	{
		m_context = context;
	}
	
	
	public void setPictureProcedures(PictureProcedures pictureprocs)
	{
		m_pictureProcs = pictureprocs;
	}
	
	
	public void setConfigurationManager(ConfigurationManager configManager)
	{
		m_configurationManager = configManager;
		// Registers for configuration downloads so onConfigurationDownloaded can refresh the
		// uploader's picture settings.
		m_configurationManager.subscribeListener(this);
	}
	
	
	public void init() throws Exception
	{
		if(m_configurationManager == null)
		{
			throw new Exception("PictureUploadManager.init - ConfigurationManager not set!");
		}

		if(m_pictureProcs == null)
		{
			throw new Exception("PictureUploadManager.init - PictureProcedures not set!");
		}
		
		m_pictureUploader = new PictureUploader();
		m_pictureUploader.setContext(m_context);
		m_pictureUploader.setPictureProcs(m_pictureProcs);
		m_pictureUploader.setPictureSettings((PictureConfigSettings)m_configurationManager.getConfigSetting(PictureConfigParser.PICTURECONFIGPARSER));
		
		// create handler for UploadPictureTask
		m_handler = new Handler()
		{ 
			 // The no-argument Handler is bound to the looper of the thread that calls init, so
			 // messages from the uploader and from its result receiver are handled on that thread.
			 @Override 
			 public void handleMessage(Message msg)
			 { 
				 // process incoming messages here
				 try
				 {
					 Bundle bundle = msg.getData();
					 
					 String uploadStatus = com.welrovo.MoForMobile.Database.UploadStatus.failed;
					 
					 // End messages built inside the uploader carry only "uploadstatus". Bundles
					 // forwarded from the result receiver carry the service's "result", which is
					 // mapped through UploadManager.getUploadStatus. A bundle with neither key
					 // counts as failed.
					 if(bundle.get("result") == null)
					 {
						 if(bundle.getString("uploadstatus")!=null)
						 {
							 uploadStatus = bundle.getString("uploadstatus");
						 }
					 }
					 else 
					 {
						 uploadStatus = UploadManager.getUploadStatus((String)bundle.get("result"));
					 }
					 
					 switch(msg.what)
					 { 
						 // end of upload
						 case UploadManager.UPLOAD_PICTURES:
						 {
							 signalPictureUploadEnd(uploadStatus);
						 }
						 break;
					 }
				 }
				 catch(Exception e)	 
				 {
					 AppManagerSingleton.getLogManager().add(CLASSNAME, "handleMessage", "Exception = " + e.getMessage(), "ERROR");
					 e.printStackTrace();
				 }
	         } 
	 	};
	 	m_pictureUploader.setHandler(m_handler);
	}

	
	public void prepareUpload(boolean forced)
	{
		// A call made while a round is pending is dropped rather than queued, together with the
		// forced flag it carries.
		if(!m_pictureUploadPending)
		{
			m_force_upload = forced;
			
			try
			{
				signalPictureUploadStart();
				m_pictureUploader.setForced(forced);
				new UploadPictureTask().execute(m_pictureUploader, null, null);
				
				// Set only after execute returns; if launching throws, the flag stays false
				// although listeners have already received the start signal.
				m_pictureUploadPending = true;
			}
			catch (Exception e) 
			{
				AppManagerSingleton.getLogManager().add(CLASSNAME, "prepareUpload", "Exception = " + e.getMessage(), "ERROR");
				e.printStackTrace();
			}
		}
	}
	
	
	private void signalPictureUploadStart()
	{
		for(IPictureUploadStatusListener listener : m_pictureListeners)
		{
			try
			{
				listener.onStartPictureUpload();
			}
			catch (Exception e) 
			{
				AppManagerSingleton.getLogManager().add(CLASSNAME, "signalPictureUploadStart", "Exception = " + e.getMessage(), "ERROR");
				e.printStackTrace();
			}
		}
	}
	
	
	private void signalPictureUploadEnd(String uploadStatus)
	{
		// Cleared before listeners are notified, so a listener may start a new round from
		// onEndPictureUpload.
		m_pictureUploadPending = false;
		
		for(IPictureUploadStatusListener listener : m_pictureListeners)
		{
			try
			{
				listener.onEndPictureUpload(uploadStatus);
			}
			catch (Exception e) 
			{
				AppManagerSingleton.getLogManager().add(CLASSNAME, "signalPictureUploadEnd", "Exception = " + e.getMessage(), "ERROR");
				e.printStackTrace();
			}
		}

		
		// Chains the next round only on success; a failed round ends the chain until prepareUpload
		// is called again. Example: success with two pictures still stored starts another round
		// with the same forced flag.
		if(m_pictureProcs.getPictureCount()>0 && uploadStatus.equals(com.welrovo.MoForMobile.Database.UploadStatus.success))
		{
			prepareUpload(m_force_upload);
		}
		
	}
	
	
	public void subscribeListener(IPictureUploadStatusListener listener)
	{
		try
		{
			// Duplicates are ignored, so a listener subscribed twice is still notified once per
			// event.
			if(!m_pictureListeners.contains(listener))
			{
				m_pictureListeners.add(listener);
			}
		}
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "subscribeListener", "Exception = " + e.getMessage(), "ERROR");
			e.printStackTrace();
		}
	}
	
	
	public void unsubscribeListener(IPictureUploadStatusListener listener)
	{
		try
		{
			m_pictureListeners.remove(listener);
		}
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "unsubscribeListener", "Exception = " + e.getMessage(), "ERROR");
			e.printStackTrace();
		}
	}


	@Override
	public void onConfigurationDownloaded(
			ConfigurationManager.DownloadStatus status, 
			JSONObject configuration, 
			String message) 
	{
		// The status and message are not consulted; any non-null configuration triggers a re-read
		// of the picture settings.
		if(configuration != null)
		{
			try
			{
			
				PictureConfigSettings config = (PictureConfigSettings) m_configurationManager.getConfigSetting(PictureConfigParser.PICTURECONFIGPARSER);
				// Null until init has run, and init reads the settings itself.
				if(m_pictureUploader != null)
				{
					m_pictureUploader.setPictureSettings(config);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
	}
	
	
}
