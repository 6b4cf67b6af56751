/*
 * Three builders for the device-registration request, one for each way the device names its
 * target: a project hash with user credentials, a project ID and name with credentials, or a
 * single MD5 code. Each writes the same envelope of hardware ID, installation UUID, device info
 * and app versioning. Each adds only the identity fields that are not null. Errors are logged and
 * rethrown, so callers must handle the checked Exception.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ValueSharer;
import com.welrovo.MoForMobile.JSon.JSonAppVersioning;
import com.welrovo.MoForMobile.JSon.JSonDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class  JSonRegistration {
			
	/**
	 * Null parameters are left out. For example, p_hash "abc", userid null and username "u"
	 * produce project_hash and user_name keys but no user_id key.
	 */
	public static JSONObject createJSonByProjectHash(Context context, String p_hash, Integer userid, String username, String userpass, String appName, String appVersion) throws Exception{
    	
    	JSONObject JData = new JSONObject();
	    
	    try {
	    	JData.put("hardware_id", ValueSharer.android_id);
	    	
	    	if(p_hash != null)
	    		JData.put("project_hash", p_hash);
	    	if(userpass != null)
	    		JData.put("user_pass", userpass);
	    	// The Integer is put into the JSON as a number, so user_id goes out as a numeric value
	    	// rather than as text.
	    	if(userid != null)
	    		JData.put("user_id", userid);
	    	if(username != null)
	    		JData.put("user_name", username);
	    	
	    	JData.put("installation_uuid", AppManagerSingleton.getRegistrationStorage().getUUID());
	    	JData.put("android_device_info", JSonDeviceInfo.create());
	    	
	    	JData.put("app_versioning", JSonAppVersioning.create(appName, appVersion));		
	    	
	    	
		} catch (JSONException e) {
			AppManagerSingleton.getLogManager().add("JSonRegistration", "create", "JSONException: " + e.getMessage(), "ERROR");
			throw e;
		}
	    catch (Exception e) {
	    	AppManagerSingleton.getLogManager().add("JSonRegistration", "create", "Exception: " + e.getMessage(), "ERROR");
	    	throw e;
	    }
	    
	    return JData;
		
    }
	
    /**
     * Works like the hash variant but names the project by p_id and p_name. Both may be sent
     * together, and a null ID with a non-null name still sends the name alone.
     */
    public static JSONObject createJSonByProjectID(Context context, Integer p_id, String p_name, Integer userid, String username, String userpass, String appName, String appVersion) throws Exception{
    	
    	JSONObject JData = new JSONObject();
	    
	    try {
	    	JData.put("hardware_id", ValueSharer.android_id);
	    	if(p_id != null)
	    		JData.put("project_id", p_id);
	    	if(p_name != null)
	    		JData.put("project_name", p_name);
	    	if(userpass != null)
	    		JData.put("user_pass", userpass);
	    	if(userid != null)
	    		JData.put("user_id", userid);
	    	if(username != null)
	    		JData.put("user_name", username);
	    	JData.put("installation_uuid", AppManagerSingleton.getRegistrationStorage().getUUID());
	    	JData.put("android_device_info", JSonDeviceInfo.create());
	    	
	    	JData.put("app_versioning", JSonAppVersioning.create(appName, appVersion));
	    	
		} catch (JSONException e) {
			// Both project builders log under the method name "create", so their log entries share
			// one tag.
			AppManagerSingleton.getLogManager().add("JSonRegistration", "create", "JSONException: " + e.getMessage(), "ERROR");
			throw e;
		}
	    catch (Exception e) {
	    	AppManagerSingleton.getLogManager().add("JSonRegistration", "create", "Exception: " + e.getMessage(), "ERROR");
	    	throw e;
	    }
	    
	    return JData;
    }
	    
    /**
     * Used when the device is identified by one code. No user or project fields are added, and a
     * null p_md5 leaves only the envelope.
     */
    public static JSONObject createMD5JSon(Context context, String p_md5, String appName, String appVersion) throws Exception{
    	
    	JSONObject JData = new JSONObject();
	    
	    try {
	    	JData.put("hardware_id", ValueSharer.android_id);
	    	if(p_md5 != null)
	    		JData.put("md5_code", p_md5);
	    	
	    	JData.put("installation_uuid", AppManagerSingleton.getRegistrationStorage().getUUID());
	    	JData.put("android_device_info", JSonDeviceInfo.create());

	    	JData.put("app_versioning", JSonAppVersioning.create(appName, appVersion));

		} catch (JSONException e) {
			AppManagerSingleton.getLogManager().add("JSonRegistration", "createMD5JSon", "JSONException: " + e.getMessage(), "ERROR");
			throw e;
		}
	    catch (Exception e) {
	    	AppManagerSingleton.getLogManager().add("JSonRegistration", "createMD5JSon", "Exception: " + e.getMessage(), "ERROR");
	    	throw e;
	    }
	    
	    return JData;
    }

}
