/*
 * Shows the registration failure layout with a single OK button that only finishes the activity,
 * returning to whatever screen started it.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

public class RegistrationFailure extends Activity {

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
