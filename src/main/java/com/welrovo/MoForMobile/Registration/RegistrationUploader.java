/*
 * Builds a registration JSON from values given to the setters and passes it to
 * MultipartUploadService in an Intent, so the network work runs in that service and not in the
 * caller. The setters must be called before upload(), which reads the context, settings and
 * handler, plus the user and project data its chosen branch needs. The service's reply comes back
 * through a ResultReceiver and is forwarded to the handler as a Message. The nested builder
 * travels inside the Intent as a Parcelable and turns the JSON extra into the multipart body, with
 * an MD5 digest appended.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.Configuration.RegistrationConfigSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class RegistrationUploader {
	
	private int m_maxWait;
	/**
	 * Static, so the handler set on any instance is the one every RegistrationUploader reports to,
	 * including receivers created before the last setHandler call, because they read it only when
	 * a reply arrives.
	 */
	private static Handler m_handler;
	private Context m_context;
	private Integer m_userID;
	private String m_userName;
	private String m_userPass;
	private Integer m_projectID;
	private String m_projectName;
	private String m_projectHash;
	private String m_md5;
	private String m_appName;
	private String m_appVersion;
	
	private RegistrationConfigSettings m_registrationSettings;
	
	/**
	 * Sent to the service as the "uploadtype" extra.
	 */
	public static String REGISTRATION_UPLOADTYPE = "Registration";
	
	public RegistrationUploader(){
	}
	
	/**
	 * Passed unchanged to the service as the "timeout" extra.
	 */
	public void setMaxWait(int maxWait){
		this.m_maxWait = maxWait;
	}
	
	public void setHandler(Handler handler){
		RegistrationUploader.m_handler = handler;
	}
	
	public void setContext(Context context) {
		this.m_context = context;
	}
	
	public void setUserData(Integer userID, String userName, String userPass){
		this.m_userID = userID;
		this.m_userName = userName;
		this.m_userPass = userPass;
	}
	
	public void setProjectData(Integer projectID, String projectName){
		this.m_projectID = projectID;
		this.m_projectName = projectName;
	}
	
	public void setProjectHash(String projectHash){
		this.m_projectHash = projectHash;
	}
	
	public void setMD5Code(String md5){
		this.m_md5 = md5;
	}
	
	public void setApp(String appName, String appVersion){
		this.m_appName = appName;
		this.m_appVersion = appVersion;
	}
	
	public void setConfiguration(RegistrationConfigSettings registrationSettings){
		this.m_registrationSettings = registrationSettings;
	}
	
	/**
	 * upload user registration to server as json
	 */
	public void upload(){
		// Branch order matters: a non-null MD5 code wins and sends only that code with the app
		// name and version; otherwise a null project hash selects registration by project ID and
		// name, and a set hash selects registration by hash. The user ID, name and password are
		// sent only in the two non-MD5 branches.
		JSONObject json = null;
        try {
        	if(m_md5 != null)
        		json = JSonRegistration.createMD5JSon(m_context, m_md5, m_appName, m_appVersion);
        	else if(m_projectHash == null)
	            json = JSonRegistration.createJSonByProjectID(m_context, m_projectID, m_projectName, m_userID, m_userName, m_userPass, m_appName, m_appVersion);
	        else
	        	json = JSonRegistration.createJSonByProjectHash(m_context, m_projectHash, m_userID, m_userName, m_userPass, m_appName, m_appVersion);
        	
        	Intent intent = new Intent();
            // With a null Handler, onReceiveResult runs on whichever thread calls send(); it only
            // repackages the bundle as a Message, so the handler's own thread does the real work.
            ResultReceiver receiver = new ResultReceiver(null){
            	@Override
				protected void onReceiveResult(int resultCode, Bundle resultData){
					// The result code is dropped, so only the bundle reaches the handler, with
					// Message.what left at 0.
					Message msg = new Message(); 
					msg.setData(resultData);
					m_handler.sendMessage(msg);
            	}
            };
            intent.putExtra("resultreceiver", receiver);
            // If the chosen create method returned null, toString() throws here and the catch
            // below reports the failure.
            intent.putExtra("registrationjson", json.toString());
            intent.putExtra("timeout", this.m_maxWait);
            intent.putExtra("uploadtype", REGISTRATION_UPLOADTYPE);
            // Reads registration_url, so setConfiguration must have been called; otherwise the
            // NullPointerException ends in the catch block.
            intent.putExtra("url", this.m_registrationSettings.registration_url);
            // The builder holds no data of its own; it reads "registrationjson" from the Intent it
            // is given, so the extra set above becomes the request body.
            intent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));

            intent.setClass(m_context, MultipartUploadService.class);
            
            m_context.startService(intent);

        }
        catch(Exception ex) {
        	// Failure path: logs the error and still sends one Message, whose empty bundle has
        	// neither a "result" nor an "uploadstatus" key.
        	AppManagerSingleton.getLogManager().add("RegistrationUploader", "upload", "Exception: " + ex.getMessage(), "ERROR");
        	
        	Message msg = new Message(); 
        	Bundle bundle = new Bundle();
        	msg.setData(bundle);
        	m_handler.sendMessage(msg);
        }
	}
	
	/**
	 * Stateless Parcelable: writeToParcel writes nothing and the Parcel constructor reads nothing,
	 * so unparcelling simply makes a fresh instance.
	 */
	public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder {
		
		private MultipartEntityBuilder(Parcel in){
			
		}

		public static final Parcelable.Creator<MultipartEntityBuilder> CREATOR
        	= new Parcelable.Creator<MultipartEntityBuilder>() {
				
	            public MultipartEntityBuilder createFromParcel(Parcel in) {
	                return new MultipartEntityBuilder(in);
	            }
	
	            public MultipartEntityBuilder[] newArray(int size) {
	                return new MultipartEntityBuilder[size];
	            }
	        };
		@Override
		public MultipartEntity buildMultipartEntity(String type, Intent intent)	throws Exception {
			MultipartEntity reqEntity = new MultipartEntity();
			String data = "";
			Bundle b = intent.getExtras();

			AppManagerSingleton.getLogManager().add("RegistrationUploader", "buildMultipartEntity", "preparing Configuration", "TRACE");
						
			// A missing extra throws, so the caller gets an exception instead of a request with an
			// empty body.
			if(b.get("registrationjson") != null) 
			{
				data = (String)b.get("registrationjson");
			}else{
				throw new Exception("MultipartUploadService: buildMultipartEntity -> Registration - registrationjson empty!");
			}
			
			// The part value is the JSON text followed directly by the MD5 of that text joined
			// with a constant from HardCodedValues, with no separator between JSON and digest.
			String fullData = data + MD5Creator.String2MD5(data + HardCodedValues.HardCodedPassword);
			StringBody sb = new StringBody(fullData, Charset.forName("UTF-8"));
			// One form field named "json" carries both the data and its digest.
			reqEntity.addPart("json", sb);
			
			return reqEntity;
		}

		@Override
		public int describeContents() {
			// The parcel holds no file descriptors, so no content flags apply.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
		}
	}
}
