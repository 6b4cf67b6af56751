/*
 * Callbacks reporting counts of started and finished user and auto tracks, and of stored
 * locations.
 */
package com.welrovo.MoForMobile.Services.Location;

public interface ITrackerStatusListener {
    void onNumStartedTracksChanged(int numStartedUserTracks, int numStartedAutoTracks);
    void onNumFinishedTracksChanged(int numFinishedUserTracks, int numFinischedAutoTracks);
    void onNumStoredLocationsChanged(int storedLocations);
}
