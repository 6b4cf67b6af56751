/*
 * Keeps three repeating timers (config download, upload and GPS) running in a bound TimerService
 * and fans each timer's ticks out to subscribed listeners. init starts an asynchronous bind, and
 * only when MyServiceConnection receives the service are the three tasks scheduled under IDs 1, 2
 * and 3. Each task is registered with one of the inner listener objects, which records the tick
 * time and forwards the tick to its subscriber list. When a configuration download is reported,
 * the config and upload tasks are reconfigured from the new settings and the recorded tick times.
 * setConfigurationManager must run before the service connects, and destroy removes the tasks
 * before unbinding.
 */
package com.welrovo.MoForMobile.Services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Configuration.ConfigurationSettings;
import com.welrovo.MoForMobile.Configuration.IConfigurationManagerListener;
import com.welrovo.MoForMobile.Configuration.UploadConfigSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.Timer.ITimerListener;
import com.welrovo.MoForMobile.Services.Timer.TimerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TimerServiceManager implements IConfigurationManagerListener 
{
	private ConfigurationManager m_configurationManager;
	private Context m_context;
	private TimerService m_timerService;
	
	/**
	 * Static, so every instance shares it: set true once the binder yields a TimerService, false
	 * on disconnect or when binding throws.
	 */
	public static boolean is_OK = false;
	
	/**
	 * Each instance binds and unbinds with its own connection object, created on its first init
	 * and reused.
	 */
	private MyServiceConnection m_serviceConnection;
	
	/**
	 * Task IDs passed to TimerService; each reset and remove method uses one of them, so the three
	 * schedules can be replaced independently.
	 */
	public final static int CONFIG_TIMER = 1;
	public final static int UPLOAD_TIMER = 2;
	public final static int GPS_TIMER = 3;
	
	/**
	 * These fan-out objects are what TimerService actually calls; they live as long as this
	 * manager, so subscriptions made before the service connects are kept and served once it does.
	 */
	private ConfigTimerListener m_configListener = new ConfigTimerListener();	
	private UploadTimerListener m_uploadListener = new UploadTimerListener();
	private GPSTimerListener m_gpsTimerListener = new GPSTimerListener();	
	
	/**
	 * Wall-clock time in ms of each task's last tick, -1 until the first tick; calculateDelay
	 * treats a negative value as not yet run.
	 */
	private long m_lastConfigDownloadSignal = -1;
	private long m_lastUploadSignal= -1;
	private long m_lastGPSTimerSignal= -1;
	
    /**
     * Passed in the same delay and interval positions as the _ms settings, so the GPS task first
     * fires after 30000 ms and then every 30000 ms.
     */
    private static int GPS_START_DELAY = 30000;
    private static int GPS_FREQUENCY = 30000;	
	
	/**
	 * One intent is reused; init sets its target class again on every call.
	 */
	private final Intent m_startTimerIntent = new Intent();
	
	/**
	 * Must run before the service connects, because the reset methods called from
	 * onServiceConnected read settings from this manager; it also registers this object for
	 * onConfigurationDownloaded.
	 */
	public void setConfigurationManager(ConfigurationManager m)
	{
		m_configurationManager = m;
		m_configurationManager.subscribeListener(this);
	}

	/**
	 * Binding is asynchronous: nothing is scheduled here, only later in
	 * MyServiceConnection.onServiceConnected. A repeated init reuses the same connection object.
	 */
	public void init(Context context)
	{
		m_context = context;
		
		try
		{
			if (m_serviceConnection == null)
			{
				m_serviceConnection = new MyServiceConnection();
			}
			m_startTimerIntent.setClass(m_context, TimerService.class);
			m_context.bindService(m_startTimerIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);		
		} 
		catch (Exception e)
		{
			is_OK = false;
			e.printStackTrace();
		}
	}

	/**
	 * Tasks are removed first, while m_timerService is still set; before the service has connected
	 * the three removes do nothing. If init never ran, m_serviceConnection is null and no unbind
	 * is attempted.
	 */
	public void destroy()
	{
		try
		{
			removeConfigTask();
			removeUploadTask();
			removeGPSTimerTask();
			
			if (m_serviceConnection != null)
				m_context.unbindService(m_serviceConnection);
		}
		catch (Exception e)
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "destroy",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}
	}

	/**
	 * Removing before adding keeps at most one copy of a listener and moves a repeated subscriber
	 * to the end of the call order.
	 */
	public void subscribeConfigListener(ITimerListener listener)
	{
		try 
		{
			m_configListener.m_listeners.remove(listener);
			m_configListener.m_listeners.add(listener);	
		} 
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "subscribeConfigListener",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the config task with a fresh schedule: first tick after download_delay_ms, then
	 * every download_interval_ms. Does nothing until the service is connected; without a
	 * configuration manager the call throws and the error is only logged.
	 */
	public void resetConfigTask()
	{
		try 
		{
			if (m_timerService != null)
			{
				ConfigurationSettings settings = m_configurationManager.getConfigurationSettings();
				m_timerService.removeTimerTask(CONFIG_TIMER);
				m_timerService.addTimerTask(CONFIG_TIMER, m_configListener, settings.download_delay_ms, settings.download_interval_ms);			
			}
		} 
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "resetConfigTask",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}
	}
	
	public void subscribeUploadListener(ITimerListener listener) 
	{
		try 
		{
			m_uploadListener.m_listeners.remove(listener);
			m_uploadListener.m_listeners.add(listener);
		} 
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "subscribeUploadListener",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}
	}
	
	/**
	 * Same as resetConfigTask for the upload task, using the upload delay and interval.
	 */
	public void resetUploadTask()
	{
		try 
		{
			if (m_timerService != null)
			{
				UploadConfigSettings settings = m_configurationManager.getUploadSettings();
				m_timerService.removeTimerTask(UPLOAD_TIMER);
				m_timerService.addTimerTask(UPLOAD_TIMER, m_uploadListener, settings.upload_delay_ms, settings.upload_interval_ms);			
			}
		} 
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "resetUploadTask",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}
	}
	
	public void subscribeGPSTimerListener(ITimerListener listener)
	{
		try
		{
			m_gpsTimerListener.m_listeners.remove(listener);
			m_gpsTimerListener.m_listeners.add(listener);
		}
		catch (Exception e)
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "subscribeGPSTimerListener",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}
	}
	
	/**
	 * The GPS schedule does not depend on any settings, only on the two fixed constants.
	 */
	public void resetGPSTimerTask()
	{
		try
		{
			if (m_timerService != null)
			{
				m_timerService.removeTimerTask(GPS_TIMER);
				m_timerService.addTimerTask(GPS_TIMER, m_gpsTimerListener, GPS_START_DELAY, GPS_FREQUENCY);			
			}
		}
		catch (Exception e)
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "resetGPSTimerTask",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}	
	}
	
	/**
	 * Each remove is a no-op while the service is not connected.
	 */
	public void removeConfigTask()
	{
		if (m_timerService != null)
		{
			m_timerService.removeTimerTask(CONFIG_TIMER);
		}
	}
	
	public void removeUploadTask()
	{
		if (m_timerService != null)
		{
			m_timerService.removeTimerTask(UPLOAD_TIMER);
		}		
	}

	public void removeGPSTimerTask()
	{
		if (m_timerService != null)
		{
			m_timerService.removeTimerTask(GPS_TIMER);
		}	
	}
	
	/**
	 * Unlike the reset methods, this keeps the rhythm of running tasks: the next tick lands one
	 * new interval after the last one instead of restarting the count. The GPS task gets its fixed
	 * start delay again, since its last tick time is not consulted.
	 */
	private void updateChanges() throws Exception
	{
		if (m_timerService != null)
		{
			long currTime = new Date().getTime();
			
			UploadConfigSettings uploadSettings = m_configurationManager.getUploadSettings();
			ConfigurationSettings configSettings = m_configurationManager.getConfigurationSettings();
			
			//calculate config delay
			int config_delay = calculateDelay(m_lastConfigDownloadSignal, currTime, configSettings.download_interval_ms,configSettings.download_delay_ms );
			int upload_delay = calculateDelay(m_lastUploadSignal, currTime, uploadSettings.upload_interval_ms,uploadSettings.upload_delay_ms );
			
			m_timerService.reconfigureTimerTask(CONFIG_TIMER, config_delay, configSettings.download_interval_ms);
			m_timerService.reconfigureTimerTask(UPLOAD_TIMER, upload_delay, uploadSettings.upload_interval_ms);	
			m_timerService.reconfigureTimerTask(GPS_TIMER, GPS_START_DELAY, GPS_FREQUENCY);	
		}
	}
	
	/**
	 * Returns the delay that puts the next tick one new interval after the last. Example: last
	 * tick 10000, now 40000, interval 60000 gives 30000; at now 80000 the due time has passed and
	 * the result is 0; with no earlier tick (-1) start_delay is returned unchanged.
	 */
	private int calculateDelay(long previousTime, long currentTime,
			int new_frequency, int start_delay) 
	{
		if (previousTime >= 0)	//if != -1 --> is already running before onConfigurationDownload
		{
			if (previousTime + new_frequency <= currentTime)
			{
				start_delay = 0;
			}
			else
			{
				// Here the difference is below new_frequency, so the cast to int cannot overflow.
				start_delay = (int)(previousTime + new_frequency - currentTime);
			}
		}
		
		return start_delay;
	}

	/**
	 * The download status and payload are not inspected, so timers are re-derived after every
	 * reported download.
	 */
	@Override
	public void onConfigurationDownloaded(ConfigurationManager.DownloadStatus st, JSONObject json, String description) 
	{
		try 
		{
			updateChanges();
		} 
		catch (Exception e) 
		{
			AppManagerSingleton.getLogManager().add(
					TimerServiceManager.class.getSimpleName(), "onConfigurationDownloaded",
					e.getMessage(), "ERROR");

			e.printStackTrace();
		}
	}
	
    public class MyServiceConnection implements ServiceConnection 
    {
        public void onServiceConnected(ComponentName className,IBinder service) 
        {
    		AppManagerSingleton.getLogManager().add(
    				"TimerServiceManager.MyServiceConnection", "onServiceConnected",
					"start", "TRACE");

        	// This is called when the connection with the service has been 
            // established, giving us the service object we can use to 
            // interact with the service.
        	m_timerService = ((TimerService.TimerServiceBinder)service).getService();
        	
        	// Each task is rescheduled from scratch here, so a reconnect restarts all three with
        	// their initial delays rather than from the recorded tick times.
        	if (m_timerService != null)
        	{
        		try 
				{
					is_OK = true;
			    	resetConfigTask();
	        		resetUploadTask();	
	        		resetGPSTimerTask();
				} 
				catch (Exception e) 
				{
					AppManagerSingleton.getLogManager().add(
							"TimerServiceManager.MyServiceConnection", "onServiceConnected",
							e.getMessage(), "ERROR");

					e.printStackTrace();
				}
        	}
			
        }

        /**
         * Clearing the reference turns every reset, remove and update method into a no-op until
         * the service connects again.
         */
        public void onServiceDisconnected(ComponentName className) 
        {
            // This is called when the connection with the service has been 
            // unexpectedly disconnected -- that is, its process crashed. 
        	m_timerService = null;
        	is_OK = false;
        }
    };

    /**
     * Receives the config task's ticks from TimerService, records the tick time used by
     * calculateDelay, then forwards to subscribers in order. An exception from one subscriber ends
     * the loop, so later subscribers miss that tick.
     */
    public class ConfigTimerListener implements ITimerListener
    {
    	public List<ITimerListener> m_listeners = new ArrayList<ITimerListener>();
    	public boolean m_subscribed = false;
    	
		@Override
		public void onTimerTick() 
		{
			try 
			{
				
				m_lastConfigDownloadSignal = new Date().getTime();
				
				for(ITimerListener l:m_listeners)
				{
					l.onTimerTick();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}    	
    }
	
    /**
     * Same pattern for the upload task; its tick time feeds the upload delay in updateChanges.
     */
    public class UploadTimerListener implements ITimerListener
    {
    	public List<ITimerListener> m_listeners = new ArrayList<ITimerListener>();
    	public boolean m_subscribed = false;
    	
    	
		public UploadTimerListener() 
		{
		}

		@Override
		public void onTimerTick() 
		{
			try 
			{
				
				m_lastUploadSignal= new Date().getTime();
				
				for(ITimerListener l:m_listeners)
				{
					l.onTimerTick();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}    	
    }
    
    /**
     * Same pattern for the GPS task; its recorded time is not read by updateChanges.
     */
    public class GPSTimerListener implements ITimerListener
    {
    	public List<ITimerListener> m_listeners = new ArrayList<ITimerListener>();
    	public boolean m_subscribed = false;
    	
    	
		public GPSTimerListener() 
		{
		}

		@Override
		public void onTimerTick() 
		{
			try 
			{
				
				m_lastGPSTimerSignal = new Date().getTime();
				
				for(ITimerListener l:m_listeners)
				{
					l.onTimerTick();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}    	
    }      
    
}
