/*
 * Shows a login error message passed in the intent extra named MESSAGE, and its OK button closes
 * the activity.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrovo.MobiMelder.Activity.R;

public class LoginFailure extends Activity {

	public static String MESSAGE = "errormessage";
	public static String BUNDLE_MESSAGE = "bundle";
	
	private Button m_bCloseFailure;
	private TextView m_tvMessage;
			
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Any exception here, such as one from an intent without extras, is printed instead of
		// being thrown.
		try {
			
			String message = getIntent().getExtras().getString(MESSAGE);			    			
	        
			setContentView(R.layout.login_failure);			
		    //We just display the OK button.
			m_bCloseFailure = (Button)findViewById(R.id.bLoginFailed_OK);					
			m_tvMessage = (TextView)findViewById(R.id.tvErrMessage);
			// A missing MESSAGE key gives null here, which leaves the message view without text.
			m_tvMessage.setText(message);
			
			m_bCloseFailure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					finish();
				}
			});	
		} catch (Exception e) {
			
			e.printStackTrace();
		}			 	  
	}
}
