/*
 * Opens every activity that the app's manifest declares, checks that none finishes during setup,
 * and checks that each view its code looks up is present. VIEWS maps each screen class to those
 * view ids, and its size must equal the number of activities in the manifest, so each new screen
 * needs an entry here. intentFor builds one intent that carries the extras of every screen, so
 * each screen finds the extras it reads. The activities are built straight with Robolectric, not
 * on the Host's stack.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.welrovo.MoForMobile.mapdemo.BasicMapActivity;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.PhoneRunner;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(PhoneRunner.class)
public class ScreensTest {

	/** The views each screen's code looks up. */
	private static final Map<Class<?>, int[]> VIEWS = new HashMap<Class<?>, int[]>();
	static {
		// An empty array means the screen is only checked to open without finishing.
		VIEWS.put(Splashscreen.class, new int[] {});
		VIEWS.put(Main.class, new int[] { R.id.mainLinearLayout, R.id.main_banner, R.id.Camera, R.id.Account,
				R.id.lblGPSAccuracy, R.id.lblGPSSpeed, R.id.lblNrOfLocations, R.id.lblUploadstatus, R.id.lblmediacount });
		VIEWS.put(LoginStartScreen.class, new int[] { R.id.bStartLogin, R.id.bStartRegister });
		VIEWS.put(LoginScreen.class, new int[] { R.id.etLoginName, R.id.etPassword, R.id.bLogin, R.id.bScanQr, R.id.bLostPass });
		VIEWS.put(CreateAccountScreen.class, new int[] { R.id.etFirstname, R.id.etLastname, R.id.etEmail, R.id.etPhone,
				R.id.etPassword, R.id.cb_termsofuse, R.id.tv_termsofuse, R.id.bSave, R.id.bBack });
		VIEWS.put(EditAccountScreen.class, new int[] { R.id.etFirstname, R.id.etLastname, R.id.etEmail, R.id.etPhone,
				R.id.etPassword, R.id.ll_new_password, R.id.bSave, R.id.bBack });
		VIEWS.put(ChangePassScreen.class, new int[] { R.id.etEmail, R.id.bSave, R.id.bBack });
		// The settings screen is a PreferenceActivity, and its list has the platform id rather
		// than an app id.
		VIEWS.put(SettingsActivity.class, new int[] { android.R.id.list });
		VIEWS.put(InfoScreen.class, new int[] { R.id.tv_info_termsofuse, R.id.tv_info_version });
		VIEWS.put(TakePicture.class, new int[] { R.id.surface, R.id.TakePhoto, R.id.takePicture_gps_status });
		VIEWS.put(PictureInfo.class, new int[] { R.id.image_view, R.id.Rotate_Left, R.id.Rotate_Right, R.id.Camera_Opnieuw,
				R.id.Camera_OK, R.id.Camera_Annuleer });
		VIEWS.put(PictureTitleDesc.class, new int[] { R.id.etTitle, R.id.etDescription, R.id.cbEmail, R.id.CamOK, R.id.CamTerug });
		VIEWS.put(PictureStreetDesc.class, new int[] { R.id.acStreet, R.id.etHomeNumber, R.id.etDescription, R.id.cbEmail,
				R.id.CamOK, R.id.CamTerug });
		VIEWS.put(PictureSubmit.class, new int[] { R.id.PicSubmitOK, R.id.PicSubmitCancel });
		VIEWS.put(FrmBrowser.class, new int[] { R.id.webView, R.id.cmdClose });
		VIEWS.put(RouteInfo.class, new int[] { R.id.EditTitle, R.id.EditBody, R.id.OK });
		VIEWS.put(Uploadscherm.class, new int[] { R.id.GSM, R.id.PC, R.id.Annuleer });
		VIEWS.put(LoginFailure.class, new int[] { R.id.tvErrMessage, R.id.bLoginFailed_OK });
		VIEWS.put(ConfigurationFailure.class, new int[] { R.id.bConfigfailed_OK });
		VIEWS.put(FatalError.class, new int[] { R.id.bFatalError_OK });
		VIEWS.put(RegistrationFailure.class, new int[] { R.id.bRegistrationfailed_OK });
		VIEWS.put(RegistrationFailureContact.class, new int[] { R.id.bRegistrationfailed_OK });
		VIEWS.put(RegistrationFailureScanFailed.class, new int[] { R.id.bRegistrationScanfailed_OK });
		VIEWS.put(UnregistrationFailure.class, new int[] { R.id.bUnregistrationfailed_OK });
		// The map screen comes from another package but is declared in the same manifest.
		VIEWS.put(BasicMapActivity.class, new int[] { R.id.map, R.id.progressbar_loading, R.id.button_refresh, R.id.infopanel });
	}

	@Test
	public void everyScreenOfTheManifestOpensWithItsViews() throws Exception {
		// The Host is created only for what its constructor sets up: storage, networks, GPS and
		// the camera.
		new Host();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// GET_ACTIVITIES fills the activities array of the package info for this package.
		ActivityInfo[] activities = pm.getPackageInfo("com.welrovo.MobiMelder.Activity", PackageManager.GET_ACTIVITIES).activities;
		// Equal counts catch a screen that is added to or removed from the manifest without a
		// matching change to VIEWS.
		assertEquals(VIEWS.size(), activities.length);
		for (ActivityInfo info : activities) {
			// asSubclass throws a ClassCastException if a declared class is not an Activity.
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// setup() takes the screen through creation up to resumed, with every extra from
			// intentFor.
			Activity activity = Robolectric.buildActivity(type, intentFor(type)).setup().get();
			// The class name is the failure message, so the failing screen is named.
			assertFalse(info.name, activity.isFinishing());
			for (int id : VIEWS.get(type))
				assertNotNull(info.name + " " + activity.getResources().getResourceEntryName(id), activity.findViewById(id));
		}
	}

	/** The extras that each screen's code reads, as its callers send them. */
	private static Intent intentFor(Class<?> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Bundle extras = new Bundle();
		// The same bundle goes to every screen; a screen ignores the keys it does not read.
		extras.putString(LoginFailure.MESSAGE, "Foute gebruikersnaam of paswoord.");
		extras.putString(FrmBrowser.BROWSER_START_URL, "about:blank");
		// A maximum resolution of 1024 by 768, the width that PictureTest checks on the stored
		// picture.
		extras.putInt(TakePicture.MAX_CAMERA_RESOLUTION_WIDTH, 1024);
		extras.putInt(TakePicture.MAX_CAMERA_RESOLUTION_HEIGHT, 768);
		extras.putStringArray("Main_Picture_NextActivities", new String[] { PictureTitleDesc.class.getName() });
		extras.putString(PictureInfo.PICTURE_FILENAME, "/sdcard/none.jpg");
		extras.putString(PictureSubmit.PICTURE_TITLE, "Put");
		extras.putString(PictureSubmit.PICTURE_DESCRIPTION, "Put in het fietspad");
		// A fresh Location from the gps provider, with no coordinates set.
		extras.putParcelable(PictureSubmit.PICTURE_LOCATION, new Location("gps"));
		// With these two PreferenceActivity extras, the settings open straight on the main
		// fragment, without the header list.
		extras.putString(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.SettingsFragmentMain.class.getName());
		extras.putBoolean(PreferenceActivity.EXTRA_NO_HEADERS, true);
		return intent.putExtras(extras);
	}
}
