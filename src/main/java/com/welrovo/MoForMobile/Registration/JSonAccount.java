/*
 * Builds the JSON request body for creating an account. The body has a fixed envelope of hardware
 * ID, installation UUID, device info and app versioning, plus an "account" object holding
 * whichever user fields were supplied. Any error is logged under the class tag and rethrown to the
 * caller.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;
import com.welrovo.MoForMobile.JSon.JSonAppVersioning;
import com.welrovo.MoForMobile.JSon.JSonDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonAccount {
	
	
    public static JSONObject createJsonByParams(Context context, String firstname, String lastname, String password, String email, String phone, String appName, String appVersion) throws Exception{
    	
    	JSONObject JData = new JSONObject();
	    
	    try {
	    	JData.put("hardware_id", ValueSharer.android_id);
	    	

		   	JSONObject account = new JSONObject();
	    	// Null arguments are skipped rather than written, so passing only email and password
	    	// gives an account object with exactly those two keys.
	    	if(firstname != null)
	    		account.put("firstname", firstname);
	    	if(lastname != null)
	    		account.put("lastname", lastname);
	    	if(password != null)
	    		account.put("password", password);
	    	if(email != null)
	    		account.put("email", email);
	    	if(phone != null)
	    		account.put("phone", phone);
	    	
	    	JData.put("account", account);
	    	
	    	JData.put("installation_uuid", AppManagerSingleton.getRegistrationStorage().getUUID());
	    	
	    	JData.put("android_device_info", JSonDeviceInfo.create());
	    	
	    	JData.put("app_versioning", JSonAppVersioning.create(appName, appVersion));
	    	

	    	
		} catch (JSONException e) {
			// JSONException is caught first because it is a subclass of Exception; both branches
			// log and rethrow, so the caller gets the original exception.
			AppManagerSingleton.getLogManager().add("JSonAccount", "create", "JSONException: " + e.getMessage(), "ERROR");
			throw e;
		}
	    catch (Exception e) {
	    	AppManagerSingleton.getLogManager().add("JSonAccount", "create", "Exception: " + e.getMessage(), "ERROR");
	    	throw e;
	    }
	    
	    return JData;
    }
	

}
