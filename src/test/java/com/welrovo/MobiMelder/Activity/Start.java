package com.welrovo.MobiMelder.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app as a phone would (README: mvn -q test -Dtest=Start) and prints which activity is
 * in front once it has settled.
 */
@RunWith(PhoneRunner.class)
public class Start {

	@Test
	public void start() {
		Host host = new Host();
		System.out.println("Launched: " + host.launch().getClass().getName());
		System.out.println("In front: " + host.settle().getClass().getName());
	}
}
