/*
 * Tests the app's launch through Host.launch() against the server that ServerTest starts. An
 * install that is not registered reaches LoginStartScreen, and a registered one reaches Main with
 * the service starter and the GPS service running. Without the server and with nothing stored, the
 * launch ends on ConfigurationFailure, and a later launch after the server is back reaches
 * LoginStartScreen.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import com.welrovo.MoForMobile.Services.ServiceStarter;
import com.welrovo.MoForMobile.Services.Location.GPSService;

import org.junit.Test;
import org.robolectric.shadows.ShadowViewConfiguration;

/** J1: the start, with the configuration download from the server. */
public class StartUpTest extends ServerTest {

	@Test
	public void newInstallComesToLoginStart() {
		m_host.launch();
		assertTrue(m_host.settle() instanceof LoginStartScreen);
	}

	@Test
	public void registeredInstallStartsServicesAndOpensMain() throws Exception {
		startRegistered();
		// The static flags are read directly, after startRegistered has settled.
		assertTrue(ServiceStarter.m_started);
		assertTrue(GPSService.m_isRunning);
	}

	@Test
	public void withoutAMenuKeyMainShowsItsHeaderInTheActionBar() throws Exception {
		// Set before the launch, so that Main is created on a phone without a menu key.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		startRegistered();
		ActionBar bar = m_host.front().getActionBar();
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
		// The custom view is the header that Main shows.
		assertTrue(bar.getCustomView().isShown());
	}

	@Test
	public void noServerAndNothingStoredShowsConfigurationFailure() {
		m_server.close();
		m_host.launch();
		assertTrue(m_host.settle() instanceof ConfigurationFailure);
	}

	@Test
	public void aStartAfterTheServerIsBackComesToLoginStart() throws Exception {
		// After this call the server is running again, but the first start found it down.
		firstStartWithoutServer();
		m_host.launch();
		assertTrue(m_host.settle() instanceof LoginStartScreen);
	}
}
