/*
 * Shows a full-screen camera preview, captures one JPEG, shrinks it if needed to fit the maximum
 * width and height passed in the starting intent, saves it under a timestamped name, and starts
 * the next activity in a chain of class names with the file name and size as extras. onResume
 * opens the camera and starts the preview, and surfaceCreated attaches that preview to the
 * surface. onPause and onStop stop and release the camera only while m_isPreviewRunning is set,
 * and surfaceDestroyed does so without checking it. The shutter button or the D-pad centre key
 * calls takePicture, whose JPEG callback does the saving and forwarding. While on screen the
 * activity is also a location listener that colours a label by GPS state and fix accuracy.
 */
package com.welrovo.MoForMobile.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.LocationAccuracyFormatter;
import com.welrovo.MoForMobile.General.StorageLocation;
import com.welrovo.MoForMobile.Services.Location.GPSServiceManager;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MobiMelder.Activity.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TakePicture extends Activity implements SurfaceHolder.Callback, LocationListener
{

	/**
	 * Used as the tag of every log entry this class writes.
	 */
	private static String CLASSNAME = "TakePicture";
	public static final String ACTION_RESULT = "TakePicture_RESULT";
	public static final String ACTION_RESULT_NEXT = "TakePicture_Next";	
	public static final String ACTION_RESULT_PREVIOUS = "TakePicture_Previous";
	public static final String ACTION_RESULT_ERROR = "TakePicture_Error";
	/**
	 * Extra keys for the size bounds: read from the starting intent and copied onto the forwarded
	 * intent, so the next activity receives the same bounds.
	 */
	public static String MAX_CAMERA_RESOLUTION_WIDTH = "max_camera_resolution_width";
	public static String MAX_CAMERA_RESOLUTION_HEIGHT = "max_camera_resolution_height";

	// TextView for showing the accuracy of the GPS
	private TextView m_lblGPSAccuracy;
	
	// Set INTENT variables
	private int m_pictureMaxHeight;
	/**
	 * Upper bounds in pixels for the saved image; resizeAndSaveImage scales so both are respected.
	 */
	private int m_pictureMaxWidth;
	/**
	 * Class names still to visit after the capture: element 0 is started next and the rest travel
	 * on under the same extra key, so each activity in the chain consumes one entry.
	 */
	private String[] m_nextActivities;

	// Camera variables
	private ShutterCallback m_shutterCallback;
	/**
	 * Stays null, so the camera delivers no raw data; all the work happens in the JPEG callback.
	 */
	private PictureCallback m_pictureCallbackRaw;
	private PictureCallback m_pictureCallbackJpeg;
	/**
	 * Opened in onResume and released in onPause, onStop or surfaceDestroyed.
	 */
	private Camera m_camera;
	
	// Variabele to check if previewMode is on to prevent errors
	private boolean m_isPreviewRunning = false;
	/**
	 * Set by takePicture; once set, onKeyDown no longer treats D-pad centre as a shutter key. The
	 * on-screen button does not check it.
	 */
	private boolean m_pressed = false;

	// Button for taking Picture
	private ImageButton m_bTakePicture;

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);

		// The matching unsubscribe calls are in onPause and onStop.
		LocationInfoSingleton.m_gpsServiceManager.subscribeListener(this);
		
		// Get extra information about the activity that is starting this screen
		m_pictureMaxWidth = this.getIntent().getExtras().getInt(MAX_CAMERA_RESOLUTION_WIDTH);
		// getExtras() must be non-null here; an absent int key reads as 0 and an absent array key
		// as null.
		m_pictureMaxHeight = this.getIntent().getExtras().getInt(MAX_CAMERA_RESOLUTION_HEIGHT);
		m_nextActivities = this.getIntent().getExtras().getStringArray("Main_Picture_NextActivities");
		
		// Set GUI attributes
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These window settings and the no-title request come before setContentView, because
		// requestWindowFeature only takes effect before content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.takepicture);

		// Set Accuracy
		m_lblGPSAccuracy = (TextView) findViewById(R.id.takePicture_gps_status);
		// The label has three states: GPS off, searching when the last fix is too old, and
		// otherwise colour and text from the fix. Any exception is logged and leaves the label as
		// the layout defines it.
		try
		{
			if(!GPSServiceManager.isGPSEnabled(this))
			{
				setAccuracyNoGPS();
			}
			else
			{
				Location location = LocationInfoSingleton.m_gpsServiceManager.getLastLocation();
				long lastLocationTimestamp = LocationInfoSingleton.m_gpsServiceManager.getLastLocationTimestamp();
				// Example: with a limit of, say, 40000 ms and a fix taken 50000 ms ago, 50000 >
				// 40000, so the label shows searching instead of a stale accuracy.
				long currentTime = new Date().getTime();

				// The last location is older than forty seconds
				if (currentTime - lastLocationTimestamp > LocationAccuracyFormatter.MAX_TIME_LAST_GPS_MS)
				{
					setAccuracySearching();
				}
				else
				{
					setAccuracy(location);
				}
			}
		}
		catch (Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onCreate", "Exception getting location: " + e.getMessage(), "ERROR");
		}
		
        // Registering the callback lets surfaceCreated attach the camera preview; push buffers are
        // the surface type camera preview needs on old platform versions.
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
    	
        surfaceHolder.addCallback(this);        
	    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Also run again from onResume, which rebuilds the listener and callbacks.
        initControls();
	}


	@Override
	public void onBackPressed()
	{
		// Turn off preview mode, this prevents mistakes
		if(m_isPreviewRunning)
		{
	    	// Hiding the view takes its surface away, which leads to surfaceDestroyed stopping the
	    	// preview and releasing the camera.
	    	SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surface);
	    	if(surfaceView != null)
	    	{
	    		surfaceView.setVisibility(View.GONE);
	    	}
		}
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result;

		// Before API level 5 the framework does not call onBackPressed, so the first back press is
		// routed to it here; a repeat count of 0 ignores auto-repeat events.
		if(Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			onBackPressed();
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && m_pressed == false)
		{
			// D-pad centre acts as a hardware shutter.
			takePicture();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void initControls() 
	{
		// GUI componenten creeren
		m_bTakePicture = (ImageButton) findViewById(R.id.TakePhoto);
		
		m_bTakePicture.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				takePicture();
			}
		});

		// Set all CameraCallbacks
		m_shutterCallback = new ShutterCallback()
		{
			public void onShutter() 
			{
				// do nothing
			}
		};

		// Runs once the camera has encoded the shot. Any exception here is logged and the activity
		// stays on screen without forwarding.
		m_pictureCallbackJpeg = new PictureCallback() 
		{
			public void onPictureTaken(byte[] data, Camera c) 
			{
				try
				{				
					AppManagerSingleton.getLogManager().add(CLASSNAME, "Camera.PictureCallback", "Start", "TRACE");

					// Create filename for the picture
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
					// The directory string is concatenated directly, so it must end with a path
					// separator; the name has one-second resolution.
					String filename = StorageLocation.getPictureDirectory() + sdf.format(new Date()) + ".jpg";

					// Create Intent for returning
					Intent returnIntent = new Intent();
					returnIntent.putExtra(PictureInfo.PICTURE_FILENAME, filename);

					// Save image to file
					float imagesize;
					// Read from the camera's current parameters; used both for the resize ratio
					// and for the dimensions reported below.
					Size originalImageSize = c.getParameters().getPictureSize();
					imagesize = resizeAndSaveImage(data, originalImageSize, filename);

					// Save calculated variables to Intent Extra
					returnIntent.putExtra(PictureInfo.PICTURE_HEIGHT, (int)(originalImageSize.height  * imagesize));
					returnIntent.putExtra(PictureInfo.PICTURE_WIDTH, (int)(originalImageSize.width  * imagesize));
					returnIntent.putExtra(PictureInfo.PICTURE_ORIENTATION_PORTRAIT, false);
					returnIntent.putExtra(MAX_CAMERA_RESOLUTION_WIDTH, m_pictureMaxWidth);
					returnIntent.putExtra(MAX_CAMERA_RESOLUTION_HEIGHT, m_pictureMaxHeight);
					
					// Remove first next-Intent and put remaining inside Extra variable
					if(m_nextActivities.length > 1)
					{
						String[] remainingActivities = new String[m_nextActivities.length - 1];
						for(int i = 0; i < m_nextActivities.length - 1; i++)
						{
							remainingActivities[i] = m_nextActivities[i + 1];
						}

						returnIntent.putExtra("Main_Picture_NextActivities", remainingActivities);
					}

					// Go to next Activity
					returnIntent.setClassName("com.welrovo.MobiMelder.Activity", m_nextActivities[0]);
					startActivity(returnIntent);
				}
				catch (Exception e)
				{
					AppManagerSingleton.getLogManager().add(CLASSNAME, "m_pictureCallbackJpeg", "Error: " + e.getMessage(), "ERROR");
				}
			}
		};


		m_pictureCallbackRaw = null;
	}

	/**
	 * Writes the JPEG to filename and returns the scale factor applied, 1 when no scaling happened
	 * or any step failed. ratio is the smaller of the two bound-to-size ratios, so the result fits
	 * both bounds and keeps the aspect ratio: 2048x1536 with bounds 1024x1024 gives 0.5 and 0.667,
	 * so 0.5 and 1024x768.
	 */
	private float resizeAndSaveImage(byte[] data, Size imageSize, String filename)
    {
    	float compFactorUsed = 1;
    	FileOutputStream buf = null;
    	try
    	{
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			float ratioWidth = (float)m_pictureMaxWidth / (float)imageSize.width;
			float ratioHeight = (float)m_pictureMaxHeight / (float)imageSize.height;
			float ratio = Math.min(ratioWidth, ratioHeight);

			buf = new FileOutputStream(filename);

    		// Only resize when the image is larger than the maximum size
			if (ratio >= 1)
			{
				// Fits already: the camera's JPEG bytes are written unchanged, with no
				// re-encoding.
				buf.write(data);
			}
			else
			{
				compFactorUsed = ratio;
				// The int casts truncate, so a scaled side can come out one pixel below the exact
				// product; the final true enables filtering.
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int)(imageSize.width * ratio),(int)(imageSize.height * ratio), true);
				// Frees the full-size pixels before encoding the smaller copy.
				bitmap.recycle();
				
				// Re-encoded at JPEG quality 100 into the same stream.
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, buf);
			}
			
			buf.flush();
    		buf.close();
    		
    	}
    	catch(Exception e)
    	{
    		// The caller then reports the camera's original size, although the file may be partly
    		// written or absent.
    		compFactorUsed = 1;
    		try
    		{
    			if (buf != null)
    				buf.close();
    		}
    		catch (IOException closeException)
    		{
    			AppManagerSingleton.getLogManager().add(CLASSNAME, "resizeAndSaveImage", "Error: " + closeException.getMessage(), "ERROR");
    		}
    	}
    	
    	return compFactorUsed;
    }
	
	/**
	 * Hides the button so it cannot start a second capture; it is made visible again only in
	 * onResume. If the camera call throws, the error is logged and the button stays hidden.
	 */
	private void takePicture()
	{
		m_pressed = true;
		m_bTakePicture.setVisibility(View.INVISIBLE);
		
		// Try to take a picture, but when the device is busy it will throw an exception
		try
		{	
			// Asynchronous: it returns at once and the JPEG callback runs later. A preview must be
			// running on a camera that is still open.
			m_camera.takePicture(m_shutterCallback, m_pictureCallbackRaw, m_pictureCallbackJpeg);
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "takepicture", "Error: " + e.getMessage(), "ERROR");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onPause() 
	{
		super.onPause();

		try
		{
			// Releases only if onResume got the preview running; surfaceDestroyed clears the flag,
			// so after it has released the camera this block is skipped.
			if(m_isPreviewRunning)
			{
				m_camera.stopPreview();
				m_isPreviewRunning = false;
				// lock comes before release in this sequence; the same order is used in onStop and
				// surfaceDestroyed.
				m_camera.lock();
				m_camera.release();
			}
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "surfaceDestroyed", "Error: " + e.getMessage(), "ERROR");
		}
		
        // Remove surfaceHolder callback
        try
        {
			// The callback is added again in onResume, so removing it here avoids duplicate
			// registrations.
			SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surface);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
        }
        catch(Exception surfaceException)
        {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onPause", "Error trying to remove callback from surfaceholder: " + surfaceException.getMessage(), "ERROR");        	
        }
        
        LocationInfoSingleton.m_gpsServiceManager.unsubscribeListener(this);
	}
	
	/**
	 * Opens and configures a camera on every resume. The flag is set only after startPreview
	 * succeeds; any failure is logged and leaves the flag as it was.
	 */
	@Override
	protected void onResume() 
	{		
		super.onResume();

		try
		{
			// open camera
			if (Build.VERSION.SDK_INT <= 9) 
			{
				// At API level 9 or lower the no-argument open is used, which returns the first
				// back-facing camera.
				m_camera = Camera.open();
			}
			else
			{
				m_camera = openCamera();
			}

			// set camera
			m_camera.stopPreview();
			// Height comes before width in this signature.
			Camera.Parameters p = getCameraParameters(m_camera, m_pictureMaxHeight, m_pictureMaxWidth);
			m_camera.setParameters(p);
			m_camera.startPreview();
			m_isPreviewRunning = true;
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onResume", "Exception trying to open camera: " + e.getMessage(), "ERROR");
		}

		m_bTakePicture.setVisibility(View.VISIBLE);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface size follows the view's layout.
		surfaceHolder.setSizeFromLayout();

		initControls();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();

		try
		{
			// onPause normally ran first and cleared the flag, in which case nothing is released
			// again here.
			if(m_isPreviewRunning)
			{
				m_camera.stopPreview();
				m_isPreviewRunning = false;
				m_camera.lock();
				m_camera.release();
			}
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "surfaceDestroyed", "Error: " + e.getMessage(), "ERROR");
		}
		
        // Remove surfaceHolder callback
        try
        {
			SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surface);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
        }
        catch(Exception surfaceException)
        {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onStop", "Error trying to remove callback from surfaceholder: " + surfaceException.getMessage(), "ERROR");        	
        }
        
        LocationInfoSingleton.m_gpsServiceManager.unsubscribeListener(this);
	}

	/**
	 * A single camera is opened at index 0 whatever way it faces. With several, the first
	 * back-facing one that opens is used, and a failure to open is logged and the next back-facing
	 * index is tried. Returns null if none opened, which makes the next camera call in onResume
	 * throw into its catch.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	private Camera openCamera() 
	{
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = 0;
		cameraCount = Camera.getNumberOfCameras();
		if(cameraCount == 1) 
		{
			cam = Camera.open(0);
		} 
		else 
		{
			// Open a back facing camera
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) 
			{
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
				{
					try 
					{
						cam = Camera.open(camIdx);
						break;
					} 
					catch (RuntimeException e) 
					{
						AppManagerSingleton.getLogManager().add(CLASSNAME, "openCamera", "Error trying to open camera: " + e.getMessage(), "ERROR");
					}

				}
			}
		}
		return cam;
	}


	public void surfaceCreated(SurfaceHolder holder) 
	{
		try
		{
			// The preview started in onResume is shown once the surface exists; a null camera ends
			// up in the generic catch.
			m_camera.setPreviewDisplay(holder); 
		}
		catch (IOException e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "surfaceCreated", "IOException: " + e.getMessage(), "ERROR");
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "surfaceCreated", "Error: " + e.getMessage(), "ERROR");
		}
	}


	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		try
		{
			// Only reads the surface; a size change does not restart or reconfigure the preview.
			holder.getSurface();
		}
		catch (Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "surfaceChanged", "Error: " + e.getMessage(), "ERROR");
		}
	}


	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		try
		{
			// Runs without checking m_isPreviewRunning and clears it, so onPause and onStop skip
			// their own release.
			m_camera.stopPreview();
			m_isPreviewRunning = false;
			m_camera.lock();
			m_camera.release();
		}
		catch(Exception e)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "surfaceDestroyed", "Error: " + e.getMessage(), "ERROR");
		}
	}

	/**
	 * Starts from the camera's current parameters and enables auto flash, an auto scene (landscape
	 * as fallback) and auto white balance, each only when the camera lists it. The picture size is
	 * left as the camera has it, so downscaling happens later in resizeAndSaveImage.
	 */
	private static Camera.Parameters getCameraParameters(Camera camera, int pictureMaxHeight, int pictureMaxWidth)
	{
		Camera.Parameters p = camera.getParameters();

		// Note: If we can't set autoflash, we don't bother with it. This also goes
		// for the scene and white balance
		List<String> flashModes = camera.getParameters().getSupportedFlashModes();
		if (flashModes != null && flashModes.size() > 0 && flashModes.contains(Parameters.FLASH_MODE_AUTO)) 
		{
			p.setFlashMode(Parameters.FLASH_MODE_AUTO);
		}

		List<String> sceneModes = camera.getParameters().getSupportedSceneModes();
		if (sceneModes != null && sceneModes.size() > 0) 
		{
			// Auto is preferred; landscape is used only when auto is not offered, and otherwise
			// the scene mode is left alone.
			if (sceneModes.contains(Parameters.SCENE_MODE_AUTO)) 
			{
				p.setSceneMode(Parameters.SCENE_MODE_AUTO);
			} 
			else if (sceneModes.contains(Parameters.SCENE_MODE_LANDSCAPE)) 
			{
				p.setSceneMode(Parameters.SCENE_MODE_LANDSCAPE);
			}
		}

		List<String> whiteModes = camera.getParameters().getSupportedWhiteBalance();
		if (whiteModes != null && whiteModes.size() > 0) 
		{
			if (whiteModes.contains(Parameters.WHITE_BALANCE_AUTO)) 
			{
				p.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
			}
		}

		return p;
	}
	
	@SuppressWarnings("unused")
	private static Camera.Size choosePictureSize(List<Size> pictureSizes, int maxHeight, int maxWitdh, Parameters params)
	{
		Camera.Size currentBestSize = null;

		if (pictureSizes.size() == 0)
		{
			return currentBestSize;
		}

		float defaultCameraRatio = (float) params.getPictureSize().width / params.getPictureSize().height;

		for (Size cameraSize : pictureSizes)
		{
			if (cameraSize.height <= maxHeight &&
					cameraSize.width <= maxWitdh)
			{
				if (currentBestSize == null)
				{
					if (defaultCameraRatio == (float) cameraSize.width / cameraSize.height)
					{
						currentBestSize = cameraSize;
					}
				}
				else
				{
					if (currentBestSize.height < cameraSize.height)
					{
						if (defaultCameraRatio == (float) cameraSize.width / cameraSize.height)
						{
							currentBestSize = cameraSize;
						}
					}
					else if (currentBestSize.height == cameraSize.height)
					{
						if (currentBestSize.width < cameraSize.width)
						{
							if (defaultCameraRatio == (float) cameraSize.width / cameraSize.height)
							{
								currentBestSize = cameraSize;
							}
						}
					}
				}
			}
		}

		return currentBestSize;
	}


	private void setAccuracyNoGPS()
	{
		if(m_lblGPSAccuracy != null)
		{
			// Colour and text constants come from the shared formatter so all accuracy labels look
			// alike.
			m_lblGPSAccuracy.setBackgroundColor(LocationAccuracyFormatter.GPS_COLOR_OFF);
			m_lblGPSAccuracy.setText(LocationAccuracyFormatter.GPS_OFF);
		}
	}

	private void setAccuracySearching()
	{
		if(m_lblGPSAccuracy != null)
		{
			m_lblGPSAccuracy.setBackgroundColor(LocationAccuracyFormatter.GPS_COLOR_SEARCHING);
			m_lblGPSAccuracy.setText(LocationAccuracyFormatter.GPS_SEARCHING);
		}
	}

	private void setAccuracy(Location loc)
	{
		if(m_lblGPSAccuracy != null)
		{
			// Both colour and text are computed from the given fix by the formatter.
			m_lblGPSAccuracy.setBackgroundColor(LocationAccuracyFormatter.getColor(loc));
			m_lblGPSAccuracy.setText(LocationAccuracyFormatter.getText(loc));
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if(m_lblGPSAccuracy != null)
		{
			// Each location update refreshes the label directly.
			setAccuracy(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		// Only the GPS provider turning off switches the label to the off state.
		if(provider.equals(LocationManager.GPS_PROVIDER))
		{
			setAccuracyNoGPS();
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		// The network provider turning on shows searching; other providers leave the label
		// unchanged.
		if(provider.equals(LocationManager.NETWORK_PROVIDER))
		{
			setAccuracySearching();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		// Not used
	}
}
