package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.PhoneRunner;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import townserver.TownServer;

/** J9: the settings that Main's menu opens. */
@RunWith(PhoneRunner.class)
public class SettingsTest {

	private TownServer m_server;
	private Host m_host;
	private String m_installation;

	@Before
	public void registeredInstallAtMain() throws Exception {
		m_server = TownServer.start();
		m_installation = AppManagerSingleton.getRegistrationStorage().getUUID();
		m_server.register(m_installation, "jan.peeters@turnhout.be");
		m_host = new Host();
		m_host.launch();
		assertTrue(m_host.settle() instanceof Main);
	}

	@After
	public void stopServer() {
		m_server.close();
	}

	/** Opens the settings from Main's menu and taps the preference with this key. */
	private void tapSetting(String key) {
		shadowOf(m_host.front()).clickMenuItem(R.id.id_context_menu_settings);
		Activity settings = m_host.settle();
		assertTrue(settings instanceof SettingsActivity);
		for (Fragment fragment : settings.getFragmentManager().getFragments()) {
			Preference preference = ((PreferenceFragment) fragment).findPreference(key);
			preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		}
		m_host.settle();
	}

	@Test
	public void unassignDropsTheBindingAndEndsTheApp() {
		tapSetting("pref_unassign_device");
		assertEquals(m_host.front().getString(R.string.unassign_device_message), Host.message(Host.dialog()));
		Host.dialog().findViewById(R.id.bCustomAlertDialogOK).performClick();
		try {
			m_host.settle();
			fail("the app goes on");
		} catch (PhoneRunner.ProcessExit exit) {
			assertEquals(2, exit.status);
		}
		assertNull(m_server.registration(m_installation));
	}
}
