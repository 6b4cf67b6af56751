/*
 * Shows an unregistration-failure message whose OK button asks for the splash screen and then ends
 * the process.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

public class UnregistrationFailure extends Activity {

	private Button m_bUnregistrationfailed_OK;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.unregistration_failure);

		// Koppel componenten aan elementen van de interface
		m_bUnregistrationfailed_OK = (Button) findViewById(R.id.bUnregistrationfailed_OK);

		m_bUnregistrationfailed_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent();
				// CLEAR_TOP with SINGLE_TOP reuses an existing splash screen in the task and
				// removes the activities above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.setClassName("com.welrovo.MobiMelder.Activity",
						"com.welrovo.MoForMobile.Activity.Splashscreen");
				startActivity(i);

				// Terminates the whole process with status 2 right after the start request.
				System.exit(2); 

			}
		});
	}
}
