/*
 * Binds to GPSService and forwards listeners and interval settings to it, buffering both locally
 * so that whatever was set before the asynchronous bind completes is replayed in
 * MyServiceConnection.onServiceConnected. Until that callback sets m_gpsService, and again after a
 * disconnect, subscriptions and strategies only change local state, and the getters return null or
 * -1. init must come before destroy, since destroy unbinds through the context stored by init.
 * GPSStrategyManager drives it through setStrategy.
 */
package com.welrovo.MoForMobile.Services.Location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.ArrayList;
import java.util.List;

public class GPSServiceManager {
    private static String CLASSNAME = "GPSServiceManager";

    /**
     * Each manager has its own connection, so the service reaches the manager that bound it. It is
     * created on the first init and reused after that.
     */
    private MyServiceConnection m_serviceConnection = null;

    // ****************** private members **********************
    private Context m_context;
    /**
     * Local copy of every subscribed listener, kept so they can be handed to the service on each
     * (re)connect; contains() keeps duplicates out.
     */
    private List<LocationListener> m_locationListeners = new ArrayList<LocationListener>();
    private GPSService m_gpsService;

    /**
     * -1 marks an interval no strategy has set yet; onServiceConnected skips negative values.
     */
    private int m_distanceInterval = -1;
    private int m_timeInterval = -1;
    private int m_maxTryingTime = Integer.MAX_VALUE;

    /**
     * One intent reused by every init; setClass only retargets it to the current context.
     */
    private final Intent m_startGPSIntent = new Intent();

    private ConfigurationManager m_configurationManager;

    // ****************** constructor **********************
    public GPSServiceManager(){

    }

    // ****************** public methods **********************
    public void init(Context context) {
        try {
            if (m_serviceConnection == null){
                m_serviceConnection = new MyServiceConnection();
            }
            m_context = context;

            m_startGPSIntent.setClass( m_context, GPSService.class );
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
            // onServiceConnected, not during this call.
            m_context.bindService( m_startGPSIntent, m_serviceConnection, Context.BIND_AUTO_CREATE );
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "init", "Error: " + e.getMessage(), "ERROR");
        }

    }

    public void setconfigurationManager(ConfigurationManager configManager){
        m_configurationManager = configManager;
    }

    /**
     * The three values are copied first, so if the service is not bound yet they still reach it
     * when onServiceConnected replays them.
     */
    public void setStrategy(GPSStrategy strategy){
        m_distanceInterval = strategy.getDistanceInterval();
        m_timeInterval = strategy.getTimeInterval();
        m_maxTryingTime = strategy.getMaxTryingInterval();

        try {
            updateChanges();
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "setStrategy", "Error: " + e.getMessage(), "ERROR");
        }
    }

    /**
     * Unbinds from the GPSService.
     */
    public void destroy(){
        try {
            if (m_serviceConnection != null){
                // Uses the context from the last init; any failure, such as unbinding twice, is
                // caught and logged.
                m_context.unbindService(m_serviceConnection);
            }
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "destroy", "Error: " + e.getMessage(), "ERROR");
        }

    }

    public void subscribeListener(LocationListener listener){
        if (!m_locationListeners.contains(listener)){
            m_locationListeners.add(listener);
        }

        // Unsubscribing before subscribing leaves the listener registered with the service once,
        // even if it was already there.
        if (m_gpsService != null){
            m_gpsService.unsubscribeListener(listener);
            m_gpsService.subscribeListener(listener);
        }
    }

    public void unsubscribeListener(LocationListener listener){
        m_locationListeners.remove(listener);

        if (m_gpsService != null){
            m_gpsService.unsubscribeListener(listener);
        }
    }

    /**
     * Pushes all three stored values and then has the service apply them; does nothing while
     * unbound.
     */
    public void updateChanges() throws Exception{
        if (m_gpsService != null){
            m_gpsService.setDistanceInterval(m_distanceInterval);
            m_gpsService.setTimeInterval(m_timeInterval);
            m_gpsService.setMaxTryingTime(m_maxTryingTime);

            m_gpsService.updateChanges();
        }
    }

    public Location getLastLocation(){
        Location location = null;
        if (m_gpsService != null){

            // Picks between the network and GPS fixes by time: GPS at 100000 ms and network at
            // 120000 ms differ by 20000 < 30000, so network wins; with network at 140000 the GPS
            // fix stays; a newer GPS fix always stays.
            Location networkLocation = getLastLocation(LocationManager.NETWORK_PROVIDER);
            location = getLastLocation(LocationManager.GPS_PROVIDER);

            if(networkLocation != null) {
                if(location == null) {
                    location = networkLocation;
                } else if(location.getTime() > networkLocation.getTime()) {
                    //unchanged
                } else if (networkLocation.getTime() - location.getTime() < 30*1000) {
                    //prefer the network location if it was received within 30 seconds after the gps location
                    location = networkLocation;
                }
            }
        }

        return location;
    }

    public Location getLastLocation(String locationProvider){
        Location location = null;
        if (m_gpsService != null){
            location = m_gpsService.getLastLocation(locationProvider);
        }

        return location;
    }

    public long getLastLocationTimestamp(){
        if (m_gpsService != null){
            // -1 signals that no service is bound.
            return m_gpsService.getLastReceivedLocationTime();
        }
        else
        {
            return -1;
        }
    }

    public static boolean isGPSEnabled(Context context) {
        // Reads the comma-separated list of allowed location providers; a missing value becomes
        // empty, so the result is false.
        String provider = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider == null) { provider = ""; }

        return (provider.contains(LocationManager.GPS_PROVIDER));
    }

    /**
     * Used to connect the GPSService.
     * Hands the subscribed listeners and the current intervals
     * to the GPSService.
     */
    public class MyServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {

            // The binder is GPSService's own binder type, which hands out the service instance
            // directly.
            m_gpsService = ((GPSService.GPSServiceBinder)service).getService();
            if (m_gpsService != null){
                // give all the listeners to the gps.
                for (LocationListener listener : m_locationListeners){
                    // Same unsubscribe-then-subscribe step as subscribeListener, applied to every
                    // buffered listener.
                    m_gpsService.unsubscribeListener(listener);
                    m_gpsService.subscribeListener(listener);
                }

                if (m_distanceInterval >= 0){
                    m_gpsService.setDistanceInterval(m_distanceInterval);
                }
                if (m_timeInterval >= 0){
                    m_gpsService.setTimeInterval(m_timeInterval);
                }
                // it starts at the service's own default, so it is always handed on
                m_gpsService.setMaxTryingTime(m_maxTryingTime);

                try {
                    // Applies the replayed values; errors are logged so the connection callback
                    // still completes.
                    m_gpsService.updateChanges();
                } catch (Exception e) {
                    AppManagerSingleton.getLogManager().add(CLASSNAME, "onServiceConnected", "Error: " + e.getMessage(), "ERROR");
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // From here on calls fall back to the local buffers until the next connect.
            m_gpsService = null;
        }

    }

}
