/*
 * Holds the app's shared managers in static fields that other code reads through static getters
 * and fills through static setters, and relays app lifecycle events to subscribed status
 * listeners. init must run before any subscribe, unsubscribe or lifecycle call, because only it
 * creates the listener list and a default LogManager and registers an instance as the app status
 * listener. Each lifecycle method calls the same method on every subscribed listener in order,
 * catching and logging any exception so one failing listener does not stop the rest. Each getter
 * returns whatever was last set, or null if nothing was.
 */
package com.welrovo.MoForMobile.General;

import android.content.Context;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Registration.AccountManager;
import com.welrovo.MoForMobile.Registration.ForgotPassManager;
import com.welrovo.MoForMobile.Registration.RegistrationManager;
import com.welrovo.MoForMobile.Registration.RegistrationStorage;
import com.welrovo.MoForMobile.Services.IAppStatusListener;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;

import java.util.ArrayList;
import java.util.List;

public class AppManagerSingleton implements IAppStatusListener
{
	/**
	 * The context is not kept and the constructor does nothing, so all setup happens in init.
	 */
	public AppManagerSingleton(Context context) { }

	/**
	 * Static, so the setup in init runs only once per process, however many instances call it.
	 */
	private static boolean initialized = false;
	
	public void init()
	{
		synchronized (this) {
			if(!initialized)
			{
				m_statusListeners = new ArrayList<IAppStatusListener>();
				
				// This LogManager can later be replaced through setLogManager; the lifecycle
				// methods log through whichever one is current.
				m_logManager = new LogManager();
				
				initialized = true;
				
				// getAppStatusListener returns the instance whose init ran first, and lifecycle
				// events reach the subscribed listeners through its methods.
				m_appStatusListener = this;
			}
		}
	}
	
	//--Static methods-------------------------------------------------------------------------------------------
	public static LogManager getLogManager()
	{
		return m_logManager;
	}
	
	public static ConfigurationManager getConfigurationManager()
	{
		return m_configManager;
	}
	
	public static RegistrationStorage getRegistrationStorage()
	{
		return m_registrationStorage;
	}
	
	public static RegistrationManager getRegistrationManager()
	{
		return m_registrationManager;
	}
	
	public static AccountManager getAccountManager()
	{
		return m_accountManager;
	}
	
	public static SettingsStorage getSettingsStorage()
	{
		return m_settingsStorage;
	}
	
	public static StorageLocation getStorageLocation()
	{
		return m_storageLocation;
	}
	
	public static LocationInfoSingleton getLocationInfoSingleton()
    {
    	return m_locationInfoSingleton;
    }
	
	public static IAppStatusListener getAppStatusListener()
	{
		return m_appStatusListener;
	}
	
	public static ConnectionStatusManager getConnectionStatusManager()
	{
		return m_connectionStatusManager;
	}

	public static ForgotPassManager getForgotPassManager()
	{
		return m_forgotPassManager;
	}

	
	public static void setLogManager(LogManager logManager)
	{
		m_logManager = logManager;
	}
	
	public static void setConfigurationManager(ConfigurationManager configManager)
	{
		m_configManager = configManager;
	}
	
	public static void setRegistrationStorage(RegistrationStorage registrationStorage)
	{
		m_registrationStorage = registrationStorage;
	}
	
	public static void setRegistrationManager(RegistrationManager registrationManager)
	{
		m_registrationManager = registrationManager;
	}
	
	public static void setAccountManager(AccountManager accountManager)
	{
		m_accountManager = accountManager;
	}
	
	public static void setSettingsStorage(SettingsStorage settingsStorage)
	{
		m_settingsStorage = settingsStorage;
	}
	
	public static void setStorageLocation(StorageLocation storageLocation)
	{
		m_storageLocation =storageLocation;
	}
	
	public static void setLocationInfoSingleton(LocationInfoSingleton locationInfoSingleton)
	{
		m_locationInfoSingleton =locationInfoSingleton;
	}
	
