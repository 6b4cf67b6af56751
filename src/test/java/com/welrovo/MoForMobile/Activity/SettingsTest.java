/*
 * Tests the screens that Main's options menu opens: settings for uploading now, Wi-Fi only and
 * unassigning the device, and the info screen. Each test starts registered at Main and keeps the
 * installation id, so that the server's binding can be checked after unassigning. setting() opens
 * SettingsActivity from the menu only when it is not already in front, then looks up a preference
 * in its first fragment. tapSetting() calls that preference's click listener and returns the
 * message of the dialog that answers. waitingPicture() uses PictureTest's helpers without a
 * network, so one picture is left waiting on the phone.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.PhoneRunner;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

/** J9 and J10: the settings and the info that Main's menu opens. */
public class SettingsTest extends ServerTest {

	private String m_installation;

	@Before
	public void registeredInstallAtMain() throws Exception {
		m_installation = startRegistered();
	}

	/** The preference with this key in the settings that Main's menu opens. */
	private Preference setting(String key) {
		// Reusing the settings screen when it is in front lets the tests call setting() repeatedly
		// without stacking copies.
		if (!(m_host.front() instanceof SettingsActivity)) {
			shadowOf(m_host.front()).clickMenuItem(R.id.id_context_menu_settings);
			assertTrue(m_host.settle() instanceof SettingsActivity);
		}
		// The preferences are taken from the first fragment of the settings screen.
		Fragment fragment = m_host.front().getFragmentManager().getFragments().get(0);
		return ((PreferenceFragment) fragment).findPreference(key);
	}

	/** Taps the preference with this key and returns the message of the dialog that answers. */
	private String tapSetting(String key) {
		Preference preference = setting(key);
		// The listener is called directly instead of clicking the list row.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		m_host.settle();
		// When no dialog is showing, Host.dialog() returns null and Host.message throws.
		return Host.message(Host.dialog());
	}

	/** A picture taken and described without network, and the settings opened. */
	private File waitingPicture() {
		// Both networks are off, so the picture cannot leave the phone.
		m_host.setNetworks(false, false);
		Activity info = PictureTest.shoot(m_host);
		PictureTest.describeAndSend(m_host, info, "Put in de stoep");
		// Called only to bring the settings screen to the front; the preference it returns is not
		// used.
		setting("pref_upload_now");
		return PictureTest.file(info);
	}

	@Test
	public void uploadNowSendsWhatWaitsOrSaysThereIsNoConnection() throws Exception {
		File picture = waitingPicture();
		assertEquals(m_host.front().getString(R.string.upload_dialog_no_connectivity_message), tapSetting("pref_upload_now"));
		// The first dialog is dismissed so that the next Host.dialog() sees the new one.
		Host.dialog().dismiss();
		m_host.setNetworks(true, false);
		assertEquals(m_host.front().getString(R.string.upload_dialog_message), tapSetting("pref_upload_now"));
		assertFalse(picture.exists());
		// One more than the four reports seen while the picture was waiting.
		assertEquals(5, m_server.reports().length());
	}

	@Test
	public void wifiOnlyIsStoredAndKeepsMobileDataUnused() throws Exception {
		File picture = waitingPicture();
		CheckBoxPreference wifiOnly = (CheckBoxPreference) setting("pref_wifi_enabled");
		// As on Android, the box is checked only if the change listener accepts the change.
		if (wifiOnly.getOnPreferenceChangeListener().onPreferenceChange(wifiOnly, true))
			wifiOnly.setChecked(true);
		assertTrue(AppManagerSingleton.getSettingsStorage().getIsWiFiOnly());
		// Only mobile data is connected, so the Wi-Fi-only setting keeps the picture waiting.
		m_host.setNetworks(false, true);
		assertEquals(m_host.front().getString(R.string.upload_dialog_no_wifi_connectivity_message), tapSetting("pref_upload_now"));
		assertTrue(picture.exists());
		assertEquals(4, m_server.reports().length());
	}

	@Test
	public void infoShowsTheVersion() {
		shadowOf(m_host.front()).clickMenuItem(R.id.id_context_menu_info);
		Activity info = m_host.settle();
		assertTrue(info instanceof InfoScreen);
		assertEquals("Versie 1.0", ((TextView) info.findViewById(R.id.tv_info_version)).getText().toString());
	}

	@Test
	public void unassignDropsTheBindingAndEndsTheApp() {
		assertEquals(m_host.front().getString(R.string.unassign_device_message), tapSetting("pref_unassign_device"));
		Host.dialog().findViewById(R.id.bCustomAlertDialogOK).performClick();
		try {
			// Here the process exit comes out of settle(), after the dialog's click.
			m_host.settle();
			fail("the app goes on");
		} catch (PhoneRunner.ProcessExit exit) {
			assertEquals(2, exit.status);
		}
		// The server no longer holds a registration for this installation.
		assertNull(m_server.registration(m_installation));
	}
}
