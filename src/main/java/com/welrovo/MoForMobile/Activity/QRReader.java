/*
 * Starts a scan limited to QR codes through the ZXing IntentIntegrator, reporting back to the
 * activity given to setActivity. Both setActivity and setContect must be called before startScan.
 * startScan reads the four localized prompt strings from the context and passes them for the
 * dialog offered when no scanner app is installed.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Context;

import com.google.zxing.integration.android.IntentIntegrator;
import com.welrovo.MobiMelder.Activity.R;

public class QRReader
{
	private Activity m_callbackActivity;
	private Context m_context;
	
	private String m_title, m_question, m_yes, m_no;
	
	public void setActivity(Activity activity)
	{
		m_callbackActivity = activity;
	}
	
	public void setContect(Context context)
	{
		m_context = context;
	}
	
	public void startScan()
	{
		m_title = m_context.getString(R.string.qr_install_reader_title);
		m_question = m_context.getString(R.string.qr_install_reader_install);
		m_yes = m_context.getString(R.string.qr_install_reader_install_yes);
		m_no = m_context.getString(R.string.qr_install_reader_install_no);
		
		IntentIntegrator.initiateScan(m_callbackActivity, m_title, m_question, m_yes, m_no, "QR_CODE");
	}
}
