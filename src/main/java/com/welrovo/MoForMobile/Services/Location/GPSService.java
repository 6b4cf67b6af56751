package com.welrovo.MoForMobile.Services.Location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GPSService extends Service implements android.location.LocationListener, android.location.GpsStatus.Listener {


	private LocationManager m_locationManager;
	private GpsStatus m_gpsStatus;
	private static Handler m_handler;
	private static Timer m_gpsTimer;
	private static TimerTask m_gpsTask;
	private int m_current_timeInterval = 30000;
	private int m_current_distanceInterval = 0;
	private int m_current_maxTryingTime = Integer.MAX_VALUE;
	private int m_new_timeInterval = m_current_timeInterval;
	private int m_new_distanceInterval = m_current_distanceInterval;
	private int m_new_maxTryingTime = m_current_maxTryingTime;
	private int m_maxSearchingTime = 12000;
	private boolean m_startup = true;
	private Context m_context;
	private final IBinder m_binder = new GPSServiceBinder();
	private List<LocationListener> m_locationListeners = new ArrayList<LocationListener>();
	private Location m_lastRecievedLocation;
	private boolean m_listenerUnsubscribed = true;
	public static boolean m_isRunning = false;
	/**
	 * Times are milliseconds since the epoch; 0 means not yet set.
	 */
	public long m_lastStartSearchGPSTime = 0;
	public long m_lastStopSearchGPSTime = 0;
	public long m_lastReceivedLocationTime = 0;
	public boolean m_hasFix = false;

	/*
	 * GPSServiceBinder
	 */
	class GPSServiceBinder extends Binder {
		public GPSService getService() {
			return GPSService.this;
		}
	}
	
	// Called when the service is created
	@Override
	public void onCreate() {
		super.onCreate();
		// This is the service's own method, not Context.startService.
		startService(this.getBaseContext());
	}

	// Called when the service is stopped
	public void onDestroy() {
		super.onDestroy();
		m_isRunning = false;
		resetLocationManager();
		if (m_gpsTimer != null)
			m_gpsTimer.cancel();
		m_handler = null;
		stopSelf();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent,flags,startId);
		return START_STICKY;
	}
	
	// binding to service
	public IBinder onBind(Intent intent) {
		return m_binder;
	}
	
	// Starting service GPS
	public void startService(Context context) {
		m_context = context;
		try {
			m_isRunning = true;
			// The handler is static: created when the service starts, on the thread that starts
			// it, and dropped at destroy, so it always calls the running instance.
			if (m_handler == null) {
				m_handler = new Handler() {
					@Override
					public void handleMessage(Message msg){
						try {
							updateChanges();
						} catch (Exception exc) {
							exc.printStackTrace();
						} 
					}
				};
			}
			updateChanges();
		} catch (Exception exc) {
			AppManagerSingleton.getLogManager().add(GPSService.class.getSimpleName(), "", "", "ERROR");
			exc.printStackTrace();
		}
	}
	
	/* get location methods */
	public Location getLastLocation () {
		return m_lastRecievedLocation;
	}
	
	public Location getLastLocation (String locationProvider) {
		// last known location of the given provider (gps or network only)
		if (locationProvider.equals(LocationManager.GPS_PROVIDER))
			return m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		else if (locationProvider.equals(LocationManager.NETWORK_PROVIDER))
			return m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		else
			return null;
	}
	
	public long getLastReceivedLocationTime () {
		return m_lastReceivedLocationTime;
	}
	
	// update parameters from outside
	public void setTimeInterval(int timeInterval) {
		m_new_timeInterval = timeInterval;
	}
	public void setDistanceInterval(int distanceInterval) {
		m_new_distanceInterval = distanceInterval;
	}
	public void setMaxTryingTime(int maxTryingTime) {
		m_new_maxTryingTime = maxTryingTime;
	}
	
	// get parameters from outside
	public int getTimeInterval() {
		return m_current_timeInterval;
	}
	public int getDistanceInterval() {
		return m_current_distanceInterval;
	}
	public int getMaxTryingTime() {
		return m_current_maxTryingTime;
	}

	
	// internal functions
	public void updateChanges() throws Exception{
		try {
			m_locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
			
			// The first call always applies the current values; later calls do nothing unless a
			// setter changed one of them or GPS is off (so the retry timer turns it on again);
			// setters take effect only on the next updateChanges.
			if (!m_startup) {
				// new values that are not yet set
				if ((m_current_timeInterval != m_new_timeInterval) || (m_current_distanceInterval != m_new_distanceInterval)|| (m_current_maxTryingTime != m_new_maxTryingTime)) {
					m_current_timeInterval = m_new_timeInterval;
					m_current_distanceInterval = m_new_distanceInterval;
					m_current_maxTryingTime = m_new_maxTryingTime;
				}
				else if (!m_listenerUnsubscribed)
					// nothing changed and GPS is on - return
					return;	
			}
			
			
			int GPSLocationUpdateInterval = m_current_timeInterval;
			// Intervals from 1 to 999 ms are raised to 1000; 0 and negative values are kept as
			// they are.
			if ((GPSLocationUpdateInterval < 1000) && (GPSLocationUpdateInterval != 0))
				GPSLocationUpdateInterval = 1000;

			// With both time and distance at or below zero, GPS is switched off entirely.
			if ((GPSLocationUpdateInterval <= 0) && (m_current_distanceInterval <= 0)) {
				// no update, turn off gps
				resetLocationManager();
			} 
			else {
				// register for gps measuement
				// turn on GPS, if not already done, register for new updates
				if (m_listenerUnsubscribed)
					m_locationManager.addGpsStatusListener(this);

				m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPSLocationUpdateInterval, m_current_distanceInterval, this);
				m_listenerUnsubscribed = false;
			}
			
			m_startup = false;
		} 
		catch (Exception e) {
			AppManagerSingleton.getLogManager().add(GPSService.class.getSimpleName(), "updateChanges", "Error: " + e.getMessage(), "ERROR");
			e.printStackTrace();
			throw e;
		}		
	}
	
	private void resetLocationManager () {
		m_locationManager.removeUpdates(this);
		m_locationManager.removeGpsStatusListener(this);
		m_listenerUnsubscribed = true;
	}
	
	// subscribe to / unsubscribe from location updates
	public void subscribeListener(LocationListener subscriber) {
		try {
			if (m_locationListeners.contains(subscriber)) {
				return;
			}
			m_locationListeners.add(subscriber);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void unsubscribeListener(LocationListener subscriber) {
		try {
			m_locationListeners.remove(subscriber);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Location listener methods
	public void onLocationChanged(Location location) {
		if (location != null) {	
			// set last time of location recieving when gps
			m_lastReceivedLocationTime = new Date().getTime();

			// save last received location
			m_lastRecievedLocation = location;

			// send location to all the subscribed listeners
			for (LocationListener listener : m_locationListeners) {
				try {
					listener.onLocationChanged(location);
				} catch (Exception exc) {
					exc.printStackTrace();
				} 
			}
		}
	}

	public void onProviderDisabled(String provider) {
		// Only disabling of the GPS provider is forwarded, while enabling of any provider is
		// forwarded.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			for (LocationListener listener : m_locationListeners) {
				try {
					listener.onProviderDisabled(provider);
				} catch (Exception exc) {
					exc.printStackTrace();
				} 
			}
		}
	}

	// this is happening then GPS gets on
	public void onProviderEnabled(String provider) {
		// send status to all the subscribed listeners
		for (LocationListener listener : m_locationListeners) {
			try {
				listener.onProviderEnabled(provider);
			} catch (Exception exc) {
				exc.printStackTrace();
			} 
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		// send status to all the subscribed listeners
		for (LocationListener listener : m_locationListeners) {
			try {
				listener.onStatusChanged(provider, status, extras);
			} catch (Exception exc) {
				exc.printStackTrace();
			} 
		}
	}

	// GPS listener methods
	public void onGpsStatusChanged(int event) {

		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			try {
				// new searching process started
				m_lastStartSearchGPSTime = new Date().getTime();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			try {
				m_lastStopSearchGPSTime = new Date().getTime();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			try {
				m_hasFix = true;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			try {
				// Passing the previous object lets the system refill it instead of allocating a
				// new one.
				m_gpsStatus = m_locationManager.getGpsStatus(m_gpsStatus);
				if (m_gpsStatus != null) {
					Iterator<GpsSatellite> iter = m_gpsStatus.getSatellites().iterator();
					int satellitesInView = 0;
					while (iter.hasNext()) {
						iter.next();
						satellitesInView++;
					}

					// set now time
					long currTime = new Date().getTime();

					// in order to set started time of searching
					if (m_lastStartSearchGPSTime == 0)
						m_lastStartSearchGPSTime = new Date().getTime();
					
					// we have to search more
					if (satellitesInView < 6 && ((currTime - m_lastStartSearchGPSTime) > m_current_maxTryingTime)) {	
						resetLocationManager();
						if (m_gpsTimer != null)
							m_gpsTimer.cancel();
						if (m_gpsTask != null)
							m_gpsTask.cancel();

						// Each tick posts an empty message whose handler calls updateChanges; the
						// timer runs every current time interval and only while that interval is
						// positive.
						m_gpsTask = new TimerTask() {
							public void run() {
								Message msg = new Message();
								m_handler.sendMessage(msg);
							}
						};

						if (m_current_timeInterval > 0) {
							m_gpsTimer = new Timer();
							m_gpsTimer.scheduleAtFixedRate(m_gpsTask, m_current_timeInterval, m_current_timeInterval);
						}
					}
					if (m_lastRecievedLocation != null) {
						// check if fix is outdated
						m_hasFix = ((new Date().getTime() - m_lastReceivedLocationTime) < m_maxSearchingTime);
					}
					
					// Listeners then get a null location, so every subscriber must accept null
					// here, even though onLocationChanged itself never forwards null.
					if (!m_hasFix) {
						// We have no fix, so set location null so trigger get registered
						m_lastRecievedLocation = null;
						
						// We have no fix, so inform the listeners about this
						for (LocationListener listener : m_locationListeners) {
							try {
								listener.onLocationChanged((Location) null);
							} catch (Exception exc) {
								exc.printStackTrace();
							} 
						}
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			break;
		}
	}
}
