/*
 * Presents a title and body form with an OK button. Pressing OK reads the last known GPS fix and
 * passes it to locatie, then reads both fields. When the title is empty it substitutes the current
 * time, formatted with the shared date pattern. Finally it finishes the activity.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MobiMelder.Activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RouteInfo extends Activity {

	private Button m_bOK;
	private EditText m_tTitle;
	private EditText m_tBody;

	/**
	 * Shared by all instances; SimpleDateFormat is not thread-safe, but here it is only used from
	 * the click handler on the UI thread.
	 */
	private final static SimpleDateFormat m_sdateFormat = new SimpleDateFormat(HardCodedValues.DateformatTitle);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.routeinfo);	
	
		initControls();
	
	}
	
	private void initControls() {
		
		m_bOK = (Button) findViewById(R.id.OK);
		m_tTitle = (EditText) findViewById(R.id.EditTitle);
		m_tBody = (EditText) findViewById(R.id.EditBody);

		
		m_bOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				
				LocationManager lm = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
					
				// getLastKnownLocation returns null when the GPS provider has no cached fix, and
				// that null is handed to locatie as it is.
				Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				locatie(loc);
				
				String messageTitle = m_tTitle.getText().toString();
				String messageBody = m_tBody.getText().toString();
				
				// Timestamp instellen als de titel leeg is
				if (messageTitle.length() == 0){
					Calendar cal = Calendar.getInstance();
					messageTitle = m_sdateFormat.format(cal.getTime());
				}
				
				finish();
			}
		});
	}

	private void locatie(Location loc) {
	}
}
