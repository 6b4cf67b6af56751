/*
 * Public-field holder for track settings, produced by TrackConfigParser and reporting the same
 * "track" name. Initialized fields give the defaults for keys the parser does not find;
 * tracking_enabled, auto_tracking_enabled and save_track_url start as false, false and null.
 */
package com.welrovo.MoForMobile.Services.Location;

import com.welrovo.MoForMobile.Configuration.IConfigSetting;

public class TrackConfigSettings implements IConfigSetting {

    public boolean   tracking_enabled;
    public int       tracking_min_distance_between = 0;
    public int       track_min_time_between_locations = 10000;
    public boolean   reset_db_tables = false;
    public boolean   auto_tracking_enabled;
    public int       auto_track_start_delay = 50000;
    public int       auto_track_duration = 30 * 60 * 1000;
    public int       auto_track_min_distance = 0;
    public int       auto_track_min_time_between_locations = 30000;  //Auto Track - Minimal time between two auto-tracked locations (milli sec)
    public String    save_track_url;

    @Override
    public String getName() {
        return TrackConfigParser.TRACKCONFIGPARSER;
    }

}
