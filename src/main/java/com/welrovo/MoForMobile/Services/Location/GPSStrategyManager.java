/*
 * Chooses one of five preset GPS strategies from app lifecycle events and started-track counts,
 * and pushes the chosen preset's values through GPSServiceManager.setStrategy.
 * setGPSServiceManager and init come first: init builds the preset map and applies NONE, and every
 * later callback goes through changeStrategy, which ignores a repeat of the current strategy. A
 * running track forces TRACKING on every lifecycle event; without one, visible states use
 * CONTINUOUS and pause or stop use HIBERNATE. Configuration downloads and finished-track or
 * stored-location counts are received but change nothing.
 */
package com.welrovo.MoForMobile.Services.Location;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.Configuration.IConfigurationManagerListener;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.IAppStatusListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GPSStrategyManager implements IAppStatusListener, IConfigurationManagerListener, ITrackerStatusListener {

    //***************** Constants *****************************
    private static String CLASSNAME = "GPSStrategyManager";


    //***************** ENUMS ********************************
    private enum Strategy {NONE, HIBERNATE, FAST, CONTINUOUS, TRACKING}

    //***************** Members *********************************
    private GPSServiceManager m_gpsServiceManager;

    /**
     * Filled once in init, keyed by every Strategy value.
     */
    private Map<Strategy, GPSStrategy> m_strategyMap;
    /**
     * Null until init, so the first changeStrategy call always differs and is applied.
     */
    private Strategy m_currentStrategy = null;

    private ConfigurationManager m_configurationManager;

    /**
     * Set from the started-track counts; while true, onPause and onStop keep TRACKING instead of
     * hibernating.
     */
    private boolean m_inTrackingMode = false;

    //***************** Properties ******************************
    public void setConfigurationManager(ConfigurationManager configManager){
        m_configurationManager = configManager;
        m_configurationManager.subscribeListener(this);
    }

    public void setGPSServiceManager(GPSServiceManager gpsServiceManager){
        m_gpsServiceManager = gpsServiceManager;
    }

    //***************** Strategy handling ***************
    public void init(){
        m_strategyMap = new HashMap<Strategy, GPSStrategy>();

        // NONE: every value 0.
        GPSStrategy strategy = new GPSStrategy();
        strategy.setDistanceInterval(0);
        strategy.setTimeInterval(0);
        strategy.setMaxTryingTime(0);
        m_strategyMap.put(Strategy.NONE, strategy);

        strategy = new GPSStrategy();
        strategy.setDistanceInterval(0);
        strategy.setTimeInterval(0);
        // HIBERNATE keeps time and distance at 0 but limits trying time to 60 * 1000 = 60000.
        strategy.setMaxTryingTime(60 * 1000);
        m_strategyMap.put(Strategy.HIBERNATE, strategy);

        strategy = new GPSStrategy();
        strategy.setDistanceInterval(0);
        // FAST: time interval 2 * 60 * 1000 = 120000 and no trying limit; distance interval is 0
        // in every preset.
        strategy.setTimeInterval(2 * 60 *1000);
        strategy.setMaxTryingTime(Integer.MAX_VALUE);
        m_strategyMap.put(Strategy.FAST, strategy);

        strategy = new GPSStrategy();
        strategy.setDistanceInterval(0);
        // CONTINUOUS requests 5000, TRACKING below the shorter 3000.
        strategy.setTimeInterval(5000);
        strategy.setMaxTryingTime(Integer.MAX_VALUE);
        m_strategyMap.put(Strategy.CONTINUOUS, strategy);

        strategy = new GPSStrategy();
        strategy.setDistanceInterval(0);
        strategy.setTimeInterval(3000);
        strategy.setMaxTryingTime(Integer.MAX_VALUE);
        m_strategyMap.put(Strategy.TRACKING, strategy);

        changeStrategy(Strategy.NONE);
    }

    private void changeStrategy(Strategy strategy){
        // A repeat is skipped with no log or service update, e.g. onCreate then onResume both
        // choosing CONTINUOUS pushes once.
        if (strategy != m_currentStrategy){
            m_currentStrategy = strategy;

            AppManagerSingleton.getLogManager().add(CLASSNAME, "changeStrategy", strategy.toString(), "INFO");

            try {
                // Errors from the service manager are logged as warnings; m_currentStrategy is
                // already updated, so the same strategy will not be retried.
                m_gpsServiceManager.setStrategy(m_strategyMap.get(m_currentStrategy));
            } catch (Exception e) {
                AppManagerSingleton.getLogManager().add(CLASSNAME, "changeStrategy", "Error: " + e.getMessage(), "WARNING");
            }
        }
    }


    //***************** Public Methods **************************


    @Override
    public void onConfigurationDownloaded(ConfigurationManager.DownloadStatus status, JSONObject configuration, String message) {
    }

    //********************* UI status notifications *******************

    @Override
    public void onCreate() {
        // onCreate, onResume and onInPictureMode all choose TRACKING while a track runs and
        // CONTINUOUS otherwise.
        if (m_inTrackingMode){
            changeStrategy(Strategy.TRACKING);
        }
        else{
            changeStrategy(Strategy.CONTINUOUS);
        }
    }

    @Override
    public void onResume() {
        if (m_inTrackingMode){
            changeStrategy(Strategy.TRACKING);
        }
        else{
            changeStrategy(Strategy.CONTINUOUS);
        }
    }

    @Override
    public void onInPictureMode() {
        if (m_inTrackingMode){
            changeStrategy(Strategy.TRACKING);
        }
        else{
            changeStrategy(Strategy.CONTINUOUS);
        }
    }

    @Override
    public void onPause() {
        if (m_inTrackingMode){
            changeStrategy(Strategy.TRACKING);
        }
        else{
            // NONE is left as it is, so pausing before any create or resume does not start
            // hibernation.
            if (m_currentStrategy != Strategy.NONE){
                changeStrategy(Strategy.HIBERNATE);
            }
        }
    }

    @Override
    public void onStop() {
        // Like onPause, a running track keeps TRACKING; only NONE is left as it is.
        if (!m_inTrackingMode && m_currentStrategy != Strategy.NONE){
            changeStrategy(Strategy.HIBERNATE);
        }
    }

    @Override
    public void onNumFinishedTracksChanged(int numFinishedUserTracks, int numFinischedAutoTracks){
    }

    @Override
    public void onNumStartedTracksChanged(int numStartedUserTracks, int numStartedAutoTracks){
        // Any started track counts, e.g. (1, 0) gives TRACKING; (0, 0) drops to HIBERNATE even
        // while the app is visible, until the next create or resume.
        if ((numStartedUserTracks + numStartedAutoTracks) > 0){
            m_inTrackingMode = true;
            changeStrategy(Strategy.TRACKING);
        }
        else{
            m_inTrackingMode = false;
            changeStrategy(Strategy.HIBERNATE);
        }
    }

    @Override
    public void onNumStoredLocationsChanged(int storedLocations){

    }
}
