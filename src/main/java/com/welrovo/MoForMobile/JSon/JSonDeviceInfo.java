/*
 * Collects device identification fields from android.os.Build into a flat JSONObject. It nests the
 * platform version object from JSonAndroidVersioning under "version". Any exception is logged here
 * and rethrown. A failure in the nested builder is therefore logged twice, once there and once
 * here.
 */
package com.welrovo.MoForMobile.JSon;

import android.os.Build;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import org.json.JSONObject;

public class JSonDeviceInfo
{
	public static JSONObject create( ) throws Exception
	{
		try
		{
			JSONObject jsondevice = new JSONObject( );
			jsondevice.put( "bootloader", Build.BOOTLOADER );
			// Build.TIME is a long holding the build time in milliseconds since the epoch, so this
			// key is numeric while the others are strings.
			jsondevice.put( "time", Build.TIME );
			jsondevice.put( "cpu_abi", Build.CPU_ABI );
			jsondevice.put( "cpu_abi2", Build.CPU_ABI2 );
			
			jsondevice.put( "brand", Build.BRAND );
			jsondevice.put( "device", Build.DEVICE );
			jsondevice.put( "display", Build.DISPLAY );
			jsondevice.put( "fingerprint", Build.FINGERPRINT );
			jsondevice.put( "hardware", Build.HARDWARE );
			jsondevice.put( "host", Build.HOST );
			jsondevice.put( "id", Build.ID );
			
			jsondevice.put( "manufacturer", Build.MANUFACTURER );
			jsondevice.put( "model", Build.MODEL );
			jsondevice.put( "product", Build.PRODUCT );
			jsondevice.put( "radio", Build.RADIO );
			
			jsondevice.put( "tags", Build.TAGS );
			jsondevice.put( "type", Build.TYPE );
			
			// Build.UNKNOWN is Android's placeholder constant for unavailable properties, not a
			// value read from this device.
			jsondevice.put( "unknown", Build.UNKNOWN );
			
			jsondevice.put( "user", Build.USER );
			
			
			jsondevice.put( "version", JSonAndroidVersioning.create( ) );
			
			
			return jsondevice;
		}
		catch( Exception e )
		{
			AppManagerSingleton.getLogManager( ).add( "JSonDeviceInfo", "create", 
					"Exception: " + e.getMessage( ), "ERROR" );
			throw e;
		}
	}
}
