package com.welrovo.MoForMobile.General;

/**
 * Fixed program settings. Fields without final can still be reassigned at runtime.
 */
public class HardCodedValues 
{
	// Splashscreen Timer
	public static final int SplashscreenTimer = 100000;

	/********************* Program Behaviour ***********************************************/
	// Whether a wifi connection is required
	public static boolean wificonnectienodig = false;
	/****** Hard-coded password *******/
	public static String HardCodedPassword = "PLACEHOLDER_PASSWORD";
	/******* Delay before the first upload in ms *********/
	public static int FirstUploadDelay = 10000;

	/********** Values for database settings **********/
	public final static int Template_ID = 0;
	/**
	 * Same value as DefaultValues.Configversie.
	 */
	public final static int ConfigVersie = 1;

	/****** Append, this string to the file names: example Dateformatfilenames => "_yyyy-mm-dd hh:mm:ss" **/
	public static String Dateformatfilenames = "yyyy-MM-dd_HH-mm-ss";

	/****Format for the date in the szPlace, szTime properties for gps points,pictures and movies in order to show the info in the title.**/
	public static String DateformatTitle="yyyy-MM-dd HH:mm:ss";

	/****Format for the date in the xml data files. **/
	public static String DateformatData="yyyy-MM-dd HH:mm:ss Z";

	/**
	 * The root folder has a leading slash and no trailing one, while each subfolder has both.
	 * PathMofor + PathLocations therefore gives "/MoForTurnhout/Gpslocations/".
	 */
	public static String PathMofor="/MoForTurnhout";

	public static String PathLocations="/Gpslocations/";
	public static String PathTracks="/Tracks/";
	public static String PathPictures="/Pictures/";
	public static String PathMovies="/Movies/";
	public static String zipFileName="MobileForward_data";
	public static String ControlFileName="check.txt";

	/**** These two variables determine the wanted logging level ****/
	// Set to true to enable logging
    public final static String Tag="m4";
    public static Boolean LogToLogCat = true;
    public static Boolean LogToDB = false;
    /**
     * Same pattern as Dateformatfilenames. Dashes and an underscore replace spaces and colons, so
     * the result can be used in file names.
     */
    public final static String DATE_FORMAT_NOW = "yyyy-MM-dd_HH-mm-ss";
    // DATE FORMAT FOR THE SCH S.
    public final static String DATE_FORMAT_SCHEDULER_SCREEN = "EEEEEEEEEE, d MMMMMMMMMM";
    /**
     * 24-hour clock with a zero-padded hour and minute, for example "09:05".
     */
    public final static String DATE_FORMAT_HOUR_MIN = "HH:mm";
    
    /******************** SD CARD & INTERNAL *************************************/
    // For external storage : 50MB
    public static final long ExternalMemorySizeLimitInMB = 50;
    // For internal storage : 5MB
    public static final long InternalMemorySizeLimitInMB = 5;
}
