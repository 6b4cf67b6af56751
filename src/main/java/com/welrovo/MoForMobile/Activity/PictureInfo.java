/*
 * Shows a just-taken picture for review and lets the user rotate, accept, retake or cancel it.
 * onCreate reads the file name, picture size, orientation and camera limits from the intent
 * extras, decodes a preview sized for the screen and keeps the last known location. The rotate
 * buttons turn the preview and add to m_rotation. When OK is pressed, savePicture decodes the file
 * again at a size bounded by the camera limits, turns it by m_rotation and overwrites the file. OK
 * then forwards the file name and location to the first class named in the next-activities extra,
 * while cancel and retake delete the file instead.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MobiMelder.Activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureInfo extends Activity 
{
	 /**
	  * Under the ACTION_RESULT key, onCreate's failure path reports ACTION_RESULT_PREVIOUS to the
	  * caller.
	  */
	 public static final String ACTION_RESULT 				= "PictureInfo_RESULT";
     public static final String ACTION_RESULT_MAIN 		    = "PictureInfo_Main";
     public static final String ACTION_RESULT_NEXT 		    = "PictureInfo_Next";
     public static final String ACTION_RESULT_PREVIOUS 		= "PictureInfo_Previous";
     public static final String ACTION_RESULT_ERROR 		= "PictureInfo_Error";
     
     /**
      * Keys for the extras onCreate reads; PICTURE_ORIENTATION_PORTRAIT holds a boolean, the size
      * keys hold ints.
      */
     public static String PICTURE_FILENAME 					= "picture_filename";
     public static String PICTURE_HEIGHT 					= "picture_height";
     public static String PICTURE_WIDTH 					= "picture_width";
     public static String PICTURE_ORIENTATION_PORTRAIT  	= "picture_orientation";
     
	private static String CLASSNAME = "PictureInfo";

	/**
	 * Screen size in pixels, read once in onCreate and used as the target size for the preview
	 * decode.
	 */
	private int m_displayWidth		= 0;
	private int m_displayHeight		= 0;
	
    /**
     * True when the shot was taken in portrait. It triggers the initial 90-degree turn and is
     * passed inverted, as isLandscape, to calculateInSampleSize.
     */
    private boolean m_pictureOrientationIsPortrait;
    
    /**
     * Target size for the decode in savePicture, so the stored file is scaled toward these limits
     * rather than toward the screen size.
     */
    private int m_maxCameraResolutionWidth;
    private int m_maxCameraResolutionHeight;
    
	private ImageView m_ivPreview;
	private String[] m_nextActivities;
	private String m_pictureFilename;
	
	private Button m_bOK;
	private Button m_bOpnieuw;
	private Button m_bCancel;
	
	private ImageButton m_bTurnCounterClockWise;
	private ImageButton m_bTurnClockWise;
	
	/**
	 * Net rotation in degrees applied so far, including the initial portrait turn; it is passed as
	 * is to Matrix.postRotate, so values below 0 or above 360 are fine.
	 */
	private int m_rotation = 0;
	/**
	 * Current preview bitmap, replaced by a new rotated copy on each turn.
	 */
	private Bitmap m_bitmap;
	
	/**
	 * Last known location taken when the screen opens, passed on unchanged when OK is pressed.
	 */
	private Location m_gpsLocation;
	
    private int m_pictureHeight;
    private int m_pictureWidth;
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
    	AppManagerSingleton.getLogManager().add(CLASSNAME, "onCreate", "start", "TRACE");
    	
    	try
    	{
	        // init the layout
	        setContentView(R.layout.evaluatepicture);
	        
	        Display display = getWindowManager().getDefaultDisplay(); 
	        m_displayWidth = display.getWidth();
	        m_displayHeight = display.getHeight();
	        
	        // getExtras returns null when the intent carries no extras, so a missing bundle throws
	        // here and ends in the catch below.
	        m_pictureFilename 			    	    			= this.getIntent().getExtras().getString(PictureInfo.PICTURE_FILENAME);
	        m_pictureHeight							 			= this.getIntent().getExtras().getInt(PictureInfo.PICTURE_HEIGHT);
	        m_pictureWidth							 			= this.getIntent().getExtras().getInt(PictureInfo.PICTURE_WIDTH);
	        
	        m_pictureOrientationIsPortrait           			= this.getIntent().getExtras().getBoolean(PictureInfo.PICTURE_ORIENTATION_PORTRAIT);
	        
	        m_maxCameraResolutionWidth   						= this.getIntent().getExtras().getInt(TakePicture.MAX_CAMERA_RESOLUTION_WIDTH);
	        m_maxCameraResolutionHeight   						= this.getIntent().getExtras().getInt(TakePicture.MAX_CAMERA_RESOLUTION_HEIGHT);
	        
	        // Only the first entry is used, as the class that the OK button starts.
	        m_nextActivities = this.getIntent().getExtras().getStringArray("Main_Picture_NextActivities");
	        
	        initControls();
	        
	        BitmapFactory.Options bfo = new BitmapFactory.Options();
	        // Example: a 3264x2448 landscape shot on an 800x480 screen gives round(3264/800) = 4,
	        // so the preview decodes at about 816x612.
	        bfo.inSampleSize = calculateInSampleSize(m_pictureWidth, m_pictureHeight, m_displayWidth, m_displayHeight, m_pictureOrientationIsPortrait ? false : true);

	        m_bitmap = BitmapFactory.decodeFile(m_pictureFilename, bfo);
	    	
	        // The camera returns a non-rotated bitmap, but in portrait-mode, so rotate it 90 degrees...
	        // so picture will be shown OK.
	    	if (m_pictureOrientationIsPortrait)
	    		rotateBitmap(m_bitmap, 90);
	        
	        m_ivPreview.setImageBitmap(m_bitmap);
	    	
	    	m_gpsLocation = LocationInfoSingleton.m_gpsServiceManager.getLastLocation();
    	}
    	catch(Exception exception)
    	{
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "onCreate", "Error: " + exception.getMessage(), "ERROR");
    		
    		// Any failure above closes the screen and reports RESULT_CANCELED with
    		// ACTION_RESULT_PREVIOUS to a caller that started it for a result.
    		Intent returnIntent = new Intent();
    		returnIntent.putExtra(ACTION_RESULT, ACTION_RESULT_PREVIOUS);
			setResult(RESULT_CANCELED, returnIntent);         
			finish();
    	}
        
    	AppManagerSingleton.getLogManager().add(CLASSNAME, "onCreate", "end", "TRACE");
    }
    
    private void initControls()
    {
        m_bOK = (Button) findViewById(R.id.Camera_OK);
        m_bOpnieuw = (Button) findViewById(R.id.Camera_Opnieuw);
        m_bCancel = (Button) findViewById(R.id.Camera_Annuleer);
        m_ivPreview = (ImageView) findViewById(R.id.image_view);
        
        m_bTurnCounterClockWise = (ImageButton) findViewById(R.id.Rotate_Left);
        m_bTurnClockWise = (ImageButton) findViewById(R.id.Rotate_Right);
        
        m_bOK.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	try
            	{
            		// savePicture logs and swallows its own errors, so the next activity still
            		// starts even if the file was not rewritten.
            		savePicture();
            	}
            	catch(Exception exception)
            	{
            		exception.printStackTrace();
            	}
            	
            	Intent intent = new Intent();
            	
            	// The keys come from PictureSubmit; PictureStreetDesc reads them under the same
            	// names and forwards them.
            	intent.putExtra(PictureSubmit.PICTURE_FILENAME, m_pictureFilename);
            	intent.putExtra(PictureSubmit.PICTURE_LOCATION, m_gpsLocation);
            	
				// The class name is resolved inside the application package given here, not the
				// Java package of this class.
				intent.setClassName("com.welrovo.MobiMelder.Activity", m_nextActivities[0]);
	    		
				startActivity(intent);
            }
        });
        
        m_bCancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) 
        	{
        		// The picture is discarded before returning to Main; the boolean result of delete
        		// is not checked.
        		File f = new File(m_pictureFilename);
        		f.delete();
        		
        		PictureInfo.this.finish();
        		
        		Intent intent = new Intent();
            	
            	// Don't create a new Main Activity, use "Intent.FLAG_ACTIVITY_CLEAR_TOP" instead,
        		// this gives back the existing activity, but foregrounded.
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	
				intent.setClassName("com.welrovo.MobiMelder.Activity", "com.welrovo.MoForMobile.Activity.Main");
	    		
				startActivity(intent);
        	}
        });
        
        m_bOpnieuw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) 
            {
            	backToTakePicture();
            }
        });
        
        m_bTurnClockWise.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	try
            	{
            		// One press is a 90-degree turn; m_rotation accumulates it so the saved file
            		// gets the same net turn as the preview.
            		rotateBitmap(m_bitmap, 90);
            	}
            	catch(Exception e)
            	{
            		AppManagerSingleton.getLogManager().add(CLASSNAME, "initControls", "TurnClockWise-button: error = " + e.getMessage(), "ERROR");
            		
            		// The dialog is final so the anonymous button listener can dismiss it.
            		final CustomAlertDialog alert = new CustomAlertDialog(PictureInfo.this);
            		alert.setTitle(PictureInfo.this.getString(R.string.picture_info_rotate_right_failed_title))
            		.setMessage(PictureInfo.this.getString(R.string.picture_info_rotate_right_failed_message))
                    .setPositiveButton(PictureInfo.this.getString(R.string.picture_info_rotate_right_failed_ok), new View.OnClickListener() {
                    	public void onClick(View arg0) {
                    		alert.dismiss();
                    	}
                    });
            		alert.show();
            	}
            }
        });
        
        m_bTurnCounterClockWise.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view)
            {
            	try
            	{
            		// Counter-clockwise is expressed as -90 degrees on the same rotation path.
            		rotateBitmap(m_bitmap, -90);
            	}
            	catch(Exception e)
            	{
            		AppManagerSingleton.getLogManager().add(CLASSNAME, "initControls", "TurnCounterClockWise-button: error = " + e.getMessage(), "ERROR");
            		
            		final CustomAlertDialog alert = new CustomAlertDialog(PictureInfo.this);
            		alert.setTitle(PictureInfo.this.getString(R.string.picture_info_rotate_left_failed_title))
            		.setMessage(PictureInfo.this.getString(R.string.picture_info_rotate_left_failed_message))
                    .setPositiveButton(PictureInfo.this.getString(R.string.picture_info_rotate_left_failed_ok), new View.OnClickListener() {
                    	public void onClick(View arg0) {
                    		alert.dismiss();
                    	}
                    });
            		alert.show();
            	}
            }
        });
    }
    
    private void savePicture() throws Exception
    {
    	try
    	{
	    	// Creating BitMap will definatly fill up the memory heap of Android
	    	BitmapFactory.Options bfo = new BitmapFactory.Options();
	        // Unlike the preview, this sample size targets the camera limits. Example: a 3264x2448
	        // landscape file with 1600x1200 limits gives round(3264/1600) = 2.
	        bfo.inSampleSize = calculateInSampleSize(m_pictureWidth, m_pictureHeight, m_maxCameraResolutionWidth, m_maxCameraResolutionHeight, m_pictureOrientationIsPortrait ? false : true);
	    	Bitmap bitMapToSave = BitmapFactory.decodeFile(m_pictureFilename, bfo);
	    	
	    	// The file is decoded again without rotation, so m_rotation alone carries the
	    	// orientation that is applied before writing.
	    	saveImage(bitMapToSave, m_pictureFilename, m_rotation);
    	}
    	catch(Exception e)
    	{
    		AppManagerSingleton.getLogManager().add(CLASSNAME, "savePicture", "Error = " + e.getMessage(), "ERROR");
    	}
    }
    
    private void backToTakePicture()
    {
    	try
    	{
    		this.finish();

    		File f = new File(m_pictureFilename);
    
    		// A failed delete is only logged; the screen closes either way.
    		if (!f.delete())
    			AppManagerSingleton.getLogManager().add(CLASSNAME, "initControls", "Previous-button: failed to delete picture!", "ERROR");

    		this.finish();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean retVal = false;
    	
    	// Before API level 5 the framework does not dispatch onBackPressed, so the back key is
    	// routed here by hand; repeat count 0 ignores auto-repeat while the key is held.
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
    	// Back acts like the retake button: the file is deleted and the screen closes.
    	backToTakePicture();
    }
    
    private void rotateBitmap(Bitmap bitmap, int degrees) throws Exception
    {
       		
        // The angle is added to the running total before the bitmap itself is turned.
        m_rotation += degrees;
        
        // The view drops its bitmap before m_bitmap is replaced by the rotated copy and set again
        // below.
        m_ivPreview.setImageBitmap(null);
    	
    	try 
    	{
			m_bitmap = bitMapRotate(m_bitmap, degrees);
		} 
    	catch (Exception e) 
    	{
    		AppManagerSingleton.getLogManager().add("Main", "onOptionsItemSelected", "User triggered upload denied, no connectivity!", "INFO");
    		
    		throw e;
		}
                            
    	m_ivPreview.setImageBitmap(m_bitmap);
    }
    
    public static Bitmap bitMapRotate(Bitmap _BitMapToRotate, Integer _RotationAngleInDegrees)	throws IllegalArgumentException
    {
	  	  int w = _BitMapToRotate.getWidth();
	  	  int h = _BitMapToRotate.getHeight();
	  	  
	  	  Matrix mtx = new Matrix();
	  	  mtx.postRotate(_RotationAngleInDegrees);
	     
	  	  // createBitmap with the rotation matrix builds a new bitmap whose width and height swap
	  	  // on quarter turns; the filter flag smooths the resampled pixels.
	  	  Bitmap rotatedBMP = Bitmap.createBitmap(_BitMapToRotate, 0, 0, w, h,	mtx, true);
	    	
	  	  return rotatedBMP;
	}
    
	/**
	 * Overwrites the file with an 80-quality JPEG of the bitmap turned by rotation degrees.
	 * The file is opened, and so truncated, only once the rotation has succeeded.
	 */
	public static void saveImage(Bitmap bitMapToSave, String pictureFullFileName, int rotation)	throws FileNotFoundException, IllegalArgumentException
	{
	 	Bitmap bitMapRotated = bitMapRotate(bitMapToSave, rotation);
	 	FileOutputStream out = new FileOutputStream(pictureFullFileName);
	 	
	 	try
	 	{
	 		bitMapRotated.compress(Bitmap.CompressFormat.JPEG, 80, out);
	 	}
	 	finally
	 	{
	 		try
	 		{
	 			// Closing in finally releases the stream even when compress throws; a close
	 			// failure is only printed.
	 			out.close();
	 		}
	 		catch (IOException e)
	 		{
	 			e.printStackTrace();
	 		}
	 	}
	}
	
	private static int calculateInSampleSize(int pictureWidth, int pictureHeight, int reqWidth, int reqHeight, boolean isLandscape) 
	{
	    int inSampleSize = 1;

	    // The result stays 1 (no subsampling) when the picture already fits inside the requested
	    // size in both directions.
	    if (pictureHeight > reqHeight || pictureWidth > reqWidth) 
	    {
	    	//calculate the inSampleSize
	    	if (isLandscape || pictureWidth <= pictureHeight)
		        inSampleSize = Math.round((float)pictureWidth / (float)reqWidth);
	    	else
		        inSampleSize = Math.round((float)pictureHeight / (float)reqHeight);
	    }
	    
	    return inSampleSize;
	}
}
