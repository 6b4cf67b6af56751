/*
 * Holds the SQLite table names as constants, so that SQL built elsewhere uses one spelling.
 * PictureProcedures, for example, uses pictures and picturelocations. The class is final and
 * contains only static string fields.
 */
package com.welrovo.MoForMobile.Database;

public final class TableNames {
	public static final String trip = "Trip";
	public static final String episode = "Episode";
	public static final String activity = "Activity";
	public static final String location = "GPSLocation";
	public static final String configuration = "Configuration";
	public static final String pictures = "Pictures";
	public static final String picturelocations = "PicturesLocations";
	public static final String logs = "Logs";
	public static final String json_episodes = "JsonEpisodes";
	public static final String movies = "Movies";
	public static final String trackLocations = "TrackLocations";
	public static final String tracks = "Tracks";
	public static final String journey = "Journey";
}
