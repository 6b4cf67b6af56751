/*
 * Shows the fatal-error layout, whose only button, OK, closes the activity and returns to the
 * screen beneath it on the back stack.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

public class FatalError extends Activity {

	private Button m_bRegistrationfailed_OK;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.fatal_error);	
		
		m_bRegistrationfailed_OK = (Button)findViewById(R.id.bFatalError_OK);
		
		m_bRegistrationfailed_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
	}
	

}
