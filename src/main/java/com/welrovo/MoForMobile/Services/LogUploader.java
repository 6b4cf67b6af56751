/*
 * Reads all unsent log rows, builds one JSON document from them and hands it to
 * MultipartUploadService through an Intent. The service's answer comes back through a
 * ResultReceiver, which first deletes or marks the sent rows via clean and then forwards the
 * result bundle to the shared Handler as an UPLOAD_LOGS message. When there is nothing to send or
 * an exception occurs, a message carrying an "uploadstatus" of success or failed is posted
 * directly instead. Every setter must be called before upload, and clean depends on the min and
 * max log IDs the JSON creator holds from the last batch.
 */
package com.welrovo.MoForMobile.Services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.Configuration.LogConfigSettings;
import com.welrovo.MoForMobile.Database.LogProcedures;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.JSon.JSonLogs;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class LogUploader {
	private LogProcedures m_logProcs;
	private JSonLogs m_jsonLogCreator;
	private Context m_context;
	private LogConfigSettings m_logSettings;
	/**
	 * Static, so the handler from the most recent setHandler call serves all instances.
	 */
	private static Handler m_handler;
	/**
	 * The same key is used for the intent extra here and is checked by LogUploadManager's handler
	 * in the result bundle.
	 */
	public final static String LOGCOUNT = "logcount";
	public static String LOG_UPLOADTYPE = "Log";

	public void setLogProcs(LogProcedures a_logProcs) {
		m_logProcs = a_logProcs;
	}

	public void setJsonLogCreator(JSonLogs a_jsonLogCreator) {
		m_jsonLogCreator = a_jsonLogCreator;
	}

	public void setContext(Context a_context) {
		m_context = a_context;
	}

	public void setHandler(Handler a_handler) {
		m_handler = a_handler;
	}

	public void setLogSettings(LogConfigSettings a_logSettings) {
		m_logSettings = a_logSettings;
	}
		
	public void upload() {
		try {
			Cursor logs = m_logProcs.getLogsNotUploaded();

			if (logs != null && logs.getCount() > 0) {
				// The count is taken before the cursor is closed.
				int logCount = logs.getCount();
				AppManagerSingleton.getLogManager().add("LogUploader", "upload", "Starting upload logs... ", "INFO");
				JSONObject json = m_jsonLogCreator.create(logs);
				logs.close();

				final Intent intent = new Intent();
				// With a null Handler, onReceiveResult runs on whatever thread delivers the
				// result; posting to m_handler moves the outcome onto the manager's thread.
				ResultReceiver resultReceiver = new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						String uploadStatus = UploadStatus.failed;
						if (resultData.get("result") != null) {
							uploadStatus = UploadManager.getUploadStatus((String) resultData.get("result"));
						}
						// clean runs before the message is posted, so when LogUploadManager counts
						// unsent logs, this batch is already deleted or marked.
						clean(uploadStatus);
						Message msg = new Message();
						msg.what = UploadManager.UPLOAD_LOGS;
						msg.setData(resultData);
						m_handler.sendMessage(msg);
					}
				};
				intent.putExtra("resultreceiver", resultReceiver);
				intent.putExtra(LOGCOUNT, logCount);
				intent.putExtra("logjson", json.toString());
				intent.putExtra("uploadtype", LOG_UPLOADTYPE);
				intent.putExtra("url", m_logSettings.save_logs_url);
				// The builder holds no data; at build time it reads the "logjson" extra back from
				// the intent.
				intent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));
				intent.setClass(m_context, MultipartUploadService.class);
				m_context.startService(intent);
				
			} else {
				// An empty cursor is still closed, and an empty run is reported as success so the
				// manager clears its pending flag.
				if (logs != null)
					logs.close();
				
				Message msg = new Message();
				msg.what = UploadManager.UPLOAD_LOGS;
				final Bundle bundle = new Bundle();
				bundle.putString("uploadstatus", UploadStatus.success);
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// On an exception clean is not called, so the rows keep their current status.
			AppManagerSingleton.getLogManager().add("LogUploader", "upload", "Exception: " + e.getMessage(), "ERROR");
			Message msg = new Message();
			msg.what = UploadManager.UPLOAD_LOGS;
			final Bundle bundle = new Bundle();
			bundle.putString("uploadstatus", UploadStatus.failed);
			msg.setData(bundle);
			m_handler.sendMessage(msg);
		}

	}

	public void clean(String a_result) {
		try {
			// Success deletes the batch's ID range; any other status marks that range failed in
			// the database instead.
			if (a_result == UploadStatus.success) {
				m_logProcs.cleanFromUntilID(m_jsonLogCreator.getMinLogID(), m_jsonLogCreator.getMaxLogID());
			} else {
				m_logProcs.updateStatus(m_jsonLogCreator.getMinLogID(), m_jsonLogCreator.getMaxLogID(), com.welrovo.MoForMobile.Database.UploadStatus.failed);
			}
		} catch (Exception e) {
			AppManagerSingleton.getLogManager().add("LogUploader", "clean", "Exception: " + e.getMessage(), "ERROR");
		}
	}
	
	
	/**
	 * Parcels as an empty object: the Parcel constructor reads nothing and writeToParcel writes
	 * nothing, so it crosses the Intent with no state.
	 */
	public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder {
					
		private MultipartEntityBuilder(Parcel in) {

		}

		public static final Parcelable.Creator<MultipartEntityBuilder> CREATOR = new Parcelable.Creator<MultipartEntityBuilder>() {
			public MultipartEntityBuilder createFromParcel(Parcel in) {
				return new MultipartEntityBuilder(in);
			}

			public MultipartEntityBuilder[] newArray(int size) {
				return new MultipartEntityBuilder[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

		}

		@Override
		public MultipartEntity buildMultipartEntity(String uploadType, Intent intent) throws Exception {
			MultipartEntity reqEntity = new MultipartEntity();
			Bundle b = intent.getExtras();
			StringBody sb2;
			// A missing "logjson" extra aborts the build with an exception.
			if (b.get("logjson") == null) {
				throw new Exception("MultipartUploadService: buildMultipartEntity -> Schedule - schedulejson empty!");
			}

			String logJsonStr = (String) b.get("logjson");
			// The single "json" part is the JSON text followed directly by the MD5 digest of that
			// text concatenated with HardCodedValues.HardCodedPassword, encoded as UTF-8.
			sb2 = new StringBody(logJsonStr + MD5Creator.String2MD5(logJsonStr + HardCodedValues.HardCodedPassword), Charset.forName("UTF-8"));
			reqEntity.addPart("json", sb2);

			return reqEntity;
		}

	}
}
