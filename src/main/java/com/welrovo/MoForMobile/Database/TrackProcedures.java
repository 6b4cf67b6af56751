/*
 * Stores GPS tracks and their recorded positions in the SQLite tables Tracks and TrackLocations,
 * and serves an upload workflow that picks rows by upload status and marks them afterwards. A
 * DatabaseManager must be set through setDBManager, then init must run before any insert or
 * update, because init compiles the reusable statements on the manager's connection. Write methods
 * bind values into those shared statements, execute while holding a lock on the connection object
 * and clear the bindings so the next call starts empty. Cursor-returning queries hand an open
 * cursor to the caller, or null if the query throws; remove methods swallow every failure.
 */
package com.welrovo.MoForMobile.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class TrackProcedures {

    /**
     * Supplies the connection on every call; the returned connection object is also the lock that
     * all reads and writes synchronize on.
     */
    private DatabaseManager m_dbManager;
    /**
     * The statement fields stay null until init runs, so an insert or update called earlier fails
     * with a NullPointerException.
     */
    private SQLiteStatement m_trackLocInsert;
    private SQLiteStatement m_GPSTracksInsert;

    private SQLiteStatement m_GPSTrackUpdateUploadStatus;
    private SQLiteStatement m_trackLocationUpdateUploadStatus;

    /**
     * Overwrites title, description and end time of one track in a single statement.
     */
    private SQLiteStatement m_GPSTrackUpdate;



    public TrackProcedures()
    {

    }

    public void setDBManager(DatabaseManager dbManager)
    {
        this.m_dbManager = dbManager;
    }

    /**
     * Fails fast when the connection is null or closed, since compiling statements on it would
     * fail anyway; the statements stay tied to this connection.
     */
    public void init() throws Exception
    {
        try {
            final SQLiteDatabase conn = this.m_dbManager.getConnection();
            if (conn == null || conn.isOpen() == false) {
                throw new Exception("LocationProcedures: databaseconnection not open!");
            }

            m_GPSTrackUpdate = conn.compileStatement( "UPDATE Tracks SET Title = ?, Description = ?, EndTrackDeviceTime = ? WHERE TrackID = ?;");
            m_GPSTracksInsert = conn.compileStatement("INSERT INTO Tracks(MD5ID, Title, Description, UploadStatus, StartTrackDeviceTime, EndTrackDeviceTime) VALUES (?,?,?,?,?,?)");

            m_trackLocInsert = conn.compileStatement("INSERT INTO TrackLocations(TrackID, TimestampGPS, Longitude, Latitude, Altitude, Accuracy, Bearing, Speed, TimestampDevice, Uploadstatus) VALUES (?,?,?,?,?,?,?,?,?,?)");
            // The EndTrackDeviceTime condition means a track still being recorded is never marked;
            // the update then matches zero rows without any error.
            m_GPSTrackUpdateUploadStatus = conn.compileStatement("UPDATE Tracks SET Uploadstatus = ? WHERE TrackID = ? AND EndTrackDeviceTime IS NOT NULL;");
            m_trackLocationUpdateUploadStatus = conn.compileStatement("UPDATE TrackLocations SET Uploadstatus = ? WHERE TrackID = ? AND TrackLocationID = ?;");
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Returns the highest TrackID plus one, the id the next row would likely get rather than the
     * last one: with a maximum of 41 it returns 42; it returns -1 when the query throws.
     */
    public long getLastTrackID()
    {
        long db_trackID = -1;
        try {
            final String sql = "SELECT max(TrackID) as maximum FROM Tracks";
            final Cursor c = this.m_dbManager.getConnection().rawQuery(sql, null);
            // An aggregate query yields exactly one row, so this is true whenever the query itself
            // succeeded.
            if (c.moveToFirst() == true) {
                db_trackID = c.getInt(c.getColumnIndex("maximum")) + 1;
            }
            c.close();
        }
        catch(Exception e)
        {

        }
        return db_trackID;
    }


    /**
     * Binds the ten values in the order of the INSERT column list and returns the new row id;
     * bindString rejects null, so both timestamps and UploadStatus must be non-null. Bindings are
     * cleared on success and on failure so stale values never carry into the next row.
     */
    private long insertLocation(long trackID, String TimestampGPS, double Longitude, double Latitude, double Altitude, double Accuracy, double Bearing, double Speed, String TimestampDevice, String UploadStatus) throws Exception
    {
        try
        {
            m_trackLocInsert.bindLong(1, trackID);
            m_trackLocInsert.bindString(2, TimestampGPS);
            m_trackLocInsert.bindDouble(3, Longitude);
            m_trackLocInsert.bindDouble(4, Latitude);
            m_trackLocInsert.bindDouble(5, Altitude);
            m_trackLocInsert.bindDouble(6, Accuracy);
            m_trackLocInsert.bindDouble(7, Bearing);
            m_trackLocInsert.bindDouble(8, Speed);
            m_trackLocInsert.bindString(9, TimestampDevice);
            m_trackLocInsert.bindString(10, UploadStatus);

            // Executing and clearing inside one lock keeps another thread's write on the same
            // connection from running between the two steps.
            synchronized(this.m_dbManager.getConnection()) {
                long result = m_trackLocInsert.executeInsert();
                m_trackLocInsert.clearBindings();
                return result;
            }

        }
        catch(Exception e)
        {
            m_trackLocInsert.clearBindings();
            throw e;
        }
    }

    /**
     * Counts every row of GPSLocation whatever its upload status; -1 signals that the query
     * failed.
     */
    public int getNumLocationsNotUploaded()
    {
        int count = -1;
        try
        {
            String sql = "SELECT count(*) FROM GPSLocation;";
            synchronized(this.m_dbManager.getConnection())
            {
                Cursor c = this.m_dbManager.getConnection().rawQuery(sql, null);
                c.moveToFirst();
                count = c.getInt(0);
                c.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Writes one TrackLocations row per track id for the same position, all inside one
     * transaction: for ids [3, 7] two rows are added, and either both commit or neither. An empty
     * list commits an empty transaction.
     */
    public void insertLocationAssignToTracks(String TimestampGPS, double Longitude, double Latitude, double Altitude, double Accuracy, double Bearing, double Speed, String TimestampDevice, String UploadStatus, List<Long> trackIDs) throws Exception
    {
        try {

            synchronized(this.m_dbManager.getConnection()) {

                m_dbManager.getConnection().beginTransaction();
                for(final long trackID: trackIDs)
                {
                    insertLocation(trackID, TimestampGPS, Longitude, Latitude, Altitude, Accuracy, Bearing, Speed, TimestampDevice, UploadStatus);
                }
                m_dbManager.getConnection().setTransactionSuccessful();
                m_dbManager.getConnection().endTransaction();
            }
        }
        catch(Exception e)
        {
            // Ending without setTransactionSuccessful rolls back the rows already inserted in this
            // call before the error is rethrown.
            m_dbManager.getConnection().endTransaction();
            throw e;
        }
    }

    /**
     * Locks on this object as well as the connection; title, description and both times may be
     * null and are stored as NULL, while the MD5 id and upload status must be non-null. A null
     * stop time leaves the track open, so getUnclosedTracks returns it and
     * setTracksUploadStatusOnFinishedTracks skips it. Returns the new row id.
     */
    public synchronized long insertTrack(String trackMD5ID, String name, String description, String uploadStatus, String startDeviceTime, String stopDeviceTime) throws Exception
    {
        try
        {
            m_GPSTracksInsert.bindString(1, trackMD5ID);
            if(name != null) {
                m_GPSTracksInsert.bindString(2, name);
            }
            else{
                m_GPSTracksInsert.bindNull(2);
            }
            if(description != null) {
                m_GPSTracksInsert.bindString(3, description);
            }
            else{
                m_GPSTracksInsert.bindNull(3);
            }

            m_GPSTracksInsert.bindString(4, uploadStatus);

            if(startDeviceTime != null) {
                m_GPSTracksInsert.bindString(5, startDeviceTime);
            }
            else{
                m_GPSTracksInsert.bindNull(5);
            }
            if(stopDeviceTime != null) {
                m_GPSTracksInsert.bindString(6, stopDeviceTime);
            }
            else{
                m_GPSTracksInsert.bindNull(6);
            }

            long result;

            synchronized(m_dbManager.getConnection()) {
                result = m_GPSTracksInsert.executeInsert();
                m_GPSTracksInsert.clearBindings();
            }

            return result;
        }
        catch(Exception e)
        {
            m_GPSTracksInsert.clearBindings();
            throw e;
        }
    }

    /**
     * Always overwrites all three columns, so passing null clears a title or description, and a
     * null stop time reopens the track.
     */
    public void updateTrack(long trackID, String name, String description, String stopDeviceTime) throws Exception
    {
        try {
            if(name != null) {
                m_GPSTrackUpdate.bindString(1, name);
            }
            else
            {
                m_GPSTrackUpdate.bindNull(1);
            }
            if(description != null) {
                m_GPSTrackUpdate.bindString(2, description);
            }
            else{
                m_GPSTrackUpdate.bindNull(2);
            }
            if(stopDeviceTime != null) {
                m_GPSTrackUpdate.bindString(3, stopDeviceTime);
            }
            else{
                m_GPSTrackUpdate.bindNull(3);
            }

            m_GPSTrackUpdate.bindLong(4, trackID);


            synchronized(this.m_dbManager.getConnection()) {
                m_GPSTrackUpdate.execute();
                m_GPSTrackUpdate.clearBindings();
            }

        }
        catch(Exception e)
        {
            m_GPSTrackUpdate.clearBindings();
            throw e;
        }
    }


    /**
     * Matches the LocationID column; any failure is ignored and nothing reports whether a row was
     * deleted.
     */
    public void removeLocation(int locationID)
    {
        try
        {
            String sql = "DELETE FROM TrackLocations WHERE LocationID = " + locationID + ";";
            synchronized(this.m_dbManager.getConnection()) {
                this.m_dbManager.getConnection().execSQL(sql);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Only Tracks rows with the success status go; their TrackLocations rows are left for
     * removeUploadedUnreferencedLocations.
     */
    public void removeUploadedTracks()
    {
        try
        {
            String sql = "DELETE FROM Tracks WHERE Uploadstatus = '" + UploadStatus.success + "'";

            synchronized(this.m_dbManager.getConnection()) {
                this.m_dbManager.getConnection().execSQL(sql);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Deletes every successfully uploaded location row, whichever track it belongs to.
     */
    public void removeUploadedUnreferencedLocations()
    {
        try
        {
            String sql = "DELETE FROM TrackLocations WHERE TrackLocations.Uploadstatus = '" + UploadStatus.success + "'";

            synchronized(this.m_dbManager.getConnection()) {
                this.m_dbManager.getConnection().execSQL(sql);
            }
        }
        catch(Exception e)
        {
        }
    }



    public void removeTrack(long trackID)
    {
        try
        {
            String sql = "DELETE FROM Tracks WHERE TrackID = " + trackID;
            synchronized(this.m_dbManager.getConnection()) {
                this.m_dbManager.getConnection().execSQL(sql);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Changes the status of one finished track; an open track is left as it is, and a null trackID
     * fails when it is unboxed for binding.
     */
    public void setTracksUploadStatusOnFinishedTracks(String status, Long trackID) throws Exception
    {
        try
        {
            m_GPSTrackUpdateUploadStatus.bindString(1, status);
            m_GPSTrackUpdateUploadStatus.bindLong(2, trackID);

            synchronized(this.m_dbManager.getConnection()) {
                m_GPSTrackUpdateUploadStatus.execute();
                m_GPSTrackUpdateUploadStatus.clearBindings();
            }
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Updates one row per id with a separate statement and no transaction, so a failure partway
     * leaves the earlier ids already changed. A row changes only if its TrackLocationID and its
     * TrackID both match.
     */
    public void setTrackLocationsUploadStatus(String status, List<Long> locationIDs, long trackID) throws Exception
    {
        try {
            for(Long id : locationIDs) {
                m_trackLocationUpdateUploadStatus.bindString(1, status);
                m_trackLocationUpdateUploadStatus.bindLong(2, trackID);
                m_trackLocationUpdateUploadStatus.bindLong(3, id);
                synchronized(this.m_dbManager.getConnection()) {

                    m_trackLocationUpdateUploadStatus.execute();
                }
                m_trackLocationUpdateUploadStatus.clearBindings();
            }
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Reads from GPSLocation, not TrackLocations; the caller must close the returned cursor.
     */
    public Cursor getLocation(int locationID)
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT LocationID,TimestampGPS,Longitude,Latitude,Altitude,Accuracy,Bearing,Speed,TimestampDevice" +
                    " FROM GPSLocation WHERE LocationID=" + locationID;
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }


    /**
     * Rows marked failed are picked again together with rows never sent, so failed uploads are
     * retried.
     */
    public Cursor getLocationsReadyForUpload()
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT LocationID,TimestampGPS,Longitude,Latitude,Altitude,Accuracy,Bearing,Speed,TimestampDevice FROM GPSLocation WHERE Uploadstatus = '" + UploadStatus.not + "' or Uploadstatus = '" + UploadStatus.failed + "'";
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }

    /**
     * Returns only the id columns, across all tracks.
     */
    public Cursor getTrackLocationsReadyForUpload()
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT TrackLocationID,TrackID,LocationID FROM TrackLocations WHERE Uploadstatus = '" + UploadStatus.not + "' or Uploadstatus = '" + UploadStatus.failed + "'";
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }

    /**
     * Returns every location row of one track, whatever its upload status.
     */
    public Cursor getTrackLocations(long trackID)
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT TrackLocationID,TrackID,LocationID FROM TrackLocations WHERE TrackID = " + trackID;
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }








    /**
     * A track counts as open while its end time is NULL.
     */
    public Cursor getUnclosedTracks()
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT TrackID,MD5ID,Title,Description,StartTrackDeviceTime,EndTrackDeviceTime FROM Tracks WHERE EndTrackDeviceTime IS NULL";
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }

    /**
     * LIMIT 1 without ORDER BY returns at most one pending track, and which one is not defined.
     */
    public Cursor getTrackReadyForUpload()
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT TrackID,MD5ID,Title,Description,StartTrackDeviceTime,EndTrackDeviceTime FROM Tracks WHERE Uploadstatus = '" + UploadStatus.not + "' or Uploadstatus = '" + UploadStatus.failed + "' LIMIT 1";
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }

    /**
     * The count query returns a single row, so LIMIT 1 does not cap the count; 0 is returned both
     * when nothing is pending and when the query fails.
     */
    public int getTrackReadyForUploadCount()
    {

        int count = 0;
        try
        {
            String sql = "SELECT count(TrackID) FROM Tracks WHERE Uploadstatus = '" + UploadStatus.not + "' or Uploadstatus = '" + UploadStatus.failed + "' LIMIT 1";
            synchronized(this.m_dbManager.getConnection())
            {
                Cursor c = this.m_dbManager.getConnection().rawQuery(sql, null);
                c.moveToFirst();
                count = c.getInt(0);
                c.close();
            }
        }
        catch(Exception e)
        {
        }
        return count;
    }


    public Cursor getTrack(long trackID)
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT TrackID,MD5ID,Title,Description,StartTrackDeviceTime,EndTrackDeviceTime FROM Tracks WHERE TrackID = " + trackID;
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }


    /**
     * Aliases TrackLocationID as LocationID so the cursor has the same column names as the
     * GPSLocation query in getLocationsReadyForUpload.
     */
    public Cursor getTrackLocationsReadyForUpload(long trackID)
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT TrackLocationID as LocationID,TimestampGPS,Longitude,Latitude,Altitude,Accuracy,Bearing,Speed,TimestampDevice " +
                    " FROM TrackLocations " +
                    " WHERE (TrackLocations.Uploadstatus = '" + UploadStatus.not + "' or TrackLocations.Uploadstatus = '" + UploadStatus.failed + "')" +
                    " and TrackID = " + trackID ;
            synchronized(this.m_dbManager.getConnection())
            {
                c = this.m_dbManager.getConnection().rawQuery(sql, null);
            }
        }
        catch(Exception e)
        {
        }
        return c;
    }

    /**
     * Always returns an empty string.
     */
    public String getSummary()
    {
        return "";
    }
}
