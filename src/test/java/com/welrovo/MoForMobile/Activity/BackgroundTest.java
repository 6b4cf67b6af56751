/*
 * Checks what the app does without user action, starting each test from a registered install at
 * Main. Time passes through m_host.passTime so the app's timed alarms fire. Network changes go
 * through m_host.setNetworks, and GPS interest is read from Robolectric's shadow LocationManager.
 * Upload progress is read off Main's status line, which shows "mislukt" after the server was
 * closed and "klaar" once an upload went through.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Receivers.StartMyServiceAtBootReceiver;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MoForMobile.Services.Location.TrackerManager;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import townserver.TownServer;

/** J12: the timer's alarms, GPS that follows the app, the connectivity receiver, the boot receiver. */
public class BackgroundTest extends ServerTest {

	/**
	 * The install id from startRegistered, needed to register this install again on a restarted
	 * server.
	 */
	private String m_installation;

	@Before
	public void registeredInstallAtMain() throws Exception {
		m_installation = startRegistered();
	}

	@Test
	public void uploadAlarmSendsWhatAFailedUploadLeft() throws Exception {
		// With the server closed the picture upload fails, and the picture file stays on disk.
		m_server.close();
		Activity info = PictureTest.shoot(m_host);
		File picture = PictureTest.file(info);
		PictureTest.describeAndSend(m_host, info, "Zakken afval naast de glasbol");
		assertEquals("mislukt", line(R.id.lblUploadstatus));
		assertTrue(picture.exists());
		m_server = TownServer.start();
		// The restarted server is given this install's registration again.
		m_server.register(m_installation, "jan.peeters@turnhout.be");
		// Fifteen minutes of alarm time lets the upload alarm send the leftover picture. The
		// picture's file is then gone.
		m_host.passTime(15 * 60 * 1000);
		assertEquals("klaar", line(R.id.lblUploadstatus));
		assertFalse(picture.exists());
		assertEquals(5, m_server.reports().length());
	}

	@Test
	public void configurationAlarmDownloadsTheConfigurationAgain() throws Exception {
		m_server.account("jan.peeters@turnhout.be").put("lastname", "Peeters-Wouters");
		// Twenty minutes lets the configuration alarm fetch the account again, so the changed last
		// name reaches the account manager.
		m_host.passTime(20 * 60 * 1000);
		assertEquals("Peeters-Wouters", AppManagerSingleton.getAccountManager().m_lastname);
	}

	@Test
	public void gpsIsAskedForWhileMainIsInFront() {
		LocationManager locations = (LocationManager) m_host.front().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// Leaving Main through home drops the GPS request, and coming back asks for GPS again.
		m_host.home();
		m_host.settle();
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		m_host.back();
		assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void gpsKeepsFollowingARunningTrackWhenMainCloses() throws Exception {
		// With the GPS strategy subscribed to a running user track, closing Main leaves the GPS
		// request in place.
		LocationInfoSingleton.m_trackerManager.subscribeListener(LocationInfoSingleton.m_gpsStrategyManager);
		LocationInfoSingleton.m_trackerManager.startTrack(new Date(), TrackerManager.TrackType.TRACK_TYPE_USER);
		LocationManager locations = (LocationManager) m_host.front().getSystemService(Context.LOCATION_SERVICE);
		m_host.front().finish();
		m_host.settle();
		assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void networkComingBackStartsTheLocationUpload() {
		// With both networks off, the two positions are only counted locally. Turning the second
		// network on lets the connectivity receiver start the upload, which brings the count to
		// zero.
		m_host.setNetworks(false, false);
		m_host.fix(51.3229, 4.9441, 8, 0);
		m_host.fix(51.3230, 4.9442, 8, 0);
		assertEquals("2", line(R.id.lblNrOfLocations));
		m_host.setNetworks(false, true);
		m_host.settle();
		assertEquals("klaar", line(R.id.lblUploadstatus));
		assertEquals("0", line(R.id.lblNrOfLocations));
	}

	@Test
	public void locationUploadAfterAFailedPictureUploadEndsDone() throws Exception {
		m_server.close();
		PictureTest.describeAndSend(m_host, PictureTest.shoot(m_host), "Zakken afval naast de glasbol");
		assertEquals("mislukt", line(R.id.lblUploadstatus));
		m_server = TownServer.start();
		// Going off and then on gives the receiver a change to react to.
		m_host.setNetworks(false, false);
		m_host.setNetworks(false, true);
		m_host.settle();
		assertEquals("klaar", line(R.id.lblUploadstatus));
	}

	@Test
	public void bootReceiverIsDeclared() {
		// Limiting the intent to the app's package makes the first matching receiver the app's own
		// boot receiver.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.welrovo.MobiMelder.Activity");
		assertEquals(StartMyServiceAtBootReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
	}
}
