/*
 * Reads the "track" section of a JSON configuration into a TrackConfigSettings, copying only the
 * keys that are present, so absent keys keep the defaults declared in TrackConfigSettings. Fields
 * with no matching key here always keep their defaults.
 */
package com.welrovo.MoForMobile.Services.Location;

import com.welrovo.MoForMobile.Configuration.IConfigParser;
import com.welrovo.MoForMobile.Configuration.IConfigSetting;

import org.json.JSONObject;

public class TrackConfigParser implements IConfigParser {

    //******************** Constants **************************
    public static String TRACKCONFIGPARSER = "track";

    //******************** Properties **************************
    @Override
    public String getName() {
        return TRACKCONFIGPARSER;
    }

    @Override
    public IConfigSetting parseConfig(JSONObject jsonTrack) throws Exception {
        TrackConfigSettings configSettings = new TrackConfigSettings();
        // getBoolean and getInt throw when a present value cannot be read as that type, and the
        // exception leaves parseConfig.
        if (jsonTrack.has("track_enabled"))
            configSettings.tracking_enabled = jsonTrack.getBoolean("track_enabled");

        if (jsonTrack.has("auto_track_min_distance"))
            configSettings.auto_track_min_distance = jsonTrack.getInt("auto_track_min_distance");

        if (jsonTrack.has("auto_track_min_time_between_locations"))
            configSettings.auto_track_min_time_between_locations = jsonTrack.getInt("auto_track_min_time_between_locations");

        if (jsonTrack.has("auto_track_enabled")){
            try {
                // Unlike the other keys, a value that cannot be read as a boolean is caught here
                // and treated as true.
                configSettings.auto_tracking_enabled = jsonTrack.getBoolean("auto_track_enabled");
            }
            catch (Exception e) {
                configSettings.auto_tracking_enabled = true;
            }
        }

        if (jsonTrack.has("save_track_url"))
            configSettings.save_track_url = jsonTrack.getString("save_track_url");

        if (jsonTrack.has("track_min_time_between_locations"))
            configSettings.track_min_time_between_locations = jsonTrack.getInt("track_min_time_between_locations");

        return configSettings;
    }
}
