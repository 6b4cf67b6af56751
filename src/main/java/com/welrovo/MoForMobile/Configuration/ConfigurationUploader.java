/*
 * Sends the configuration request to MultipartUploadService and passes the reply back to a
 * caller's Handler. upload builds the request JSON and puts it in an Intent together with the URL,
 * the timeout and a parcelable MultipartEntityBuilder. The builder turns the "configjson" extra
 * into a multipart body, and the ResultReceiver forwards the returned Bundle as a Message. The
 * handler and context must be set before upload.
 */
package com.welrovo.MoForMobile.Configuration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ConfigurationUploader {

	private int m_maxWait;
	/**
	 * Set while a request is outstanding and cleared when a result arrives or starting fails;
	 * while it is set, upload does nothing.
	 */
	private boolean m_isUploading;
	private Handler m_handler;
	private Context m_context;
	private String m_appName;
	private String m_appVersion;
	public String m_configURL; 
	public static String CONFIGURATION_UPLOADTYPE = "Configuration";

	public ConfigurationUploader() {
		m_isUploading = false;
	}
	
	public void setMaxWait(int maxWait) {
		m_maxWait = maxWait;
	}
	
	public void setHandler(Handler handler) {
		m_handler = handler;
	}
	
	public void setContext(Context context) {
		m_context = context;
	}
	
	public void setAppData(String appName, String appVersion) {
		m_appName = appName;
		m_appVersion = appVersion;
	}
	
	public void setConfigURL (String configURL) {
		m_configURL = configURL;
	}
	
	public void upload() {
		if (!m_isUploading) {
			try {
				m_isUploading = true;
				JSONObject jsonObject = JSonConfigurationRequest.createRequest(m_appName, m_appVersion);
				Intent intent = new Intent();
				// With no Handler given, onReceiveResult runs on whatever thread delivers the
				// result; sending a Message moves the Bundle onto m_handler's thread.
				intent.putExtra("resultreceiver",new ResultReceiver(null) {				
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					m_isUploading = false;
					Message message = new Message();
					message.setData(resultData);
					m_handler.sendMessage(message);
				};
				});
				intent.putExtra("configjson", jsonObject.toString());
				intent.putExtra("uploadtype", CONFIGURATION_UPLOADTYPE);
				intent.putExtra("timeout", m_maxWait);
				intent.putExtra("url", m_configURL);				
				// Intent extras must be Parcelable; the builder has no state, so the copy rebuilt
				// from the parcel behaves the same.
				intent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));
				intent.setClass(m_context, MultipartUploadService.class);
				m_context.startService(intent);					
			} catch (Exception e) {
				// Clearing the flag lets a later upload try again. The empty Bundle sent below has
				// no "result" key, which ConfigurationManager treats as an empty callback.
				m_isUploading = false;
				AppManagerSingleton.getLogManager().add("ConfigurationUploader", "upload", "Exception: " + e.getMessage(), "ERROR");
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.setData(bundle);
				m_handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Stateless builder: writeToParcel writes nothing, and the parcel constructor reads nothing.
	 */
	public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder {

		private MultipartEntityBuilder(Parcel in)
		{
			
		}
		
		public static final Creator<MultipartEntityBuilder> CREATOR = new Creator<MultipartEntityBuilder>() {
			@Override
			public MultipartEntityBuilder createFromParcel(Parcel parcel) {
				
				return new MultipartEntityBuilder(parcel);
			}

			@Override
			public MultipartEntityBuilder[] newArray(int i) {
				return new MultipartEntityBuilder[i];  
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			
		}

		@Override
		public MultipartEntity buildMultipartEntity(String type, Intent intent) throws Exception {
			MultipartEntity entity = new MultipartEntity();
			Bundle bundle = intent.getExtras();
			AppManagerSingleton.getLogManager().add("ConfigurationUploader", "buildMultipartEntity", "preparing Configuration", "TRACE");
			if (bundle.get("configjson") == null) {
				throw new Exception("MultipartUploadService: buildMultipartEntity -> Configuration - configjson empty!");
			}
			String json = (String)bundle.get("configjson");
			StringBody configJSON = new StringBody(json + MD5Creator.String2MD5(json + HardCodedValues.HardCodedPassword), Charset.forName("UTF-8"));
			entity.addPart("json", configJSON);
			return entity;
		}	
	}
}
