/*
 * Coordinates background uploads of unsent log records. The constructor wires a LogUploader to a
 * context, a JSonLogs creator, the log settings and a Handler. prepareUpload notifies listeners
 * and runs an UploadLogTask on that uploader, and the uploader later posts an UPLOAD_LOGS message.
 * The handler turns that message into a count and a status and passes them to signalLogUploadEnd.
 * A pending flag stops a second upload from starting until the end message arrives, and
 * setLogProcedures must be called before any upload ends because the end step queries the log
 * store.
 */
package com.welrovo.MoForMobile.Services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovo.MoForMobile.Configuration.LogConfigParser;
import com.welrovo.MoForMobile.Configuration.LogConfigSettings;
import com.welrovo.MoForMobile.Database.LogProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.JSon.JSonLogs;

import java.util.ArrayList;
import java.util.List;

public class LogUploadManager {
	private LogProcedures m_logProcs;
	/**
	 * Both fields are static, so constructing another manager replaces the uploader and handler
	 * seen by every instance.
	 */
	private static LogUploader m_logUploader;
	private static Handler m_handler = null;
	private boolean m_logUploadPending = false;
	private List<ILogUploadStatusListener> m_uploadListeners = new ArrayList<ILogUploadStatusListener>();
	private Context m_context; 
	
	public LogUploadManager(Context a_context) {
		m_context = a_context;

		m_logUploader = new LogUploader();
		m_logUploader.setContext(m_context);
		m_logUploader.setJsonLogCreator(new JSonLogs());
		m_logUploader.setLogSettings((LogConfigSettings) AppManagerSingleton.getConfigurationManager().getConfigSetting(LogConfigParser.LOGCONFIGPARSER));
		
		// A Handler built without a Looper binds to the calling thread's Looper, so messages from
		// the uploader are handled on the thread that built this manager.
		m_handler = new Handler() { // only handle logs
			@Override
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();
				
					// A "result" string takes priority and is mapped through
					// UploadManager.getUploadStatus; otherwise an "uploadstatus" string is used;
					// with neither, the status stays failed.
					String uploadStatus = UploadStatus.failed;
					if (bundle.get("result") == null) {
						if (bundle.getString("uploadstatus") != null) {
							uploadStatus = bundle.getString("uploadstatus");  
						}
					} else {
						uploadStatus = UploadManager.getUploadStatus((String)bundle.get("result"));
					}
					
					// A count of -1 reaches listeners when the bundle has no count, as on
					// LogUploader's empty and exception paths.
					int logCount = -1;
					if (bundle.containsKey(LogUploader.LOGCOUNT)) {
						logCount = bundle.getInt(LogUploader.LOGCOUNT);
					}
					switch (msg.what) {
					case UploadManager.UPLOAD_LOGS:
						signalLogUploadEnd(logCount, uploadStatus);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};

		m_logUploader.setHandler(m_handler);
	}

	public void setLogProcedures(LogProcedures a_logProcs) {
		m_logProcs = a_logProcs;
		m_logUploader.setLogProcs(m_logProcs);
	}

	public void prepareUpload() {
		if (m_logUploadPending == false) {
			try {
				signalLogUploadStart();
				UploadLogTask uploadLogTask = new UploadLogTask();
				uploadLogTask.execute(m_logUploader, null, null);
				// The flag is set only after execute returns, so if starting the task throws, the
				// flag stays false and a later call can try again.
				m_logUploadPending = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
		
	private void signalLogUploadStart() {
		for (ILogUploadStatusListener listener : m_uploadListeners) {
			try {
				listener.onStartLogUpload();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void signalLogUploadEnd(int a_logCount, String a_uploadStatus) {
		// Cleared before listeners run, so a listener that calls prepareUpload is not blocked.
		m_logUploadPending = false;

		for (ILogUploadStatusListener listener : m_uploadListeners) {
			try {
				listener.onEndLogUpload(a_logCount, a_uploadStatus);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Drains a backlog in batches; for example, 250 logs still unsent after a successful run
		// start another run straight away, while a failed run never chains.
		if (m_logProcs.getNumLogsNotUploaded() > 100 && a_uploadStatus.equals(UploadStatus.success)) {
			prepareUpload();
		}
	}
	
	
	public void subscribeListener(ILogUploadStatusListener a_listener) {
		try {
			// Duplicates are ignored, so each listener is notified once per event.
			if (false == m_uploadListeners.contains(a_listener)) {
				m_uploadListeners.add(a_listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unsubscribeListener(ILogUploadStatusListener a_listener) {
		try {
			m_uploadListeners.remove(a_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
