/*
 * Final step of reporting a picture: it shows a submit screen for the file name, title,
 * description, e-mail flag and location passed in by the intent. OK opens a confirmation dialog.
 * Confirming hands everything to LocationInfoSingleton.m_pictureManager.savePicture, closes this
 * screen and brings the existing Main activity back to the front. Cancel and back only close the
 * screen, leaving the picture file on disk.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MobiMelder.Activity.R;

import java.io.File;

public class PictureSubmit extends Activity
{
	private static String CLASSNAME = "PictureSubmit";

	/**
	 * Extra keys used by the screens that start this one; PICTURE_FILENAME has the same value as
	 * the key in PictureInfo.
	 */
	public static String PICTURE_FILENAME = "picture_filename";
	public static String PICTURE_TITLE = "picture_title";
	public static String PICTURE_DESCRIPTION = "picture_description";
	public static String PICTURE_SENDEMAILTOSELF = "picture_sendemailtoself";
	public static String PICTURE_LOCATION = "picture_location";
	
	private Button m_bOK;
	private Button m_bCancel;
	
	private String m_description;
	private String m_title;
	private boolean m_sendEmailToSelf;
	
	/**
	 * Only used as the coordinates of the placeholder location that savePicture builds when none
	 * arrived.
	 */
	private double m_longitude = -1.0;
	private double m_latitude = -1.0;
	
	private String m_pictureFilename;
	private Location m_gpsLocation;
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
    	AppManagerSingleton.getLogManager().add(CLASSNAME, "onCreate", "start", "TRACE");
    	
    	try
    	{
	        // init the layout
	        setContentView(R.layout.submitpicture);
	
	        m_pictureFilename = this.getIntent().getExtras().getString(PictureSubmit.PICTURE_FILENAME);
	        m_title = this.getIntent().getExtras().getString(PictureSubmit.PICTURE_TITLE);
	        m_description = this.getIntent().getExtras().getString(PictureSubmit.PICTURE_DESCRIPTION);
	        m_sendEmailToSelf = this.getIntent().getExtras().getBoolean(PictureSubmit.PICTURE_SENDEMAILTOSELF);
	        
	        // getParcelable returns null when the key is absent, and savePicture then substitutes
	        // a placeholder.
	        m_gpsLocation = (Location) this.getIntent().getExtras().getParcelable(PictureSubmit.PICTURE_LOCATION);
	        
	        initControls();
    	}
    	catch(Exception exception)
    	{
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "onCreate", "Error: " + exception.getMessage(), "ERROR");
    		
			// Any failure while reading the extras closes the screen without setting a result.
			finish();
    	}
    	
    	AppManagerSingleton.getLogManager().add(CLASSNAME, "onCreate", "end", "TRACE");
    }

    private void initControls()
    {
        m_bOK = (Button) findViewById(R.id.PicSubmitOK);
        m_bCancel = (Button) findViewById(R.id.PicSubmitCancel);
        
        m_bOK.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	try
            	{
            		// Nothing is saved here; finalQuestion only shows the dialog, and saving
            		// happens in the dialog's OK handler.
            		finalQuestion();

            	}
            	catch(Exception exception)
            	{
            		AppManagerSingleton.getLogManager().add(CLASSNAME, "savePicture-ok", "Error = " + exception.getMessage(), "ERROR");
            	}

            }
        });
        
        m_bCancel.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) 
        	{
        		PictureSubmit.this.finish();
        	}
        });
    }

    private void finalQuestion()
    {
        final CustomAlertDialog finalQuestion = new CustomAlertDialog(this);
        finalQuestion.setMessage(getString(R.string.picture_submit_final_message))
        .setPositiveButton(getString(R.string.picture_submit_final_ok), new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0)
            {
            	finalQuestion.dismiss();

            	savePicture();

            	// This screen is finished first, and then Main is started with the flags below.
            	PictureSubmit.this.finish();
            	
        		Intent intent = new Intent();
            	
            	// Don't create a new Main Activity, use "Intent.FLAG_ACTIVITY_CLEAR_TOP" instead,
        		// this gives back the existing activity, but foregrounded.
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	
				intent.setClassName("com.welrovo.MobiMelder.Activity", "com.welrovo.MoForMobile.Activity.Main");
	    		
				startActivity(intent);
            }
        });
        finalQuestion.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean retVal = false;
    	
    	// Same manual back-key routing for API levels below 5 as in PictureInfo.
    	if ((Build.VERSION.SDK_INT < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
    	{
            onBackPressed();
        	retVal = true;
    	}
    	else
    		retVal = super.onKeyDown(keyCode, event);

        return retVal;
    }

    @Override
    public void onBackPressed() 
    {
    	// Unlike PictureInfo, back here keeps the picture file.
    	finish();
    }
    
    private void savePicture()
    {
    	
    	// A missing location is replaced by one at longitude and latitude -1.0, with zero time,
    	// speed, altitude and accuracy, so the manager always receives a non-null Location.
    	if (m_gpsLocation == null)
    	{
    		m_gpsLocation = new Location("GPS");
    		
    		m_gpsLocation.setLongitude(m_longitude);
    		m_gpsLocation.setLatitude(m_latitude);
    		m_gpsLocation.setTime(0);
    		m_gpsLocation.setSpeed(0);
    		m_gpsLocation.setAltitude(0);
    		m_gpsLocation.setAccuracy(0);
    		m_gpsLocation.setProvider("GPS");
    		m_gpsLocation.setSpeed(0);
    		
    	}

    	LocationInfoSingleton.m_pictureManager.savePicture(m_pictureFilename, m_title, m_description, m_sendEmailToSelf, m_gpsLocation);
    }
    
    private void cancelPicture()
    {
    	// Deletes the picture file; the boolean result of delete is not checked.
    	File f = new File(m_pictureFilename);
		f.delete();
    }
}
