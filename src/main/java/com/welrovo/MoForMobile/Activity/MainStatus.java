/*
 * Keeps the start screen's status labels current: stored location count, GPS accuracy with a
 * background colour, speed in km/h, upload state and picture count. The constructor looks up the
 * labels and sets the first GPS state from the last known fix. The owner then calls the three
 * setters and init, which subscribes this object to the GPS, upload, picture and timer managers
 * and loads the starting counts. From then on, the manager callbacks update the labels. The timer
 * tick turns the state back to searching once the last fix is too old, and the m_isGPSSearching
 * flag is what Main reads before allowing a picture.
 */
package com.welrovo.MoForMobile.Activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovo.MoForMobile.Database.LocationProcedures;
import com.welrovo.MoForMobile.Database.UploadStatus;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.DatabaseManagerSingleton;
import com.welrovo.MoForMobile.General.LocationAccuracyFormatter;
import com.welrovo.MoForMobile.Services.IPictureManagerListener;
import com.welrovo.MoForMobile.Services.IUploadStatusListener;
import com.welrovo.MoForMobile.Services.Location.GPSServiceManager;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MoForMobile.Services.PictureManager;
import com.welrovo.MoForMobile.Services.Timer.ITimerListener;
import com.welrovo.MoForMobile.Services.TimerServiceManager;
import com.welrovo.MobiMelder.Activity.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Responsible for handling Main screen status items such as GPS quality, GPS speed, number of stored locations, etc  
 */
public class MainStatus implements LocationListener, IPictureManagerListener, IUploadStatusListener, ITimerListener {
	// ///////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////
	private static String CLASSNAME = "MainStatus";

	// ///////////////////////////////////////////////
	// MEMBERS
	// ///////////////////////////////////////////////
	private LocationProcedures m_locationProcedures;
	/**
	 * Set through the setters, which must run before init, because init dereferences them.
	 */
	private PictureManager m_pictureManager;
	private TimerServiceManager m_timerManager;
	
	private TextView m_lblNrOfLocations;
	private TextView m_lblGPSAccuracy;
	private TextView m_lblGPSSpeed;
	private TextView m_lblUploadstatus;
	private TextView m_lblMediaCount;

	// Statusbar
	private int m_numLocations = 0;
	private int m_numPictures = 0;
	private long m_lastLocationTime = 0;
	/**
	 * Starts true, so a picture is refused until a fix has been shown; only setAccuracy clears it.
	 */
	private boolean m_isGPSSearching = true;
	
	/**
	 * Texts shown in the upload label: waiting at start, then set by onStartUpload and
	 * onEndUpload.
	 */
	private static String m_uploadNotActive = "wachten";
	private static String m_uploadActive = "start";
	private static String m_uploadSuccess = "klaar";
	private static String m_uploadFailed = "mislukt";


	// ///////////////////////////////////////////////
	// METHODS
	// ///////////////////////////////////////////////
	public MainStatus(LinearLayout statusLayout, Context context) {		
		m_lblNrOfLocations = (TextView) statusLayout.findViewById(R.id.lblNrOfLocations);
		m_lblGPSAccuracy = (TextView) statusLayout.findViewById(R.id.lblGPSAccuracy);
		m_lblGPSSpeed = (TextView) statusLayout.findViewById(R.id.lblGPSSpeed);
		m_lblUploadstatus = (TextView) statusLayout.findViewById(R.id.lblUploadstatus);
		m_lblMediaCount = (TextView) statusLayout.findViewById(R.id.lblmediacount);
		
		m_lblUploadstatus.setText(m_uploadNotActive);
		m_lblGPSAccuracy.setBackgroundColor(0xffaa0000);
		
		// Check if GPS is enabled
		boolean isGpsEnabled = GPSServiceManager.isGPSEnabled(context);
		if (isGpsEnabled == false) {
			setAccuracyNoGPS();
		} else {
			// Last fix and its timestamp from the shared GPS service manager, used so the screen
			// shows a recent fix at once instead of waiting for a new one.
			Location lastLocation = LocationInfoSingleton.m_gpsServiceManager.getLastLocation();
			long lastLocationTimestamp = LocationInfoSingleton.m_gpsServiceManager.getLastLocationTimestamp();
			long currentTime = new Date().getTime();
			// Example: a fix 45 000 ms old against a limit of 40 000 ms shows searching; one 10
			// 000 ms old is shown as is.
			if ((currentTime - lastLocationTimestamp) > LocationAccuracyFormatter.MAX_TIME_LAST_GPS_MS) { 
				// more than 40 seconds since the last location
				setAccuracySearching();
			} else {
				setAccuracy(lastLocation);
				// Recorded so onTimerTick measures the age of this fix rather than counting from
				// zero.
				m_lastLocationTime = lastLocationTimestamp;
			}
		}
	}

