/*
 * Shows the same registration_failure layout and button as RegistrationFailure, and its OK button
 * just finishes the activity, so the two screens behave identically.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

public class RegistrationFailureContact extends Activity {
	private Button m_bRegistrationfailed_OK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_failure);
		m_bRegistrationfailed_OK = (Button) findViewById(R.id.bRegistrationfailed_OK);

		m_bRegistrationfailed_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
