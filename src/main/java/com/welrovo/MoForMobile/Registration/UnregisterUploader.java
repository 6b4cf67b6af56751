/*
 * Requests unregistration by starting HttpGetService with a URL made from the configured
 * unregistration URL and the stored UUID, then relays the service's reply to the handler as a
 * Message. The context, handler and unregistration settings must be set before upload().
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.Configuration.RegistrationConfigSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.Network.HttpGetService;
import com.welrovo.MoForMobile.Services.UploadStatus;

public class UnregisterUploader {
	
	private Context m_context;
	private Handler m_handler;
	
	private RegistrationConfigSettings m_unregSettings;
	
	private String m_installationID;
	private Integer m_userID;
	private Integer m_projectID;
	private String m_hardwareID;
	
	private static final String CLASSNAME = "UnregisterUploader";
	public static String UNREGISTER_UPLOADTYPE = "unregister_uploadtype";
	
	public UnregisterUploader(){
	}
	
	public void setContext(Context context) {
		this.m_context = context;
	}
	
	public void setHandler(Handler handler){
		this.m_handler = handler;
	}
	
	public void setInstallationID(String installationID){
		this.m_installationID = installationID;
	}
	
	public void setUserID(Integer userID){
		this.m_userID = userID;
	}
	
	public void setProjectID(Integer projectID){
		this.m_projectID = projectID;
	}
	
	public void setHardwareID(String hardwareID){
		this.m_hardwareID = hardwareID;
	}
	
	public void setUnregSettings(RegistrationConfigSettings unregSettings){
		this.m_unregSettings = unregSettings;
	}
	
	public void upload(){
        try {
        	Intent intent = new Intent();
            // Ignores the result code and forwards only the bundle; this handler belongs to this
            // instance alone.
            ResultReceiver receiver = new ResultReceiver(null){
            	@Override
				protected void onReceiveResult(int resultCode, Bundle resultData){
					Message msg = new Message(); 
					msg.setData(resultData);
					m_handler.sendMessage(msg);
            	}
            };
            intent.putExtra("resultreceiver", receiver);
            // Plain concatenation with no separator: a base "B" and a UUID "U" give the URL "BU",
            // so any slash must already be part of the configured URL.
            intent.putExtra("url", this.m_unregSettings.unregistration_url + AppManagerSingleton.getRegistrationStorage().getUUID());
            intent.setClass(m_context, HttpGetService.class);
            
            m_context.startService(intent);
        }
        catch(Exception ex) {
        	// Covers a missing context or settings, or a failure to start the service.
        	AppManagerSingleton.getLogManager().add(CLASSNAME, "upload", "Exception: " + ex.getMessage(), "ERROR");
        	
        	// Unlike the registration failure path, this sends what=0 and sets "uploadstatus" to
        	// UploadStatus.failed, so a handler reading that key sees an explicit failure.
        	Message msg = new Message();
        	msg.what = 0;
        	Bundle b = new Bundle();
        	b.putString("uploadstatus", UploadStatus.failed);
        	msg.setData(b);
        	m_handler.sendMessage(msg);
        }
	}

}
