/*
 * Builds and runs the app's start screen, from which the user takes pictures, opens the map, edits
 * the account or opens settings. onCreate optionally turns on an action bar, registers a
 * connectivity receiver that onDestroy unregisters, and then calls main(), which inflates the
 * layout and hands the status area to a MainStatus wired to shared managers. Each lifecycle change
 * is forwarded to the app status listener. The photo buttons check GPS state before starting
 * TakePicture with resolution limits and the names of the activities that follow the picture.
 */
package com.welrovo.MoForMobile.Activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.DatabaseManagerSingleton;
import com.welrovo.MoForMobile.Receivers.ConnectivityChangeReceiver;
import com.welrovo.MoForMobile.Services.Location.GPSServiceManager;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MoForMobile.Services.PictureConfigParser;
import com.welrovo.MoForMobile.Services.PictureConfigSettings;
import com.welrovo.MobiMelder.Activity.R;

/**
 * First activity after a user uses the application
 */
public class Main extends Activity {
	// ///////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////
	public final static String PACKAGENAME_R = "com.welrovo.MobiMelder.Activity";

	// ///////////////////////////////////////////////
	// MEMBERS
	// ///////////////////////////////////////////////
	private Button m_bPhoto;
	private Button m_bTiaPhoto;
	private Button m_bStop;
	private Button m_bShowMap;
	private Button m_bTrack;
	private Button m_bAccount;
	private LinearLayout m_mainLinLayout;
	private MainStatus m_mainStatus;
	private Context m_context;
	/**
	 * Read by main() before it shows the Play services dialog; the only place that sets it to true
	 * is buildAlertMessageNoGps.
	 */
	private boolean m_shown_play_warning;
	/**
	 * Intent extra key under which both picture launchers pass the string array of follow-up
	 * activity class names.
	 */
	public final static String NEXT_ACTIVITIES = "Main_Picture_NextActivities";

	/**
	 * Null until onCreate registers it; onDestroy unregisters this same instance, so it must not
	 * be replaced in between.
	 */
	private ConnectivityChangeReceiver m_connectivityReceiver = null;
	


	// ///////////////////////////////////////////////
	// METHODS
	// ///////////////////////////////////////////////

	public void onPause() {
		super.onPause();
		// Reports the pause to the shared listener after the platform pause has run.
		AppManagerSingleton.getAppStatusListener().onPause();
	}

