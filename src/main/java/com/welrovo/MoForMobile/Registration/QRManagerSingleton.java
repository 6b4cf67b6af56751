/*
 * Holds one process-wide QRManager in a static field. The first constructor call creates it; later
 * constructions keep that instance and ignore their context.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;

public class QRManagerSingleton {

	public static QRManager m_qrManager;
	
	private static boolean initialized = false;
	
	public QRManagerSingleton(Context context){
		
		synchronized(this)
		{
			//skip creation if it has already been initialized
			if(!initialized)
			{
				try
				{
					m_qrManager = new QRManager(context);
					initialized = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
	};
	
	
	
}
