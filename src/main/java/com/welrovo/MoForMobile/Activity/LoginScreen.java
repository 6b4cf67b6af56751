/*
 * Presents a login form, checks that a username and password were entered, and sends the username
 * plus an MD5 of the password through the shared configuration download handler. The activity
 * subscribes to the registration manager in onCreate and unsubscribes in onDestroy, so
 * registration results come back through the listener callbacks below. A registration success
 * starts the configuration download. A configuration success then starts or updates the services,
 * and opens Main on the first run. Failures open separate error activities. QR scanning goes
 * through QRReader, and its result returns through onActivityResult to QRManagerSingleton.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Registration.IRegistrationManagerListener;
import com.welrovo.MoForMobile.Registration.QRManagerSingleton;
import com.welrovo.MoForMobile.Services.ServiceStarter;
import com.welrovo.MoForMobile.util.MD5Creator;
import com.welrovo.MoForMobileGeneric.Configuration.ConfigurationDownloadManager;
import com.welrovo.MoForMobileGeneric.Configuration.ConfigurationDownloadSplashscreenSingleton;
import com.welrovo.MoForMobileGeneric.Configuration.IConfigurationDownloadListener;
import com.welrovo.MobiMelder.Activity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends Activity implements IRegistrationManagerListener, IConfigurationDownloadListener {

	private static String CLASSNAME = LoginScreen.class.getSimpleName();

	/**
	 * Static, so it persists across instances of this activity within the process. startServices
	 * reads it: only the first configuration success starts the services and opens Main, and later
	 * ones only update the services.
	 */
	public static boolean m_started = false;

	private EditText m_login_name;
	private EditText m_password;
	private Button m_scan_qr;
	private Button m_login;
	private Button m_lost_password;
	private QRReader m_qrReader;
	private ConfigurationDownloadManager m_configDownloadHandler;
	private CustomAlertDialog m_dialog;
	/**
	 * Filled from the "available_projects" extra. A repeated project name keeps the hash of its
	 * last occurrence.
	 */
	private Map<String, String> m_projectMap;	// <project_naam, project_hash>

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.loginscreen);

		m_login_name = (EditText) findViewById(R.id.etLoginName);
		m_password = (EditText) findViewById(R.id.etPassword);
		m_scan_qr = (Button) findViewById(R.id.bScanQr);
		m_login = (Button) findViewById(R.id.bLogin);
		m_lost_password = (Button) findViewById(R.id.bLostPass);

		//prepare configuration download
		try {
			// The handler is a shared static instance. It receives its managers and the
			// application context before init() is called. Any exception is logged as FATAL and
			// sends the user to FatalError.
			m_configDownloadHandler = ConfigurationDownloadSplashscreenSingleton.m_configDownloadHandler;
			m_configDownloadHandler.setConfigurationManager(AppManagerSingleton.getConfigurationManager());
			m_configDownloadHandler.setRegistrationManager(AppManagerSingleton.getRegistrationManager());
			m_configDownloadHandler.setContext(getApplicationContext());
			m_configDownloadHandler.init();
		} catch (Exception ex) {
			AppManagerSingleton.getLogManager().add("Splashscreen", "onCreate", "Exception part 1: " + ex.getMessage(), "FATAL");
			closeAppFatalError();
		}

		OnClickListener listener = new OnClickListener() {			
			public void onClick(View v) {
				onLogin();				
			}
		};

		m_login.setOnClickListener(listener);


		OnClickListener listener_scan_qr = new OnClickListener() {
			public void onClick(View v) {
				onStartQrScan();				
			}
		};

		m_scan_qr.setOnClickListener(listener_scan_qr);

		OnClickListener listener_lost_password = new OnClickListener() {
			public void onClick(View v) {
				onPasswordLost();
			}
		};

		m_lost_password.setOnClickListener(listener_lost_password);

		m_projectMap = new HashMap<String, String>();

		// The extra is a JSON array of objects, each with "project_hash" and "name". A malformed
		// string or a missing key is printed and ends the loop, so entries added before it stay in
		// the map.
		if(getIntent().hasExtra("available_projects")) 
		{
			// add projects to map
			try {
				JSONArray available_projects = new JSONArray(getIntent().getExtras().getString("available_projects"));
				if(available_projects != null){
					for (int i = 0; i < available_projects.length(); i++) {
						JSONObject o = available_projects.getJSONObject(i);
						String project_hash = o.getString("project_hash");
						String project_name = o.getString("name");
						m_projectMap.put(project_name, project_hash);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Without this subscription none of the registration callbacks below reach this screen. It
		// is paired with the unsubscribe in onDestroy.
		AppManagerSingleton.getRegistrationManager().subscribeListener(this);     
	}

	protected void onDestroy() {
		AppManagerSingleton.getRegistrationManager().unsubscribeListener(this);
		super.onDestroy();
	}

	/**
	 * The username is checked first, so only one alert appears. For example, both fields empty
	 * shows the username message, while name "a" with an empty password shows the password
	 * message. Valid input opens the wait dialog, and the outcome arrives later through
	 * onRegistrationSuccess or onRegistrationFailed.
	 */
	public void onLogin() {
		String login = m_login_name.getText().toString();
		String password = m_password.getText().toString();
		String project_hash = null;

		boolean error = false;
		String errorTitle = "";
		String errorMessage = "";

		//Validation
		if(login != null && login.length() != 0) {
			if(password == null || password.length() == 0){
				error = true;
				errorTitle = getString(R.string.login_screen_empty_password_title);
				errorMessage = getString(R.string.login_screen_empty_password_message);
			}
		}else{
			error = true;
			errorTitle = getString(R.string.login_screen_empty_username_title);
			errorMessage = getString(R.string.login_screen_empty_username_message);
		}
		if(error){
			final CustomAlertDialog alert = new CustomAlertDialog(LoginScreen.this);
			alert
			.setTitle(errorTitle)
			.setMessage(errorMessage)
			.setPositiveButton(getString(R.string.login_screen_alert_ok), 
					new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					alert.dismiss();						
				}
			});
			// Not cancelable, so the alert closes only through its OK button.
			alert.setCancelable(false);
			alert.show();
		}else{
			try{				
				// Kept in a field so the registration and configuration callbacks can dismiss it.
				m_dialog = new CustomAlertDialog(LoginScreen.this);
				displayWaitDialog();
				ConfigurationDownloadSplashscreenSingleton.m_configDownloadHandler
				.registerWithUsernameAndPass(login, MD5Creator.String2MD5(password), project_hash);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new QRReader is created on each tap. This activity is passed as both context and activity,
	 * so the scan result is delivered to onActivityResult here.
	 */
	public void onStartQrScan()
	{
		m_qrReader = new QRReader();
		m_qrReader.setContect(this);
		m_qrReader.setActivity(this);
		m_qrReader.startScan();
	}

	public void onPasswordLost(){
		try {
			Intent intent = new Intent();
			intent.setClassName("com.welrovo.MobiMelder.Activity", "com.welrovo.MoForMobile.Activity.ChangePassScreen");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onUnRegisterStart() {
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while waiting. The callbacks dismiss it when
	 * an answer arrives.
	 */
	private void displayWaitDialog(){
		m_dialog
		.setTitle("Even geduld!")
		.setMessage("Wachten op antwoord van server...");
		m_dialog.setCancelable(false);
		m_dialog.show();	
	}

	public void onUnRegistrationSuccess() {
		//unRegistration callback
	}


	@Override
	public void onUnRegistrationFailed(String message) {
	}

	@Override
	public void onRegistrationSuccess() {
		// The wait dialog closes before the configuration download starts. A failure to start the
		// download is logged as FATAL and ends in FatalError.
		if (m_dialog!=null)
			m_dialog.dismiss();
		try {
			AppManagerSingleton.getLogManager().add("Splashscreen", "startingApplication", "Start getting config", "INFO"); 
			m_configDownloadHandler.startDownloadConfig();
		} catch (Exception ex) {
			AppManagerSingleton.getLogManager().add("Splashscreen", "startingApplication", "No config available: " + ex.getMessage(), "FATAL");
			closeAppFatalError();
		}
	}

	@Override
	public void onRegistrationFailed(JSONObject message) {
		// Only the wait dialog is closed, which leaves the user on the form to try again.
		if (m_dialog!=null)
			m_dialog.dismiss();
	}

	@Override
	public void onRegistrationFailed(String message) {
		// Opens LoginFailure with the server message under LoginFailure.MESSAGE. CLEAR_TOP with
		// SINGLE_TOP reuses an existing LoginFailure in the back stack instead of stacking a new
		// one.
		Intent i = new Intent();
		i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle extras = new Bundle();
		extras.putString(LoginFailure.MESSAGE, message);
		i.setClassName("com.welrovo.MobiMelder.Activity","com.welrovo.MoForMobile.Activity.LoginFailure");
		i.putExtras(extras);
		startActivity(i);
	}

	@Override
	public void onScanFailed() {
		Intent i = new Intent();
		i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.setClassName("com.welrovo.MobiMelder.Activity","com.welrovo.MoForMobile.Activity.RegistrationFailureScanFailed");
		startActivity(i);
	}

	@Override
	public void onGeneralFailure() {
		closeAppFatalError();
	}

	@Override
	public void onNotRegistered(Intent intent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK passes the "SCAN_RESULT" string on to the QR manager. Cancelled scans are
		// ignored.
		if(resultCode == RESULT_OK){
			String retrievedValue = intent.getStringExtra("SCAN_RESULT");
			QRManagerSingleton.m_qrManager.onActivityResult(requestCode, resultCode, retrievedValue);
		}
	}


	@Override
	public void onConfigurationFailure() {
		closeAppConfigurationError();
	}

	@Override
	public void onConfigurationSuccess() {
		if (m_dialog!=null)
			m_dialog.dismiss();
		startServices();
	}

	/**
	 * Both close methods call finish() after starting the error screen, so this form is removed
	 * from the back stack.
	 */
	private void closeAppConfigurationError(){
		Intent intent = new Intent();
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClassName("com.welrovo.MobiMelder.Activity","com.welrovo.MoForMobile.Activity.ConfigurationFailure");
		startActivity(intent);
		finish();
	}

	public void closeAppFatalError(){
		Intent intent = new Intent();
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClassName("com.welrovo.MobiMelder.Activity","com.welrovo.MoForMobile.Activity.FatalError");
		startActivity(intent);
		finish();
	}

	/**
	 * For example, the first success (m_started false) starts the services and opens Main, and a
	 * later success only calls updateServices. The flag is set to true in both branches.
	 */
	private void startServices()
	{
		if(m_started)
		{
			ServiceStarter.updateServices();
		}
		else
		{
			ServiceStarter.startServices(getApplicationContext());
			startMainActivity();
		}
		m_started = true;
	}

	/**
	 * The download handler is de-initialised before leaving. An exception there is printed, and
	 * navigation to Main still happens.
	 */
	public void startMainActivity()
	{		
		try {
			if(m_configDownloadHandler!=null)
				m_configDownloadHandler.deInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClassName("com.welrovo.MobiMelder.Activity","com.welrovo.MoForMobile.Activity.Main");
		startActivity(intent);
		finish();
	}
}
