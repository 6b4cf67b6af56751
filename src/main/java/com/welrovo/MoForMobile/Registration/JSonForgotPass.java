/*
 * Builds the request body for a forgotten-password request. The email is nested under "data",
 * beside the hardware ID, installation UUID and device info; unlike the registration builders it
 * adds no app versioning. Failures are logged and rethrown.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;
import com.welrovo.MoForMobile.JSon.JSonDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonForgotPass {
	
	public static JSONObject create(Context parentContext, String email) throws Exception {
		
		JSONObject JData = new JSONObject();
		
		try {
			JSONObject emaildata = new JSONObject();
			emaildata.put("email", email);
			
			JData.put("data", emaildata);
			JData.put("hardware_id", ValueSharer.android_id);
			
			// The UUID comes from RegistrationStorage, where it stays null until that storage's
			// init has run.
			JData.put("installation_uuid", AppManagerSingleton.getRegistrationStorage().getUUID());
			JData.put("android_device_info", JSonDeviceInfo.create());
			
			
		} catch (JSONException e) {
			AppManagerSingleton.getLogManager().add("JSonForgotPass", "create", "JSONException: " + e.getMessage(), "ERROR");
			throw e;
		}
		catch (Exception e) {
			AppManagerSingleton.getLogManager().add("JSonForgotPass", "create", "Exception: " + e.getMessage(), "ERROR");
			throw e;
		}
		
		return JData;
	}

}
