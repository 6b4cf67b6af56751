/*
 * Shows the configuration-failure layout, whose only button, OK, closes the activity and returns
 * to the screen beneath it on the back stack.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

public class ConfigurationFailure extends Activity {

	private Button m_bConfigfailed_OK;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.configuration_failure);	
		
		m_bConfigfailed_OK = (Button)findViewById(R.id.bConfigfailed_OK);
		
		m_bConfigfailed_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
	}
	

}
