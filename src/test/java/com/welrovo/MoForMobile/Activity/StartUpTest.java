package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertTrue;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Services.ServiceStarter;
import com.welrovo.MoForMobile.Services.Location.GPSService;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import townserver.TownServer;

/** J1: the start, with the configuration download from the server. */
@RunWith(PhoneRunner.class)
public class StartUpTest {

	@Test
	public void newInstallComesToLoginStart() throws Exception {
		try (TownServer server = TownServer.start()) {
			Host host = new Host();
			host.launch();
			assertTrue(host.settle() instanceof LoginStartScreen);
		}
	}

	@Test
	public void registeredInstallStartsServicesAndOpensMain() throws Exception {
		try (TownServer server = TownServer.start()) {
			server.register(AppManagerSingleton.getRegistrationStorage().getUUID(), "jan.peeters@turnhout.be");
			Host host = new Host();
			host.launch();
			assertTrue(host.settle() instanceof Main);
			assertTrue(ServiceStarter.m_started);
			assertTrue(GPSService.m_isRunning);
		}
	}

	@Test
	public void noServerAndNothingStoredShowsConfigurationFailure() {
		Host host = new Host();
		host.launch();
		assertTrue(host.settle() instanceof ConfigurationFailure);
	}
}
