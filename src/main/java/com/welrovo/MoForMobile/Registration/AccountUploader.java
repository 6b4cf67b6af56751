/*
 * Sends one account request by starting MultipartUploadService with an intent that carries the
 * account JSON, a timeout, an upload type, a target URL and a stateless builder object. The action
 * type set by setCreateAccount, setEditAccount or changePassAccount only decides which URL from
 * the account settings is used. The context, handler and configuration must be set before upload.
 * The service's reply, or an empty bundle if building the intent fails, is forwarded as a Message
 * to the caller's Handler.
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

import com.welrovo.MoForMobile.Configuration.AccountConfigSettings;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.Services.Network.IMultipartEntityBuilder;
import com.welrovo.MoForMobile.Services.Network.MultipartUploadService;
import com.welrovo.MoForMobile.util.MD5Creator;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class AccountUploader {
    /**
     * Sent as the uploadtype extra for create, edit and password-change requests alike.
     */
    public static String ACCOUNT_UPLOADTYPE = "create_account";

    private Context m_context;
    private Handler m_handler;
    /**
     * Passed through unchanged as the timeout extra; it stays 0 if setMaxWait is never called.
     */
    private int m_maxWait;

    private String m_firstname, m_lastname, m_password, m_email, m_phone;
    private String m_appName, m_appVersion;

    private AccountConfigSettings m_accountSettings;
    /**
     * Defaults to create, so an uploader on which no action setter is called posts to the create
     * URL.
     */
    private ACCOUNT_ACTION_TYPE m_actionType = ACCOUNT_ACTION_TYPE.TYPE_CREATE_ACCOUNT;

    private enum ACCOUNT_ACTION_TYPE {
        TYPE_CREATE_ACCOUNT, TYPE_EDIT_ACCOUNT, TYPE_CHANGE_PASS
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

    public void setAccountData(String firstName, String lastName, String password, String email,
            String phoneNumber) {
        m_firstname = firstName;
        m_lastname = lastName;
        m_password = password;
        m_email = email;
        m_phone = phoneNumber;
    }

    public void setApp(String appName, String appVersion) {
        m_appName = appName;
        m_appVersion = appVersion;
    }

    public void setConfiguration(AccountConfigSettings accountSettings) {
        m_accountSettings = accountSettings;
    }
    
    public void setCreateAccount(){
        m_actionType = ACCOUNT_ACTION_TYPE.TYPE_CREATE_ACCOUNT;
    }
    
    public void setEditAccount(){
        m_actionType = ACCOUNT_ACTION_TYPE.TYPE_EDIT_ACCOUNT;
    }
    
    /**
     * Selects change_pass_url; the same account JSON and upload type are still sent.
     */
    public void changePassAccount(){
        m_actionType = ACCOUNT_ACTION_TYPE.TYPE_CHANGE_PASS;
    }

    public void upload() {
        // Any exception while building or starting the request is caught below and turned into an
        // empty-bundle message, so the caller learns of it only through its Handler; a null
        // handler makes that fallback throw out of upload.
        try {
            //Put all params into a JSon
            JSONObject jsonObject = JSonAccount.createJsonByParams(m_context, m_firstname, m_lastname, m_password, m_email, m_phone, m_appName, m_appVersion);
            
            //Create a POST intent 
            Intent postIntent = new Intent();
            //Set the resultreceiver
            postIntent.putExtra("resultreceiver", new ResultReceiver(null)
            {
                // A ResultReceiver made with a null Handler runs this on whichever thread sends
                // the result, so the bundle is re-posted to m_handler to run on that Handler's
                // thread.
                protected void onReceiveResult(int resultCode, Bundle resultData) 
                {
                    Message msg = new Message();
                    msg.setData(resultData);
                    m_handler.sendMessage(msg);
                }
             });
            
            //Put the json and other data as extras
            postIntent.putExtra("accountjson", jsonObject.toString());
            postIntent.putExtra("timeout", m_maxWait);
            postIntent.putExtra("uploadtype", ACCOUNT_UPLOADTYPE);
            
            // The initial assignment gives postUrl a definite value for the compiler, since the
            // switch has no default; a null m_accountSettings throws here and takes the catch
            // path.
            String postUrl = m_accountSettings.create_account_url;
            switch(m_actionType){
                case TYPE_CREATE_ACCOUNT:
                    postUrl = m_accountSettings.create_account_url;
                    break;
                case TYPE_EDIT_ACCOUNT:
                    postUrl = m_accountSettings.edit_account_url;
                    break;
                case TYPE_CHANGE_PASS:
                    postUrl = m_accountSettings.change_pass_url;
                    break;
            }
            
            // The builder attached next holds no state: it is parcelled into the intent, rebuilt
            // empty through CREATOR, and reads everything it needs from the intent extras when the
            // service calls it.
            postIntent.putExtra("url", postUrl);
            //Set the multipart entity builder extra
            postIntent.putExtra("multipartbuilder", new MultipartEntityBuilder(null));
            //Start the upload service
            postIntent.setClass(m_context, MultipartUploadService.class);
            //Start the service which will call the callback in handler
            m_context.startService(postIntent);
        }
        catch(Exception e){
            // The empty Bundle has no result key, which AccountManager reports as a missing
            // response.
            AppManagerSingleton.getLogManager().add("AccountUploader", "upload", "Exception: " + e.getMessage(), "ERROR");
            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            m_handler.sendMessage(msg);
        }        
    }
    
    /**
     * Turns the intent extras into the multipart request body; the service receives an instance
     * through the multipartbuilder extra.
     */
    public static class MultipartEntityBuilder implements Parcelable, IMultipartEntityBuilder
    {
        //Builds the multipart entity
        public MultipartEntity buildMultipartEntity(String  uploadType, Intent intent) throws Exception 
        {
            //Create multipart entity object
            MultipartEntity reqEntity = new MultipartEntity();
            
            //Get the extras of the intent
            Bundle extras = intent.getExtras();
            
            AppManagerSingleton.getLogManager().add("AccountUploader", "buildMultipartEntity", "preparing Configuration", "TRACE");
            
            //Account JSON part, followed by its MD5 checksum
            if(extras.get("accountjson") == null) throw new Exception("MultipartUploadService: buildMultipartEntity -> Registration - registrationjson empty!");
            // A missing accountjson extra aborts the build with an exception before any part is
            // added.
            String accountJson = (String)extras.get("accountjson");
            // The text is the JSON followed directly, with no separator, by MD5Creator's digest of
            // the JSON concatenated with HardCodedValues.HardCodedPassword, encoded as UTF-8; for
            // JSON J it is J + String2MD5(J + HardCodedPassword).
            StringBody jsonStrBody = new StringBody(accountJson+MD5Creator.String2MD5(accountJson+HardCodedValues.HardCodedPassword), Charset.forName("UTF-8")); //Encode values using UTF-8
            // This is the only part, and it is sent under the name json.
            reqEntity.addPart("json", jsonStrBody);

            //Return the multipart entity object
            return reqEntity;
        }
        
        @Override
        public int describeContents()
        {
            // Returning 0 declares that the parcelled contents hold no file descriptors.
            return 0;
        }

        /**
         * Writes nothing because the class has no fields, and the Parcel constructor reads nothing
         * to match.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            
        }
        
        //This is the constructor from a parcelable
        private MultipartEntityBuilder(Parcel in) 
        {
            
        }
        
        //Defines a Creator object that generates instances of this Parcelable class from a Parcel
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
