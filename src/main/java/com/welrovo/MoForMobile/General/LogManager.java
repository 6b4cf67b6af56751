package com.welrovo.MoForMobile.General;

import android.util.Log;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Database.LogProcedures;

public class LogManager
{
	private LogProcedures m_logProcedures;
	private ConfigurationManager m_configManager;
	
	/*
	 * TRACE: used for logging complex messages that rarely occur (more than 6 times per session).
	 * Normally only used for complex debugging
	 * INFO: this is as detailed as it will get for normal operation. Useful when testing and trying to recreate
	 * an error with sufficiently detailed logging
	 * WARNING: something went wrong, but we can continue
	 * ERROR: something went wrong, we cannot continue this procedure
	 * FATAL: something went wrong, we cannot continue the program
	 */
	public void setLogProcedures(LogProcedures logProcs)
	{
		m_logProcedures = logProcs;
	}
	
	public void setConfigurationManager(ConfigurationManager configManager)
	{
		m_configManager = configManager;
	}

	/**
	 * A lower number means more severe: FATAL is 0 and TRACE is 4, and any other string gives 5.
	 * Strings are compared with ==, so only the same instance as these literals matches. An equal
	 * string built at runtime counts as unknown.
	 */
	private int getLogLevel(String level)
	{
		return ((level == "TRACE")? 4 : ((level == "INFO")? 3 : ((level == "WARNING")? 2 : ((level == "ERROR")? 1 : ((level == "FATAL")? 0 : 5)))));
	}
	
	private boolean doLog(String level, String minLevel)
	{
		// True when level is at least as severe as minLevel. For example, doLog("ERROR",
		// "WARNING") is 1 <= 2, so true.
		return (getLogLevel(level) <= getLogLevel(minLevel));
	}

	/**
	 * Writes to Logcat under the tag "Class - Function". A level not matched by the same == rule
	 * is dropped without any output.
	 */
	public synchronized void add(String Class,
			String Function,
			String Message,
			String level) 
	{								
		if(level == "TRACE")
		{
			Log.v(Class + " - " + Function, Message);
		}
		else if(level == "INFO")
		{
			Log.i(Class + " - " + Function, Message);
		}
		else if(level == "WARNING")
		{
			Log.w(Class + " - " + Function, Message);
		}
		else if(level == "ERROR")
		{
			Log.e(Class + " - " + Function, Message);
		}
		else if(level == "FATAL")
		{
			Log.wtf(Class + " - " + Function, Message);
		}					
	}
}