	public void init(Context context) {
		try {
			// Any exception is logged and swallowed, so a failure midway leaves the later
			// subscriptions and counts unset while the screen keeps running.
			AppManagerSingleton.getLogManager().add(CLASSNAME, "init", "Initializing", "INFO");
			
			LocationInfoSingleton.m_gpsServiceManager.subscribeListener(this);
			LocationInfoSingleton.m_uploadManager.subscribeListener(this);
			m_pictureManager.subscribeListener(this);
			m_timerManager.subscribeGPSTimerListener(this);
	
			// Initial location count
			m_numLocations = m_locationProcedures.getLocationCount();
			updateNumberLocations();		
	
			// Initial picture count
			m_numPictures = m_pictureManager.getPictureCount();
			updateNumberPictures();
		} catch (Exception e) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "init", "Exception: " + e.getMessage(), "ERROR");
			e.printStackTrace();
		}
	}

	public void setLocationProcedures(LocationProcedures locationProcedures) {
		m_locationProcedures = locationProcedures;
	}
	
	public void setPictureManager(PictureManager pictureManager) {
		m_pictureManager = pictureManager;
	}
	
	public void setTimerServiceManager(TimerServiceManager timerManager) {
		m_timerManager = timerManager;
	}
	
	private void updateNumberPictures() {
		m_lblMediaCount.setText(Integer.toString(m_numPictures));
	}

	private void updateSpeed(double kmhSpeed) {
		// The pattern has no fraction digits, so the value is rounded half-even to a whole number;
		// 12.6 shows as 13 and 12.5 as 12.
		NumberFormat formatter = new DecimalFormat("##");
		m_lblGPSSpeed.setText(formatter.format(kmhSpeed));
	}

	private void updateNumberLocations() {
		m_lblNrOfLocations.setText(Integer.toString(m_numLocations));
	}

	private void setAccuracyNoGPS() {
		// Null checks cover a layout without these ids; the label stays unchanged in that case.
		if (m_lblGPSAccuracy != null) {
			m_lblGPSAccuracy.setBackgroundColor(LocationAccuracyFormatter.GPS_COLOR_OFF);
			m_lblGPSAccuracy.setText(LocationAccuracyFormatter.GPS_OFF);
		}
		if (m_lblGPSSpeed != null) {
			m_lblGPSSpeed.setText(LocationAccuracyFormatter.GPS_OFF);
		}
	}

	private void setAccuracySearching() {
		if (m_lblGPSAccuracy != null) {
			m_lblGPSAccuracy.setBackgroundColor(LocationAccuracyFormatter.GPS_COLOR_SEARCHING);
			m_lblGPSAccuracy.setText(LocationAccuracyFormatter.GPS_SEARCHING);
		}
		if (m_lblGPSSpeed != null) {
			m_lblGPSSpeed.setText(LocationAccuracyFormatter.GPS_SEARCHING);
		}
		m_isGPSSearching = true;
	}

	private void setAccuracy(Location loc) {
		if (m_lblGPSAccuracy != null) {
			m_lblGPSAccuracy.setBackgroundColor(LocationAccuracyFormatter.getColor(loc));
			m_lblGPSAccuracy.setText(LocationAccuracyFormatter.getText(loc));
		}
		m_isGPSSearching = false;
	}

	public boolean isGPSSearching() {
		return m_isGPSSearching;
	}
	
	
	// ///////////////////////////////////////////////
	// INTERFACE LocationListener
	// ///////////////////////////////////////////////
	public void onLocationChanged(Location location) {
		// A null location is treated as a lost fix and switches the labels to searching.
		if (location != null) {
			setAccuracy(location);

			// Speed
			updateSpeed(location.getSpeed() * 3.6);
			// Counts fixes received in this session on top of the database count; it is not
			// written anywhere here.
			m_numLocations++;
			updateNumberLocations();
			m_lastLocationTime = new Date().getTime();
		} else {
			setAccuracySearching();
		}
	}

	public void onProviderDisabled(String provider) {
		// Only the provider named "gps" changes the labels; other providers are ignored.
		if (provider.equals("gps")) {
			setAccuracyNoGPS();
		}
	}

	public void onProviderEnabled(String provider) {
		if (provider.equals("gps")) {
			setAccuracySearching();
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	// ///////////////////////////////////////////////
	// INTERFACE IUploadStatusListener
	// ///////////////////////////////////////////////
	@Override
	public void onStartUpload() {
		m_lblUploadstatus.setText(m_uploadActive);
	}

	@Override
	public void onEndUpload(String status) {
		if (status == UploadStatus.success) {
			m_lblUploadstatus.setText(m_uploadSuccess);
		} else {
			m_lblUploadstatus.setText(m_uploadFailed);
		}

		// Set number of locations
		m_numLocations = DatabaseManagerSingleton.m_locProcs.getLocationCount();
		updateNumberLocations();
	}

	// ///////////////////////////////////////////////
	// INTERFACE IPictureManagerListener
	// ///////////////////////////////////////////////
	@Override
	public void onPictureSaved(String pathToPicture, String pictureTitle,
			String pictureDescription) {
	}

	@Override
	public void onNumberSavedPicturesChanged(int newNumberSavedPictures) {
		// The picture manager's number replaces the local count outright rather than being added
		// to it.
		m_numPictures = newNumberSavedPictures;
		updateNumberPictures();
	}

	// ///////////////////////////////////////////////
	// INTERFACE ITimerListener
	// ///////////////////////////////////////////////
	@Override
	public void onTimerTick() {
		// Runs on each GPS timer tick and can only switch to searching; the state returns to a fix
		// only through onLocationChanged.
		long currentTime = new Date().getTime();
		// m_lastLocationTime is the time of the last fix shown, by the constructor or a new
		// location; 0 while none was shown.
		if ((currentTime - m_lastLocationTime) > LocationAccuracyFormatter.MAX_TIME_LAST_GPS_MS) {
			// more than 40 seconds since the last location
			setAccuracySearching();
		}
	}

}
