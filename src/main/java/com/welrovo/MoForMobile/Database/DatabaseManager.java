/*
 * Opens the application's SQLite database and creates or drops its tables according to a
 * DatabaseSettings object. The constructor opens the database at once. setDatabaseSettings must be
 * called before any init method, since each one reads the reset flags. The helper's onCreate and
 * onUpgrade are empty, so the schema comes only from the init methods' CREATE TABLE IF NOT EXISTS
 * statements. getConnection hands the same open database to the procedure classes.
 */
package com.welrovo.MoForMobile.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

public class DatabaseManager  {

	private static final String DATABASE_NAME = "MovingForwardTurnhout.db";
	/**
	 * Passed to the helper; raising it reaches only the empty onUpgrade, so existing tables are
	 * not altered.
	 */
	private static final int DATABASE_VERSION = 3;
	
	/**
	 * Names the same table that initLocationTables creates under a literal name.
	 */
	public static final String TABLE_LOCATION = "GPSLocation";
	private OpenHelper m_openHelper;
	private Context m_context;
	private SQLiteDatabase m_db;
	private DatabaseSettings m_settings;
	
	/**
	 * Database helper 
	 *
	 */
	public class OpenHelper extends SQLiteOpenHelper
	{
		/**
		 * Private, so only the enclosing manager can build the helper.
		 */
		private OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public DatabaseManager(Context context)
	{
		m_context = context;
		openDatabase();
	}
	
	/**
	 * Can be called repeatedly: the helper is created once, and a writable database is fetched
	 * only when none is held or the held one is closed.
	 */
	public void openDatabase(){
		if (m_openHelper == null){
			m_openHelper = new OpenHelper(m_context);
		}
		if (m_db == null || !m_db.isOpen()){
			m_db = m_openHelper.getWritableDatabase();
			// Turns on SQLiteDatabase's locking around database use, as this one connection is
			// handed to several procedure classes.
			m_db.setLockingEnabled(true);
		}
	}
	public void setDatabaseSettings(DatabaseSettings settings){
		m_settings = settings;
	}
	
