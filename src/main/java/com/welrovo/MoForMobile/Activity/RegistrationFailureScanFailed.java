/*
 * Shows the scan-failed variant of the registration failure layout, and its OK button, looked up
 * under its own id, finishes the activity and returns to the previous screen.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

/**
 * Geeft aan dat het registreren niet gelukt is.
 */
public class RegistrationFailureScanFailed extends Activity {

	private Button m_bRegistrationfailed_OK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_failure_scan_failed);
		m_bRegistrationfailed_OK = (Button) findViewById(R.id.bRegistrationScanfailed_OK);

		m_bRegistrationfailed_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
