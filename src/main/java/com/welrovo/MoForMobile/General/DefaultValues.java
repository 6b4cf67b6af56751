package com.welrovo.MoForMobile.General;

/**
 * Default configuration values. Times are in milliseconds: UploadInterval and WaitForWifi are
 * 1800000 ms, 30 minutes each, GPSInterval is 10 seconds and MaxMovieDuration 30 seconds.
 * GPSDistanceInterval is in metres. The int flags use 1 for yes and 0 for no. BASE_URL is not
 * final, so it can be reassigned at runtime.
 */
public class DefaultValues 
{
    /// Configurationsettings

    ///Default URL of the application on the webserver
    public static String BASE_URL = "http://app.example/mobile/applicatie";


    /// Configversie
    public static final int Configversie = 1  ;

    /// ApplicationSettings
    /// UploadInterval in ms ------------------------------------------
    public static final int UploadInterval = 1800000;

    /// Upload notifications
    public static final int Uploadnotifications =  0;

    /// GPS interval --------------------------------------------------------------------------------
    public static final int GPSInterval  = 10000;

    /// GPS Track detection
    public static final int AutoTrack =  1;

    /// GPS Track detection on distance
    public static final int TriggerOnDistance =  0;

    /// GPS Distance Interval in meters ------------------------------------------------------------
    public static final int  GPSDistanceInterval = 2;

    ///GPS to be logged on wifi?
    public static final int  GPSLogsByWifi = 1;

    ///GPS to be logged on 3G?
    public static final int  GPSLogsBy3G = 1;

    ///GPS to be logged on edge?
    public static final int  GPSLogsByEdge = 1;

    ///GPS to be logged on gprs?
    public static final int  GPSLogsByGPRS = 1;

    ///Pictures to be logged on wifi?
    public static final int  PicturesByWifi = 1;

    ///Pictures to be logged on 3G?
    public static final int  PicturesBy3G = 1;

    ///Pictures to be logged on edge?
    public static final int  PicturesByEdge = 1;

    ///Pictures to be logged on gprs?
    public static final int  PicturesByGPRS = 0;

    ///Movies to be logged on wifi?
    public static final int  MoviesByWifi = 1;

    ///Movies to be logged on 3G?
    public static final int  MoviesBy3G = 1;

    ///Movies to be logged on edge?
    public static final int  MoviesByEdge = 0;

    ///Movies to be logged on gprs?
    public static final int  MoviesByGPRS = 0;
    
    ///Maximum duration of the movie in milliseconds
    public static final int MaxMovieDuration = 30000;

    ///Logging level
    public static final int  LoggingLevel = 1;

    /// Wait for wifi, in ms ------------------------
    public static final int  WaitForWifi = 1800000;
}