	public void initLogTables() throws Exception {
		try {
			// resetDB drops this group as well, so setting it alone clears every table group
			// handled by the init methods.
			if (m_settings.resetLogTables || m_settings.resetDB){
				m_db.execSQL("DROP TABLE IF EXISTS Logs");
			}
			// The CHECK allows only the three UploadStatus values; a NULL status still passes,
			// because SQL treats a CHECK that evaluates to unknown as satisfied.
			m_db.execSQL("CREATE TABLE IF NOT EXISTS Logs(" +
					"LogID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Class VARCHAR NOT NULL," +
					"Function VARCHAR NOT NULL," +
					"Message VARCHAR NOT NULL," +
					"Level VARCHAR NOT NULL," +
					"LogTime DATE NOT NULL," +
					"Uploadstatus VARCHAR " +
					"CONSTRAINT LOG_Uploadstatus CHECK (Uploadstatus = '" + UploadStatus.not + "' OR Uploadstatus= '" + UploadStatus.failed + "' OR Uploadstatus ='" + UploadStatus.success + "')" +
					")");
			
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}		
	}
	public void initConfigTables() throws Exception{
		try {
			if (m_settings.resetConfigTables || m_settings.resetDB){
				m_db.execSQL("DROP TABLE IF EXISTS Configuration");
			}
			// INTEGER PRIMARY KEY without AUTOINCREMENT aliases the SQLite rowid, so a new row
			// gets the current maximum plus one; for example, after deleting the top row with id
			// 5, the next insert reuses 5.
			m_db.execSQL("CREATE TABLE IF NOT EXISTS Configuration(" +
					"ConfigID INTEGER PRIMARY KEY," +					
					"Config VARCHAR NOT NULL" +
					")");			
		} catch (Exception ex) {
			AppManagerSingleton.getLogManager().add("DatabaseManager", "initConfigTables", "Exception: " + ex.getMessage(), "ERROR");
			throw ex;
		}
	}
	public void initLocationTables() throws Exception {
		try {
			if (m_settings.resetLocationTables || m_settings.resetDB){
				m_db.execSQL("DROP TABLE IF EXISTS GPSLocation");
			}
			// This table has no Uploadstatus column; LocationProcedures removes rows by timestamp
			// range instead of marking them.
			m_db.execSQL("CREATE TABLE IF NOT EXISTS GPSLocation(" +
					"LocationID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"TimestampGPS DATE NOT NULL," +
					"Longitude REAL NOT NULL," +
					"Latitude REAL NOT NULL," +
					"Altitude REAL NOT NULL," +
					"Accuracy REAL NOT NULL," +
					"Bearing REAL NOT NULL," +
					"Speed REAL NOT NULL," +
					"TimestampDevice DATE NOT NULL);");			
		} catch (Exception ex) {
			throw ex;
		}
	}
	public void initTrackTables() throws Exception {
		try {
			// Track tables have no reset flag of their own and are reset together with the
			// location tables.
			if (m_settings.resetLocationTables || m_settings.resetDB){
				m_db.execSQL("DROP TABLE IF EXISTS TrackLocations");
				m_db.execSQL("DROP TABLE IF EXISTS Tracks");
			}
			// TrackID here is a plain INTEGER with no foreign key to Tracks, so orphaned track
			// locations are not prevented.
			m_db.execSQL("CREATE TABLE IF NOT EXISTS TrackLocations(" +
						"TrackLocationID INTEGER PRIMARY KEY AUTOINCREMENT," +
						"TrackID INTEGER," +
						"TimestampGPS DATE NOT NULL, " +
						"Longitude REAL NOT NULL, " +
						"Latitude REAL NOT NULL, " +
						"Altitude REAL NOT NULL, " +
						"Accuracy REAL NOT NULL, " +
						"Bearing REAL NOT NULL, " +
						"Speed REAL NOT NULL, " +
						"TimestampDevice DATE NOT NULL, " +
						"Uploadstatus VARCHAR " +
						"CONSTRAINT TRACK_Uploadstatus CHECK (Uploadstatus = '" + UploadStatus.not + "' OR Uploadstatus= '" + UploadStatus.failed + "' OR Uploadstatus ='" + UploadStatus.success + "' ))");
			m_db.execSQL("CREATE TABLE IF NOT EXISTS Tracks(" +
					"TrackID INTEGER PRIMARY KEY AUTOINCREMENT,"  + 
					"MD5ID VARCHAR NOT NULL,"  +
					"Title VARCHAR NULL,"  +
					"Description VARCHAR NULL,"  +
					"StartTrackDeviceTime DATE NULL,"  +
					"EndTrackDeviceTime DATE NULL,"  +
					"Uploadstatus VARCHAR " +
					"CONSTRAINT TRACK_Uploadstatus CHECK (Uploadstatus = '" + UploadStatus.not + "' OR Uploadstatus= '" + UploadStatus.failed + "' OR Uploadstatus ='" + UploadStatus.success + "' ))");
		}
		catch (Exception ex){
			throw ex;
		}
	}
	public void initPictureTables() throws Exception {
		try {
			AppManagerSingleton.getLogManager().add("DatabaseManager", "initPictureTables", "initializing picture tables", "INFO");
			// Both picture tables are dropped together, so resetting one never leaves Pictures
			// pointing at a recreated PicturesLocations.
			if (m_settings.resetDB || m_settings.resetPictureTables){
				m_db.execSQL("DROP TABLE IF EXISTS Pictures");
				m_db.execSQL("DROP TABLE IF EXISTS PicturesLocations");
			}
			//picture locations
			m_db.execSQL("CREATE TABLE IF NOT EXISTS PicturesLocations(" +
					"LocationID INTEGER PRIMARY KEY AUTOINCREMENT,"  +
					"TimestampGPS DATE NOT NULL," +
					"Longitude REAL NOT NULL," +
					"Latitude REAL NOT NULL," +
					"Altitude REAL NOT NULL," +
					"Accuracy REAL NOT NULL," +
					"Bearing REAL NOT NULL," +
					"Speed REAL NOT NULL," +
					"TimestampDevice DATE NOT NULL," +
					"PictureID INTEGER NOT NULL " +
					");");			
			
			// LocationID references PicturesLocations with ON DELETE CASCADE, which SQLite
			// enforces only on connections where foreign keys are enabled.
			m_db.execSQL("CREATE TABLE IF NOT EXISTS Pictures(" +
							"PictureID INTEGER PRIMARY KEY," +
							"Filename VARCHAR NOT NULL," +
							"Title VARCHAR," +
							"Description VARCHAR," +
							"LocationID INTEGER " +
							"CONSTRAINT FK_PictureLocation_GPS REFERENCES PicturesLocations(LocationID) ON DELETE CASCADE," +
							"PictureTakenDeviceTime VARCHAR NOT NULL," +
							"SendEmailToSelf INTEGER, " +
							"FailedUploadAttempts INTEGER NOT NULL, " +
							"Uploadstatus VARCHAR " + 
							"CONSTRAINT PIC_Uploadstatus CHECK (Uploadstatus = '" + UploadStatus.not + "' OR Uploadstatus= '" + UploadStatus.failed + "' OR Uploadstatus ='" + UploadStatus.success + "' ))");
			
		}
		catch(Exception ex)
		{
			AppManagerSingleton.getLogManager().add("DatabaseManager", "initPictureTables", "Exception: " + ex.getMessage(), "ERROR");
			throw ex;
		}
	}
	public void initMovieTables() throws Exception {
		try {
			AppManagerSingleton.getLogManager().add("DatabaseManager", "initMovieTables", "initializing movie tables", "INFO");
			if (m_settings.resetDB || m_settings.resetMovieTables){
				m_db.execSQL("DROP TABLE IF EXISTS Movies");
			}
		}
		catch (Exception ex){
			AppManagerSingleton.getLogManager().add("DatabaseManager", "initPictureTables", "Exception: " + ex.getMessage(), "ERROR");
			throw ex;
		}
	}
	
	public SQLiteDatabase getConnection()
	{
		return m_db;
	}
}