	public static void setConnectionStatusManager(ConnectionStatusManager connectionStatusManager)
	{
		m_connectionStatusManager = connectionStatusManager;
	}

	public static void setForgotPassManager(ForgotPassManager forgotPassManager)
	{
		m_forgotPassManager = forgotPassManager;
	}

	public static void subscribeAppStatusListener(IAppStatusListener listener)
	{
		// Skips a listener already in the list, so subscribing twice still gives one callback per
		// event; calling this before init throws a NullPointerException because the list is still
		// null.
		if(!m_statusListeners.contains(listener))
			m_statusListeners.add(listener);
	}
	
	public static void unsubscribeAppStatusListener(IAppStatusListener listener)
	{
		// Removing a listener that was never subscribed leaves the list unchanged.
		m_statusListeners.remove(listener);
	}
	//------------------------------------------------------------------------------------------------------------
	
	//--Private static properties-----------------------------------------
	// manager properties
	private static LogManager m_logManager;
	private static ConfigurationManager m_configManager;
	private static RegistrationStorage m_registrationStorage;
	private static RegistrationManager m_registrationManager;
	private static AccountManager m_accountManager;
	private static SettingsStorage m_settingsStorage;
	private static IAppStatusListener m_appStatusListener;
	private static ConnectionStatusManager m_connectionStatusManager;
	private static ForgotPassManager m_forgotPassManager;
	private static StorageLocation m_storageLocation;
	private static LocationInfoSingleton m_locationInfoSingleton;
	private static List<IAppStatusListener> m_statusListeners;
	//--------------------------------------------------------------------

	//--Interface implementation--------------------------------------------------------------------
	@Override
	public void onCreate() 
	{
		// Listeners must not subscribe or unsubscribe from inside a callback: changing the list
		// while this for-each runs makes the iterator throw outside the try, ending the loop.
		for(IAppStatusListener _appStatusListener : m_statusListeners)
		{
			try
			{
				_appStatusListener.onCreate();
			}
			catch(Exception ex)
			{
				// Only the exception message is logged, at ERROR level, under this class and
				// method name; the loop then moves on to the next listener.
				m_logManager.add("AppManagerSingleton", "onCreate", "Error: " + ex.getMessage(), "ERROR");
			}
		}
	}

	@Override
	public void onResume() 
	{
		for(IAppStatusListener _appStatusListener : m_statusListeners)
		{
			try
			{
				// Same per-listener catch as onCreate, so every listener after a failing one is
				// still called.
				_appStatusListener.onResume();
			}
			catch(Exception ex)
			{
				m_logManager.add("AppManagerSingleton", "onResume", "Error: " + ex.getMessage(), "ERROR");
			}
		}
	}

	@Override
	public void onInPictureMode() 
	{
		for(IAppStatusListener _appStatusListener : m_statusListeners)
		{
			try
			{
				_appStatusListener.onInPictureMode();
			}
			catch(Exception ex)
			{
				m_logManager.add("AppManagerSingleton", "onInPictureMode", "Error: " + ex.getMessage(), "ERROR");
			}
		}
	}

	@Override
	public void onPause() 
	{
		for(IAppStatusListener _appStatusListener : m_statusListeners)
		{
			try
			{
				// Listeners are paused in subscription order, as with every other event here.
				_appStatusListener.onPause();
			}
			catch(Exception ex)
			{
				m_logManager.add("AppManagerSingleton", "onPause", "Error: " + ex.getMessage(), "ERROR");
			}
		}
	}

	@Override
	public void onStop() 
	{
		for(IAppStatusListener _appStatusListener : m_statusListeners)
		{
			try
			{
				_appStatusListener.onStop();
			}
			catch(Exception ex)
			{
				m_logManager.add("AppManagerSingleton", "onStop", "Error: " + ex.getMessage(), "ERROR");
			}
		}
	}
	//------------------------------------------------------------------------------------------------
}
