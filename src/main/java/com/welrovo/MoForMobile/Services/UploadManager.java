/*
 * Coordinates upload rounds across the picture, track, location and log uploaders. prepareUpload,
 * run from a timer tick, a saved picture or a caller, starts the picture and track uploaders when
 * online and not already busy. Each uploader then reports through start and end callbacks that set
 * or clear a pending flag and record a status; location callbacks share the track flag and status.
 * Once no flag is pending, checkUploadComplete tells every subscribed listener the combined
 * outcome and clears the statuses. The sub-managers must be set through their setters before
 * prepareUpload runs.
 */
package com.welrovo.MoForMobile.Services;

import android.content.Context;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ConnectionManager;
import com.welrovo.MoForMobile.Services.Timer.ITimerListener;

import java.util.ArrayList;
import java.util.List;

/*
 * This class is used in order to execute upload tracks, locations, pictures and logs to server
 */

public class UploadManager implements ITimerListener, ILocationUploadStatusListener, ILogUploadStatusListener,
									  IPictureUploadStatusListener, IPictureManagerListener, ITrackUploadStatusListener {

	private Context m_context;
	private LocationUploadManager m_locationUploadManager;
	private PictureUploadManager m_pictureUploadManager;
	private LogUploadManager m_logUploadManager;
	private TrackUploadManager m_trackUploadManager;

	/**
	 * A pending flag is true from a successful start until the matching end callback; while it is
	 * set, prepareUpload does not start that part again.
	 */
	private boolean m_trackUploadPending = false;
	/**
	 * Each status stays null until its part ends in the current round, and all of them are reset
	 * to null when a round completes.
	 */
	private String m_trackUploadStatus;
	private boolean m_pictureUploadPending = false;
	private String m_pictureUploadStatus;
	private boolean m_logUploadPending = false;
	private String m_logUploadStatus;

	// list with upload listener
	private List<IUploadStatusListener> m_uploadListeners = new ArrayList<IUploadStatusListener>();

	public static final int UPLOAD_LOCATIONS = 1;
	public static final int UPLOAD_TRACKS = 2;
	public static final int UPLOAD_PICTURES = 3;
	public static final int UPLOAD_LOGS = 4;
	public static final int UPLOAD_SCHEDULE = 5;

	/*
	 * Constructor
	 */
	public UploadManager (Context context) {
		m_context = context;
		AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "UploadManager", "Starting uploadmanager", "INFO");
	}

	/**
	 * Location uploads count here through the shared track flag; the log flag is set only by the
	 * log uploader's own start callback.
	 */
	public boolean isUploading () {
		return m_trackUploadPending || m_pictureUploadPending || m_logUploadPending;
	}
	
	/**
	 * Error markers win over the success marker: a response holding both "]]~Error 301" and
	 * "http200OKhttp200" gives failed, and so does one holding neither; a null message throws
	 * NullPointerException.
	 */
	public static String getUploadStatus (String responseMessage) {
		if (responseMessage.contains("]]~Error 300") || responseMessage.contains("]]~Error 301") || responseMessage.contains("]]~Error 302"))
			return UploadStatus.failed;
		else {
			if (responseMessage.contains("http200OKhttp200")) {
				// everything is fine, track successfully uploaded
				return UploadStatus.success;
			}
			else
				return UploadStatus.failed;
		}
	}
	
	/**
	 * Each setter also subscribes this object to the given uploader, so a null argument throws
	 * NullPointerException here.
	 */
	public void setLocationUploadManager (LocationUploadManager locationUploadManager) {
		m_locationUploadManager = locationUploadManager;
		m_locationUploadManager.subscribeListener(this);
	}
	public void setTrackUploadManager (TrackUploadManager trackUploadManager) {
		m_trackUploadManager = trackUploadManager;
		m_trackUploadManager.subscribeListener(this);
	}
	public void setLogUploadManager (LogUploadManager logUploadManager) {
		m_logUploadManager = logUploadManager;
		m_logUploadManager.subscribeListener(this);
	}
	public void setPictureUploadManager (PictureUploadManager pictureUploadManager) {
		m_pictureUploadManager = pictureUploadManager;
		m_pictureUploadManager.subscribeListener(this);
	}
	
	public void prepareUpload (boolean ignoreTimers) {
		
		AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "prepareUpload", "Starting upload... ", "INFO");
		
		boolean uploadStarted = false;
		
		// When offline, neither part is started and no start event is raised for this call.
		boolean connectivityAvailable = ConnectionManager.hasConnectivity(m_context, false);

		if (!connectivityAvailable)
			AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "prepareUpload", "no connectivity! (either ", "TRACE");

		if (m_pictureUploadPending || !connectivityAvailable)
			AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "prepareUpload", "Picture upload pending... ", "TRACE");
		else {
			// If the picture uploader is unset or its prepareUpload throws, the part is ended at
			// once as failed, which can complete the round and fire onEndUpload before the track
			// part is even tried.
			try {
				m_pictureUploadManager.prepareUpload(ignoreTimers);
				m_pictureUploadPending = true;
				uploadStarted = true;
			} catch (Exception exc) {
				AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "prepareUpload", "Starting upload logs... failed: " + exc.getMessage(), "ERROR");
				onEndPictureUpload(UploadStatus.failed);
			}
		}
		
		// Unlike the picture branch, nothing is logged when tracks are skipped only for lack of
		// connectivity.
		if (m_trackUploadPending || !connectivityAvailable) {
			if (m_trackUploadPending)
				AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "prepareUpload", "Track upload pending... ", "TRACE");
		} else {
		
			try {
				m_trackUploadManager.prepareUpload();
				m_trackUploadPending = true;
				uploadStarted = true;
			} catch (Exception exc) {
				AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "prepareUpload", "Starting upload tracks... failed:" + exc.getMessage(), "ERROR");
				onEndTrackUpload(-1, UploadStatus.failed);
			}
		}

		// Listeners hear onStartUpload only if at least one part started in this call; a listener
		// that throws is logged and the rest are still called.
		if (uploadStarted) {
			for (IUploadStatusListener updateListener : m_uploadListeners) {
				try {
					updateListener.onStartUpload();
				}
				catch (Exception exc) {
					AppManagerSingleton.getLogManager().add(UploadManager.class.getSimpleName(), "prepareUpload", "Failed to emit onStartUpload: " + exc.getMessage(), "ERROR");
				}
			}
		}
	}
	
	private void checkUploadComplete () {
		// Listeners hear onEndUpload only once every part has ended; a part that did not run in
		// this round has a null status, which counts as success.
		if (!m_trackUploadPending && !m_logUploadPending && !m_pictureUploadPending) {
			String status = UploadStatus.success;
			// Statuses are compared by reference, so only the UploadStatus.failed object itself
			// counts as failure. Example: track success and picture failed give failed.
			if (m_trackUploadStatus == UploadStatus.failed || m_logUploadStatus == UploadStatus.failed || m_pictureUploadStatus == UploadStatus.failed)
				status = UploadStatus.failed;
			
			// upload complete, raise event
			for (IUploadStatusListener updateListener : m_uploadListeners) {
				try {
					updateListener.onEndUpload(status);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			// the round is over: its statuses are not carried into the next one
			m_trackUploadStatus = m_logUploadStatus = m_pictureUploadStatus = null;
		}
	}
	
	// ITimerListener
	@Override
	public void onTimerTick() {
		prepareUpload(false);
	}
	
	// events
	public void subscribeListener(IUploadStatusListener listener) {
		// Duplicates are ignored, so each listener hears each event once.
		if (m_uploadListeners.contains(listener))
			return;
		m_uploadListeners.add(listener);
	}
	
	public void unsubscribeListener(IUploadStatusListener listener) {
		m_uploadListeners.remove(listener);
	}

	// ILocationUploadStatusListener
	@Override
	public void onStartLocationUpload() {
		// Location uploads reuse the track flag and status, so their start and end look like a
		// track upload to the round.
		m_trackUploadPending = true;
	}

	// ILocationUploadStatusListener
	@Override
	public void onEndLocationUpload(int locationsUploaded, String status) {
		m_trackUploadPending = false;
		m_trackUploadStatus = status;
		checkUploadComplete();
	}

	// ILogUploadStatusListener
	@Override
	public void onStartLogUpload() {
		m_logUploadPending = true;
	}

	// ILogUploadStatusListener
	@Override
	public void onEndLogUpload(int logsUploaded, String status) {
		m_logUploadPending = false;
		m_logUploadStatus = status;
		checkUploadComplete();
	}

	@Override
	public void onStartPictureUpload() {
		m_pictureUploadPending = true;
	}

	@Override
	public void onEndPictureUpload(String status) {
		m_pictureUploadPending = false;
		m_pictureUploadStatus = status;
		checkUploadComplete();
	}

	// IPictureManagerListener
	@Override
	public void onPictureSaved(String filename, String title, String description) {
		
		// Each saved picture triggers an upload attempt right away instead of waiting for the next
		// timer tick.
		prepareUpload(false);
	}
	@Override
	public void onNumberSavedPicturesChanged(int numberSavedPictures) {}

	// ITrackUploadStatusListener
	@Override
	public void onStartTrackUpload() {
		m_trackUploadPending = true;
	}

	// ITrackUploadStatusListener
	@Override
	public void onEndTrackUpload(long trackID, String status) {
		m_trackUploadPending = false;
		m_trackUploadStatus = status;
		checkUploadComplete();
	}
}
