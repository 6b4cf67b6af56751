/*
 * Shows the user, connectivity and info preferences and handles the actions behind them: uploading
 * now, unassigning the device and toggling the wifi-only setting. The preferences are built
 * directly in this activity when it is started with ACTION_PREFS_MAIN or runs below API level 11;
 * otherwise SettingsFragmentMain builds them, reached through the headers loaded in
 * onBuildHeaders. Both paths call the static displayUserSettings and displayConnectionSettings,
 * which attach shared static listeners and read the static m_context set in onCreate. The activity
 * subscribes to the registration manager on create and unsubscribes on destroy, and the
 * unregistration results close the wait dialog and move to another screen.
 */
package com.welrovo.MoForMobile.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.ConnectionManager;
import com.welrovo.MoForMobile.Registration.IRegistrationManagerListener;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MobiMelder.Activity.R;

import java.util.List;

import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity implements
		IRegistrationManagerListener {

	/**
	 * Intent action that selects the single-screen layout even on devices that support headers.
	 */
	public static final String ACTION_PREFS_MAIN = "com.welrovo.MoForMobile.Activity.SettingsActivity.PREFSMAIN";

	/**
	 * Static so the static helpers and listeners can reach it; onCreate overwrites it with the
	 * newest instance, and each listener receives this value through setContext when the
	 * preferences are bound.
	 */
	private static Context m_context;
	/**
	 * Wait dialog created in the unassign confirmation and closed by both unregistration
	 * callbacks, which assume it has been set.
	 */
	static CustomAlertDialog alertWait;

	/**
	 * Each listener is created lazily and reused on every binding, so all settings screens share
	 * one instance of each; only its context is refreshed when the preferences are bound.
	 */
	private static WifiEnabledListener m_wifiEnabledListener = null;
	private static UnassignDeviceClickListener m_unassignDeviceClickListener = null;
	private static UploadNowClickListener m_uploadNowClickListener = null;
	private static EditUserClickListener m_editUserClickListener = null;

	/**
	 * Stays null until onBuildHeaders runs, and while it is null onResume returns without
	 * switching.
	 */
	private List<Header> m_headers;

	private IRegistrationManagerListener m_registrationListener;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		m_context = this;
		m_registrationListener = this;

		// Paired with the unsubscribe in onDestroy; the unregistration callbacks below only arrive
		// while this subscription holds.
		AppManagerSingleton.getRegistrationManager().subscribeListener(m_registrationListener);

		String action = getIntent().getAction();
		// This path and the one below API level 11 build the same screen. On newer devices without
		// the action nothing is added here, and the headers and SettingsFragmentMain provide the
		// content.
		if (action != null && action.equals(ACTION_PREFS_MAIN)) {
			addPreferencesFromResource(R.xml.preferences_user);
			addPreferencesFromResource(R.xml.preferences_connectivity);
			addPreferencesFromResource(R.xml.preferences_info);

			displayUserSettings(findPreference("pref_user_name"),
					findPreference("pref_user_project"),
					findPreference("pref_unassign_device"), null);

			displayConnectionSettings(findPreference("pref_upload_now"),
					findPreference("pref_wifi_enabled"));
		}

		else if (Build.VERSION.SDK_INT < 11) {

			addPreferencesFromResource(R.xml.preferences_user);
			addPreferencesFromResource(R.xml.preferences_connectivity);
			addPreferencesFromResource(R.xml.preferences_info);

			displayUserSettings(findPreference("pref_user_name"),
					findPreference("pref_user_project"),
					findPreference("pref_unassign_device"), null);

			displayConnectionSettings(findPreference("pref_upload_now"),
					findPreference("pref_wifi_enabled"));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unsubscribing is caught and ignored, so destroying the activity is
		// never interrupted by it.
		try {
			AppManagerSingleton.getRegistrationManager().unsubscribeListener(
					m_registrationListener);
		} catch (Exception e) {

		}
	}

	/**
	 * Click listener for the upload-now preference; it delegates to uploadNow with the context
	 * given through setContext, and returning true marks the click as handled.
	 */
	public static class UploadNowClickListener implements
			Preference.OnPreferenceClickListener {

		private Context m_context;

		public void setContext(Context c) {
			m_context = c;
		}

		@Override
		public boolean onPreferenceClick(Preference unassignDevice) {
			uploadNow(m_context);
			return true;
		}
	}

	/**
	 * Any of the preference arguments may be null and is then skipped. The user and project names
	 * from the registration storage become the preference summaries. The unassign and edit entries
	 * get the shared click listeners, with any change listener removed first.
	 */
	@SuppressWarnings("deprecation")
	private static void displayUserSettings(Preference pref_user_name,
			Preference pref_user_project, Preference pref_unassign_device,
			Preference pref_user_edit) {

		if (pref_user_name != null)
			pref_user_name.setSummary(AppManagerSingleton
					.getRegistrationStorage().getUserName());

		if (pref_user_project != null)
			pref_user_project.setSummary(AppManagerSingleton
					.getRegistrationStorage().getProjectName());

		if (pref_unassign_device != null) {
			if (m_unassignDeviceClickListener == null)
				m_unassignDeviceClickListener = new UnassignDeviceClickListener();
			m_unassignDeviceClickListener.setContext(m_context);
			pref_unassign_device.setOnPreferenceChangeListener(null);
			pref_unassign_device
					.setOnPreferenceClickListener(m_unassignDeviceClickListener);
		}

		if (pref_user_edit != null) {
			if (m_editUserClickListener == null)
				m_editUserClickListener = new EditUserClickListener();
			m_editUserClickListener.setContext(m_context);
			pref_user_edit.setOnPreferenceChangeListener(null);
			pref_user_edit
					.setOnPreferenceClickListener(m_editUserClickListener);
		}
	}

	/**
	 * Opens the account editing screen by its explicit class name, starting it from the context
	 * given through setContext.
	 */
	public static class EditUserClickListener implements
			Preference.OnPreferenceClickListener {

		private Context m_context;

		public void setContext(Context c) {
			m_context = c;
		}

		@Override
		public boolean onPreferenceClick(Preference editUser) {

			Intent i = new Intent();
			i.setClassName("com.welrovo.MobiMelder.Activity",
					"com.welrovo.MoForMobile.Activity.EditAccountScreen");
			m_context.startActivity(i);

			return true;
		}
	}

	/**
	 * Does nothing unless both preferences exist. Example: with wifi_only_user_setting false and
	 * wifi_only true, the wifi entry is shown enabled but cannot be selected, so it reflects the
	 * configured value without letting the user change it. With wifi_only_user_setting true the
	 * entry becomes selectable, and changes go to WifiEnabledListener.
	 */
	@SuppressWarnings("deprecation")
	private static void displayConnectionSettings(Preference pref_upload_now,
			Preference pref_wifi_enabled) {

		if ((pref_wifi_enabled != null) && (pref_upload_now != null)) {

			if (m_uploadNowClickListener == null)
				m_uploadNowClickListener = new UploadNowClickListener();
			m_uploadNowClickListener.setContext(m_context);
			pref_upload_now.setOnPreferenceChangeListener(null);
			pref_upload_now
					.setOnPreferenceClickListener(m_uploadNowClickListener);

			// Als de gebruiker de wifi-instelling niet mag wijzigen, dan moet
			// de wifi optie uitgeschakeld worden.
			if (AppManagerSingleton.getConfigurationManager()
					.getUploadSettings().wifi_only_user_setting == false) {
				pref_wifi_enabled.setShouldDisableView(true);
				pref_wifi_enabled.setSelectable(false);

				if (AppManagerSingleton.getConfigurationManager()
						.getUploadSettings().wifi_only == true) {
					pref_wifi_enabled.setEnabled(true);
				} else {
					pref_wifi_enabled.setEnabled(false);
				}
			} else {
				pref_wifi_enabled.setShouldDisableView(false);
				pref_wifi_enabled.setSelectable(true);

				if (m_wifiEnabledListener == null)
					m_wifiEnabledListener = new WifiEnabledListener();
				pref_wifi_enabled
						.setOnPreferenceChangeListener(m_wifiEnabledListener);
			}
		}
	}

	/**
	 * Writes the new checkbox value to the settings storage. It returns true even when storing
	 * throws, so the preference still keeps the new value in that case.
	 */
	public static class WifiEnabledListener implements
			Preference.OnPreferenceChangeListener {

		@Override
		public boolean onPreferenceChange(Preference wifiPref, Object newValue) {

			try {
				AppManagerSingleton.getSettingsStorage().setWiFiOnly(
						((Boolean) newValue).booleanValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * Klasse die aangeeft wat er moet gebeuren wanneer op de 'uitschrijf' knop
	 * geklikt wordt.
	 * 
	 */
	public static class UnassignDeviceClickListener implements
			Preference.OnPreferenceClickListener {

		Context m_context;

		/**
		 * Geeft aan wat de referentie naar de context van de gebruikte
		 * activity/de activity die het dialog-veld moet bevatten, moet zijn.
		 * 
		 * @param c
		 *            De context, of de activity zelf.
		 */
		public void setContext(Context c) {
			m_context = c;
		}

		/**
		 * Shows a confirmation dialog and returns true at once; the unregistration itself only
		 * starts from the positive button.
		 */
		@Override
		public boolean onPreferenceClick(Preference unassignDevice) {
			final CustomAlertDialog alert = new CustomAlertDialog(m_context);
			alert.setTitle(
					m_context
							.getString(R.string.unassign_device_title))
					.setMessage(
							m_context
									.getString(R.string.unassign_device_message))
					.setPositiveButton(
							m_context
									.getString(R.string.unassign_device_positive),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The order matters: if startUnRegistration throws, the
									// confirmation stays open and no new wait dialog is created,
									// so alertWait keeps whatever value it had before.
									try {
										AppManagerSingleton.getRegistrationManager().startUnRegistration();
										alert.dismiss();
										alertWait = new CustomAlertDialog(m_context);
										displayWaitDialog();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							})
					.setNegativeButton(
							m_context
									.getString(R.string.unassign_device_negative),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
			alert.show();
			return true;
		}
	}

	/**
	 * Requires alertWait to have been assigned first; it uses fixed title and message text instead
	 * of string resources.
	 */
	static void displayWaitDialog() {
		alertWait.setTitle("Even geduld")
		.setMessage(
				"Wachten op antwoord van server...");
alertWait.show();
	}
	/**
	 * Loads the preference headers.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);

		// Save the headers, so the switchTo method can find the correct header
		// to switch to.
		m_headers = target;
	}

	/**
	 * Opens the screen directly on the requested preference screen instead of
	 * the main PreferenceScreen.
	 */
	@Override
	@TargetApi(11)
	protected void onResume() {
		super.onResume();
		// EXTRA_SHOW_FRAGMENT is the framework extra that names a fragment class. When it matches
		// the fragment of a saved header, that header is opened, and only the first match is used.
		final String fragment = getIntent().getStringExtra(
				EXTRA_SHOW_FRAGMENT);
		if (fragment == null || m_headers == null) {
			return;
		}

		for (Header h : m_headers) {
			if (fragment.equals(h.fragment)) {
				switchToHeader(h);
				break;
			}
		}
	}

	/**
	 * Builds the same three preference groups as the single-screen path and binds them with the
	 * same static helpers, so its listeners use whatever m_context holds at that moment.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	public static class SettingsFragmentMain extends PreferenceFragment {
		@Override
		@TargetApi(11)
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.preferences_user);
			addPreferencesFromResource(R.xml.preferences_connectivity);
			addPreferencesFromResource(R.xml.preferences_info);

			displayUserSettings(findPreference("pref_user_name"),
					findPreference("pref_user_project"),
					findPreference("pref_unassign_device"),
					null);

			displayConnectionSettings(findPreference("pref_upload_now"),
					findPreference("pref_wifi_enabled"));

			setHasOptionsMenu(true);
		}
	}

	/**
	 * Chooses one of three outcomes. When the check with false reports no connectivity, it only
	 * shows a dialog, switching to the wifi-specific message if the check with true succeeds. If
	 * an upload is already running, it shows the started dialog. Otherwise it logs the request,
	 * shows the confirmation dialog and then calls prepareUpload(true).
	 */
	private static void uploadNow(Context c) {

		if (ConnectionManager.hasConnectivity(c, false) == false) {
			AppManagerSingleton
					.getLogManager()
					.add("Main",
							"onOptionsItemSelected",
							"User triggered upload denied, no connectivity!",
							"INFO");

			String message = c
					.getString(R.string.upload_dialog_no_connectivity_message);
			if (ConnectionManager.hasConnectivity(c, true))
				message = c
						.getString(R.string.upload_dialog_no_wifi_connectivity_message);

			final CustomAlertDialog alert = new CustomAlertDialog(c);
			alert.setTitle(
					c.getString(R.string.upload_dialog_no_connectivity_title))
					.setMessage(message)
					.setPositiveButton(
							c.getString(R.string.upload_dialog_no_connectivity_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									alert.dismiss();
								}
							});
			alert.show();

		} else if (LocationInfoSingleton.m_uploadManager.isUploading()) {
			AppManagerSingleton
					.getLogManager()
					.add("Main",
							"onOptionsItemSelected",
							"User triggered upload denied, upload already pending",
							"INFO");
			final CustomAlertDialog alert = new CustomAlertDialog(c);
			alert.setTitle(
					c.getString(R.string.upload_dialog_started_title))
					.setMessage(
							c.getString(R.string.upload_dialog_started_message))
					.setPositiveButton(
							c.getString(R.string.upload_dialog_started_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									alert.dismiss();
								}
							});
			alert.show();
		} else {
			AppManagerSingleton.getLogManager().add("Main",
					"onOptionsItemSelected", "Starting user triggered upload",
					"INFO");
			final CustomAlertDialog alert = new CustomAlertDialog(c);
			alert.setTitle(c.getString(R.string.upload_dialog_started_title))
					.setMessage(c.getString(R.string.upload_dialog_message))
					.setPositiveButton(
							c.getString(R.string.upload_dialog_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									alert.dismiss();
								}
							});
			alert.show();
			LocationInfoSingleton.m_uploadManager.prepareUpload(true);
		}
	}

	/**
	 * Registration success and failure need no reaction on this screen.
	 */
	@Override
	public void onRegistrationSuccess() {
	}

	@Override
	public void onRegistrationFailed(JSONObject response) {
	}

	/**
	 * No action is needed here, because the unassign flow already shows the wait dialog itself.
	 */
	@Override
	public void onUnRegisterStart() {

	}
	
	/**
	 * Closes the wait dialog and starts the splash screen with CLEAR_TOP and SINGLE_TOP. It then
	 * terminates the process with System.exit(2) right after the start request.
	 */
	@Override
	public void onUnRegistrationSuccess() {
		alertWait.dismiss();
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		i.setClassName("com.welrovo.MobiMelder.Activity",
				"com.welrovo.MoForMobile.Activity.Splashscreen");
		startActivity(i);
		System.exit(2);
	}

	@Override
	public void onUnRegistrationFailed(String reason) {
		alertWait.dismiss();
		// setFlags replaces any flags on the intent, unlike addFlags above, but both leave exactly
		// CLEAR_TOP and SINGLE_TOP here. The failure screen is started while this activity stays
		// alive.
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		i.setClassName("com.welrovo.MobiMelder.Activity",
				"com.welrovo.MoForMobile.Activity.UnregistrationFailure");
		startActivity(i);
	}
}
