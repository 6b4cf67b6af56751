package com.welrovo.MobiMelder.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import townserver.TownServer;

/**
 * Brings up the town server stand-in and starts the app as a phone would (README: mvn -q test
 * -Dtest=Start), then prints which activity is in front once it has settled.
 */
@RunWith(PhoneRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		try (TownServer server = TownServer.start()) {
			Host host = new Host();
			System.out.println("Launched: " + host.launch().getClass().getName());
			System.out.println("In front: " + host.settle().getClass().getName());
		}
	}
}
