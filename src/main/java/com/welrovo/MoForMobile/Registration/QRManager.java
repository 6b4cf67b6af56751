/*
 * Passes the outcome of a QR-scan activity to the subscribed IQRReaderListener objects, picking
 * the callback from the Android result code.
 */
package com.welrovo.MoForMobile.Registration;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class QRManager {

	private List<IQRReaderListener> m_listeners;
	private Context m_context;
	
	public QRManager(Context context)
	{
		m_listeners = new ArrayList<IQRReaderListener>();
		m_context = context;
	}
	
	public void subscribeListener(IQRReaderListener listener)
	{
		// Subscribing a listener that is already present does nothing, so each listener is called
		// once per result.
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}
	
	public void unsubscribeListener(IQRReaderListener listener)
	{
		m_listeners.remove(listener);
	}
	
	/**
	 * Only resultCode picks the branch and requestCode is not examined. RESULT_OK passes the
	 * scanned text, RESULT_CANCELED calls onCancelled, and any other code calls onError.
	 */
	public void onActivityResult(int requestCode, int resultCode, String retrievedValue) {
		
		if (resultCode == Activity.RESULT_OK)
		{
			for(IQRReaderListener listener : m_listeners)
			{
				listener.onTextScanned(retrievedValue);
			}
		
		} else if (resultCode == Activity.RESULT_CANCELED) {
			for(IQRReaderListener listener : m_listeners)
			{
				listener.onCancelled();
			}
		} else {
			for(IQRReaderListener listener : m_listeners)
			{
				listener.onError();
			}
		}
	}

}
