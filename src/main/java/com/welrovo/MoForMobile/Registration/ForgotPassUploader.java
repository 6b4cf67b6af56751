package com.welrovo.MoForMobile.Registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.Configuration.ForgotPassConfigSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ForgotPassUploader
{
    private static final String CLASSNAME = "ForgotPassUploader";
    public static String FORGOTPASS_UPLOADTYPE = "forgotpass_uploadtype";

    private Context m_context;
    private Handler m_handler;
    
    private String m_email, m_installationID, m_hardwareID;
    
    private ForgotPassConfigSettings m_forgotPassSettings;
    
    public void setContext(Context context){
        m_context = context;
    }
    
    public void setHandler(Handler handler){
        m_handler = handler;
    }
    
    public void setInstallationID(String installationID){
        m_installationID = installationID;
    }
    
    public void setHardwareID(String hardwareID){
        m_hardwareID = hardwareID;
    }
        
    public void setForgotPassConfigSettings(ForgotPassConfigSettings forgotPassSettings){
        m_forgotPassSettings = forgotPassSettings;
    }

    public void setEmail(String email){
        m_email = email;
    }
    
    public void upload(){
        try{
            //Put all params into a JSon
            JSONObject jsonObject = JSonForgotPass.create(m_context, m_email);
            
            //Create a POST intent 
            Intent postIntent = new Intent();
            //Set the resultreceiver
            postIntent.putExtra("resultreceiver", new ResultReceiver(null)
            {
                protected void onReceiveResult(int resultCode, Bundle resultData) 
                {
                    Message msg = new Message();
                    msg.setData(resultData);
                    m_handler.sendMessage(msg);
                }
             });
            
            //Put the json and other data as extras
            postIntent.putExtra("forgotpassjson", jsonObject.toString());
            postIntent.putExtra("uploadtype", FORGOTPASS_UPLOADTYPE);
            
            //Set the url extra
            postIntent.putExtra("url", m_forgotPassSettings.url);
            //Set the multipart entity builder extra
            postIntent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));
            //Start the multipart service
            postIntent.setClass(m_context, MultipartUploadService.class);
            //Start the service which will call the callback in handler
            m_context.startService(postIntent);
        }
        catch(Exception e){
            AppManagerSingleton.getLogManager().add("RegistrationUploader", "upload", "Exception: "+e.getMessage(), "ERROR");
            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.setData(bundle);     
            m_handler.sendMessage(msg);
        }        
    }
    
    public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder
    {
        //Builds the multipart entity
        public MultipartEntity buildMultipartEntity(String uploadType, Intent intent) throws Exception
        {
            //Create multipart entity object
            MultipartEntity reqEntity = new MultipartEntity();
            
            //Get the extras of the intent
            Bundle extras = intent.getExtras();
            
            AppManagerSingleton.getLogManager().add("ForgotPassUploader", "buildMultipartEntity", "preparing Configuration", "TRACE");
            
            //Forgot password JSON part, followed by its MD5 checksum
            if(extras.get("forgotpassjson") == null) throw new Exception("MultipartUploadService: buildMultipartEntity -> ForgotPass - forgotpassjson empty!");
            String forgotPassJson = (String)extras.get("forgotpassjson");
            StringBody jsonStrBody = new StringBody(forgotPassJson+MD5Creator.String2MD5(forgotPassJson+HardCodedValues.HardCodedPassword), Charset.forName("UTF-8")); //Encode values using UTF-8
            reqEntity.addPart("json", jsonStrBody);

            //Return the multipart entity object
            return reqEntity;
        }
        
        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            
        }
        
        //This is the constructor from a parcelable
        private MultipartEntityBuilder(Parcel in) 
        {
            
        }
        
        //Defines a Creator object that generates instances of this Parcelable class from a Parcel
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<MultipartEntityBuilder> CREATOR = new Parcelable.Creator<MultipartEntityBuilder>() {
            
            //Creates a Parcelable from a Parcel
            @Override
            public MultipartEntityBuilder createFromParcel(Parcel in) 
            {
                return new MultipartEntityBuilder( in );
            }
            
            //Creates an array of Parcelables
            @Override
            public MultipartEntityBuilder[] newArray(int size) 
            {
                return new MultipartEntityBuilder[size];
            }
        };
    }
}
