/*
 * Maps image URLs to local file paths and downloads missing images through ImageDownloader,
 * telling subscribed listeners when each result comes back. getImage returns the path only on a
 * hit. On a miss it starts a download and returns null. The path is stored later, when the
 * download Handler's message is handled, and from then on isImageAvailable and getImage succeed.
 * setContext must be called before the first miss, because the downloader needs the context to
 * start its service.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageCache 
{
	private static final String ARRAY_NAME = "array_filenames";
	private static final String PREFS_NAME = "ImageCachePrefFile";
	public static String CLASSNAME = "ImageCache";
	private	Context m_context = null;	
	private	List<IImageCacheListener> m_listeners = new ArrayList<IImageCacheListener>();	
	/**
	 * Keyed by the download URL, with the file path reported by the service as the value; entries
	 * are only added or overwritten here, never removed.
	 */
	private	Map<String, String> m_image_map = new HashMap<String, String>();

	@Override
	public void finalize()
	{		
	}
	
	public void subscribeListener(IImageCacheListener listener)
	{
		// A listener that is already subscribed is not added again, so it is told about each
		// download once.
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}
	
	public void unsubscribeListener(IImageCacheListener listener)
	{
		if (m_listeners.contains(listener))
			m_listeners.remove(listener);
	}

	public void setContext(Context c)
	{
		m_context = c;
	}

	public void handleImageDownloaded(Message msg) 
	{
		try
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleImageDownloaded", "Checking response from server...", "INFO");
			// Handle image download result
			Bundle data = msg.getData(); 
			// No result means the service produced no file; listeners get an empty url and path
			// because the request data is not read on this branch.
			if (data.get("result") == null)
			{
				AppManagerSingleton.getLogManager().add(CLASSNAME, "handleImageDownloaded", "Callback did not have a response!", "WARNING");
				// Each listener is called inside its own try, so one that throws does not keep the
				// others from being told.
				for (IImageCacheListener l : m_listeners)
				{
					try 
					{
						l.onImageDownloadFailed("", "");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Get the filename
				String filelocation = (String)(data.get("result"));
				
				// Get some information from the request data
				Bundle extra = (Bundle)(data.get("requestdata"));
				String url = extra.getString(ImageDownloader.URL);

				// Stored before the listeners are called, so a listener that calls getImage(url)
				// gets a hit instead of starting a second download.
				m_image_map.put(url, filelocation);

				// Call listeners
				for (IImageCacheListener l : m_listeners)
				{
					try 
					{
						l.onImageDownloaded(url, filelocation);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleImageDownloaded", "Message: " + e.getMessage(), "ERROR");
			e.printStackTrace();
		}
	}
	
	public boolean isImageAvailable(String url)
	{
		return m_image_map.containsKey(url);
	}
	
	public String getImage(String url) throws Exception
	{
		try
		{
			String filename = null;
			// The map is filled only when a result arrives, so repeated calls for a URL before
			// then each start another download and each return null.
			if (m_image_map.containsKey(url))
			{
				filename = m_image_map.get(url);
			}
			else
			{
				// Download it; the result arrives through the download handler
				ImageDownloader downloader = new ImageDownloader();
				downloader.setContext(m_context);
				downloader.setHandler(m_downloadHandler);
				downloader.setURL(url);
				downloader.download();				
			}
			
			return filename;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this cache, so
     * handleImageDownloaded and the listener callbacks run on that thread.
     */
    private Handler m_downloadHandler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg) 
		{
			handleImageDownloaded(msg);
    	}
    };

}