	/**
	 * Pressing the back button puts the app in the background, but leaves it running.
	 */
	@Override
	public void onBackPressed() {
		AppManagerSingleton.getLogManager().add("Main", "onBackPressed", "Pysical back button pressed -> hiding app...", "INFO");
		// The listener is told the app paused, and super.onBackPressed is not called, so the
		// activity is not finished and onDestroy does not run here; the receiver stays registered.
		AppManagerSingleton.getAppStatusListener().onPause();
		moveTaskToBack(true); // Put the task in the background
	}

	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The feature is requested before main() calls setContentView, because Android rejects
		// requestFeature once content has been added.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			// Only devices with API 14 or later and no hardware menu key get the action bar; on
			// the rest the options menu stays reachable through the menu key.
			if (ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey() == false) {
				// Enable the action bar
				this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
				setupActionBar();
			}
		}

		// Kept so the anonymous click listeners below can start activities and query GPS state.
		m_context = this;
		AppManagerSingleton.getAppStatusListener().onCreate();
		m_connectivityReceiver = new ConnectivityChangeReceiver();
		IntentFilter filter = new IntentFilter();
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    // Paired with unregisterReceiver in onDestroy.
	    this.registerReceiver(m_connectivityReceiver, filter);

		main();
	}


	public void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered; the catch makes sure
			// super.onDestroy is still reached.
			unregisterReceiver(m_connectivityReceiver);
			AppManagerSingleton.getAppStatusListener().onStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		
		AppManagerSingleton.getAppStatusListener().onResume();
	}

	private void main() {
		
		AppManagerSingleton.getLogManager().add("Main", "main", "Starting main...", "INFO");
		// Create user interface
		setContentView(R.layout.main);

		m_mainLinLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);

		// Display statusbar
		m_mainStatus = new MainStatus(m_mainLinLayout, this);

		// The three dependencies must be set before init, which subscribes to them and reads their
		// initial counts.
		m_mainStatus.setLocationProcedures(DatabaseManagerSingleton.m_locProcs);
		m_mainStatus.setPictureManager(LocationInfoSingleton.m_pictureManager);
		m_mainStatus.setTimerServiceManager(LocationInfoSingleton.m_timerServiceManager);
		m_mainStatus.init(getApplicationContext());

		// Button references
		m_bPhoto = (Button) findViewById(R.id.Camera);
		m_bTiaPhoto  = (Button) findViewById(R.id.tia_Camera);
		m_bStop = (Button) findViewById(R.id.Stop);
		m_bTrack = (Button) findViewById(R.id.RegisterRoute);
		m_bShowMap = (Button) findViewById(R.id.ShowBrowser);
		m_bAccount = (Button) findViewById(R.id.Account);

		// Initial state: only the photo and account buttons are always shown; stop, the second
		// camera and track stay hidden, and the map button depends on the check below.
		m_bStop.setVisibility(View.GONE);
		m_bTiaPhoto.setVisibility(View.GONE);
		m_bPhoto.setVisibility(View.VISIBLE);
		m_bTrack.setVisibility(View.GONE);

	
		// Show or hide the map button, based upon if google play services are available.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Any result other than SUCCESS hides the map button, since the map activity needs Play
		// services.
		if (status != ConnectionResult.SUCCESS) {
			m_bShowMap.setVisibility(View.GONE);
			if(!m_shown_play_warning) {
				buildAlertMessageNoPlayServices();
			}
			
		} else {
			m_bShowMap.setVisibility(View.VISIBLE);


		}
		m_bAccount.setVisibility(View.VISIBLE);

		// Display the top banner
		ImageView head = (ImageView) findViewById(R.id.main_banner);
		head.setImageDrawable(getResources().getDrawable(R.drawable.mobimelder_banner));

		// Handle button events

		m_bPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean isGpsEnabled = GPSServiceManager.isGPSEnabled(m_context);
				// Three cases: GPS switched off offers the location settings; GPS on with a fix
				// shown by MainStatus starts the picture; GPS on but still searching shows the
				// no-fix dialog.
				if (isGpsEnabled == false) {
					buildAlertMessageNoGps();
				} else if (!isGPSSearching()) {
					startPictureActivity();
				} else {
					noGpsPicture(m_context);
				}
			}
		});
		
		m_bTiaPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean isGpsEnabled = GPSServiceManager.isGPSEnabled(m_context);
				if (isGpsEnabled == false) {
					buildAlertMessageNoGps();
				} else if (LocationInfoSingleton.m_pictureManager.isGPSOKForPicture()) {
					startTiaPictureActivity();
				} else {
					noGpsPicture(m_context);
				}
			}
		});

		m_bStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Stops the app's status before hiding the task; the activity itself is not
				// finished.
				AppManagerSingleton.getAppStatusListener().onStop();
				moveTaskToBack(true);
			}
		});

		m_bAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent();
				// Activities are started by class name under PACKAGENAME_R, the package that holds
				// the resources, not the Java package of these classes.
				i.setClassName(PACKAGENAME_R, "com.welrovo.MoForMobile.Activity.EditAccountScreen");
				m_context.startActivity(i);
			}

		});

		
		m_bShowMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Any exception while switching mode or starting the map, such as the activity
					// not being found, is printed and the screen stays as it was.
					AppManagerSingleton.getAppStatusListener().onInPictureMode();
					Intent i = new Intent();
					i.setClassName(PACKAGENAME_R, "com.welrovo.MoForMobile.mapdemo.BasicMapActivity");
					m_context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}
	

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void setupActionBar() {
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.header, null);
			
			// Only bits in the mask change, so this call turns on the custom view; the home flag
			// in the first argument is left as it was.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			actionBar.setCustomView(v);
	}
	


	/**
	 * Same as startPictureActivity except that the second follow-up activity is PictureStreetDesc
	 * instead of PictureTitleDesc.
	 */
	private void startTiaPictureActivity() {
		AppManagerSingleton.getAppStatusListener().onInPictureMode();
		Intent i = new Intent(this, TakePicture.class);
		
		//add the maximum resolution to the extra message.
		PictureConfigSettings pictureSettings = (PictureConfigSettings)AppManagerSingleton.getConfigurationManager().getConfigSetting(PictureConfigParser.PICTURECONFIGPARSER);
		//Add the maximum resoultion to the picture activiy that will be launched.
		i.putExtra(TakePicture.MAX_CAMERA_RESOLUTION_WIDTH, pictureSettings.max_picture_width);
		i.putExtra(TakePicture.MAX_CAMERA_RESOLUTION_HEIGHT, pictureSettings.max_picture_height);


		//These activities are called after the picture has been taken.
		String[] nextActivities = new String[2];
		nextActivities[0] = "com.welrovo.MoForMobile.Activity.PictureInfo";
		nextActivities[1] = "com.welrovo.MoForMobile.Activity.PictureStreetDesc";
		i.putExtra(NEXT_ACTIVITIES,  nextActivities);		
		// setClassName replaces the component set by the Intent constructor, so the target is
		// resolved under PACKAGENAME_R.
		i.setClassName(PACKAGENAME_R, "com.welrovo.MoForMobile.Activity.TakePicture");
		m_context.startActivity(i);
	}

	private void startPictureActivity() {
		AppManagerSingleton.getAppStatusListener().onInPictureMode();
		Intent i = new Intent(this, TakePicture.class);
		
		//add the maximum resolution to the extra message.
		PictureConfigSettings pictureSettings = (PictureConfigSettings)AppManagerSingleton.getConfigurationManager().getConfigSetting(PictureConfigParser.PICTURECONFIGPARSER);
		//Add the maximum resoultion to the picture activiy that will be launched.
		i.putExtra(TakePicture.MAX_CAMERA_RESOLUTION_WIDTH, pictureSettings.max_picture_width);
		i.putExtra(TakePicture.MAX_CAMERA_RESOLUTION_HEIGHT, pictureSettings.max_picture_height);


		//These activities are called after the picture has been taken.
		String[] nextActivities = new String[2];
		nextActivities[0] = "com.welrovo.MoForMobile.Activity.PictureInfo";
		nextActivities[1] = "com.welrovo.MoForMobile.Activity.PictureTitleDesc";
		i.putExtra(NEXT_ACTIVITIES,  nextActivities);		
		i.setClassName(PACKAGENAME_R, "com.welrovo.MoForMobile.Activity.TakePicture");
		m_context.startActivity(i);
	}

	private void startBrowser() {
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.xml.menu_main_context, menu);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		boolean bRet;
		switch (item.getItemId()) {
		// Returns true for the two handled items and false for any other, so an unhandled item
		// falls through to other handlers.
		case R.id.id_context_menu_settings:
			settingsScherm();
			bRet = true;
			break;
		case R.id.id_context_menu_info:
			infoScherm();
			bRet = true;
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;

	}

	@SuppressLint("InlinedApi")
	private void settingsScherm() {
		Intent myIntent = new Intent();
		myIntent.setClassName(PACKAGENAME_R, "com.welrovo.MoForMobile.Activity.SettingsActivity");
		
		//For honeycomb and above, show fragments (multi-phone settings screen).
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		 // On API 11 and later the settings open straight on SettingsFragmentMain, with the header
		 // list hidden.
		 myIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.SettingsFragmentMain.class.getName() );
		 myIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true );
		}
		
		startActivity(myIntent);
	}

	@SuppressLint("InlinedApi")
	private void infoScherm() {
		Intent myIntent = new Intent();
		myIntent.setClassName(PACKAGENAME_R, "com.welrovo.MoForMobile.Activity.InfoScreen");
		
		//For honeycomb and above, show fragments (multi-phone settings screen).
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		 // The info screen gets the same fragment extras as the settings screen.
		 myIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.SettingsFragmentMain.class.getName() );
		 myIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true );
		}
		
		startActivity(myIntent);
	}


	// ////////////////////////////////////////////////////////////
	// Dialog Messages
	// ////////////////////////////////////////////////////////////

	private void noGpsPicture(Context context) {
		// A single OK button closes the dialog; no picture is started.
		final CustomAlertDialog alert = new CustomAlertDialog(this);
		alert.setTitle(getString(R.string.gps_dialog_no_gps_before_picture_title)).setMessage(getString(R.string.gps_dialog_no_gps_before_picture_message)).setPositiveButton(getString(R.string.gps_dialog_no_gps_before_picture_ok), new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();
	}

	private void buildAlertMessageNoGps() {
		final CustomAlertDialog alert = new CustomAlertDialog(this);
		// The positive button opens the system location settings; the negative one only closes the
		// dialog.
		alert.setMessage(getString(R.string.gps_dialog_no_gps_at_startup_message)).setTitle(getString(R.string.gps_dialog_no_gps_at_startup_title)).setPositiveButton(getString(R.string.gps_dialog_no_gps_at_startup_yes), new View.OnClickListener() {
			public void onClick(View v) {
				launchGPSOptions();
			}
		}).setNegativeButton(getString(R.string.gps_dialog_no_gps_at_startup_no), new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();
		
		// main() checks this flag before showing the Play services dialog.
		m_shown_play_warning = true;
	}
	
	public void buildAlertMessageNoPlayServices() {

		final CustomAlertDialog alert = new CustomAlertDialog(this);
		alert.setMessage(getString(R.string.gps_dialog_no_play_services_at_startup_message)).setTitle(getString(R.string.gps_dialog_no_play_services_at_startup_title)).setPositiveButton(getString(R.string.gps_dialog_no_play_services_at_startup_ok), new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();
	}

	private void launchGPSOptions() {
		// Opens the system screen where the user can switch location sources on.
		Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(callGPSSettingIntent);
	}

	private boolean isGPSSearching() {
		// True until MainStatus has shown a fix, and again whenever a fix times out or GPS is
		// re-enabled.
		return m_mainStatus.isGPSSearching();
	}

}
