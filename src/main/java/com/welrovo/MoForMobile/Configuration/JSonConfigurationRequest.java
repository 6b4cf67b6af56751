/*
 * Assembles the JSON body of a configuration request from the hardware id, device info, app
 * versioning and the stored registration data.
 */
package com.welrovo.MoForMobile.Configuration;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;
import com.welrovo.MoForMobile.JSon.JSonAppVersioning;
import com.welrovo.MoForMobile.JSon.JSonDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonConfigurationRequest {
	
	public static JSONObject createRequest(String appName, String appVersion) 
			throws Exception{
		JSONObject JData = new JSONObject();
		try	{
		 JData.put("hardware_id",  ValueSharer.android_id);
		 JData.put("android_device_info", JSonDeviceInfo.create());
		 JData.put("versioning", JSonAppVersioning.create(appName, appVersion) );		 
		 JData.put("installation_uuid", AppManagerSingleton.getRegistrationStorage().getUUID()); 
		 String projectName = AppManagerSingleton.getRegistrationStorage().getProjectName();
		 // project_name is always sent, as an empty string when nothing is stored, but project_id
		 // is left out entirely when it is null.
		 if (projectName != null){
			 JData.put("project_name", projectName);
		 }else {
			 JData.put("project_name", "");
		 }
		 Integer projectID = AppManagerSingleton.getRegistrationStorage().getProjectID();
		 if (projectID != null) JData.put("project_id", projectID);
		 return JData;
		} catch (JSONException ex){
			AppManagerSingleton.getLogManager().add("JSonConfiguration", "create", "JSONException: " + ex.getMessage(), "ERROR");
			throw ex;
		}
	}		
}
