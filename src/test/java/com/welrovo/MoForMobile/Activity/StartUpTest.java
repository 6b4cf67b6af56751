package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertTrue;

import com.welrovo.MoForMobile.Services.ServiceStarter;
import com.welrovo.MoForMobile.Services.Location.GPSService;

import org.junit.Test;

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
		assertTrue(ServiceStarter.m_started);
		assertTrue(GPSService.m_isRunning);
	}

	@Test
	public void noServerAndNothingStoredShowsConfigurationFailure() {
		m_server.close();
		m_host.launch();
		assertTrue(m_host.settle() instanceof ConfigurationFailure);
	}
}
