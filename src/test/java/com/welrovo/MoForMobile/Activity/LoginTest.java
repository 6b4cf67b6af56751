/*
 * Registers a new install from LoginStartScreen, either by typing a name and password on
 * LoginScreen or by answering the QR scanner's intent with a scanned text. Each test then checks
 * the screen left in front and what m_server holds for this install's UUID. That is the user id
 * and project id after a success, and null when nothing was registered.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.Before;
import org.junit.Test;

/** J2 and J3: a new install registers with name and password, or with a QR code. */
public class LoginTest extends ServerTest {

	@Before
	public void newInstallAtLoginStart() {
		m_host.launch();
		assertTrue(m_host.settle() instanceof LoginStartScreen);
	}

	/**
	 * Returns the settled screen after login: Main on success, LoginScreen with a dialog for an
	 * empty name, and LoginFailure for a wrong password.
	 */
	private Activity login(String name, String password) {
		Activity start = m_host.front();
		start.findViewById(R.id.bStartLogin).performClick();
		Activity login = m_host.settle();
		assertTrue(login instanceof LoginScreen);
		((EditText) login.findViewById(R.id.etLoginName)).setText(name);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.bLogin).performClick();
		return m_host.settle();
	}

	private int[] registration() {
		// The pair is the user id and then the project id, as the QR test shows: userid=13 and
		// projectid=7 give {13, 7}.
		return m_server.registration(AppManagerSingleton.getRegistrationStorage().getUUID());
	}

	@Test
	public void nameAndPasswordRegisterTheInstallAndOpenMain() {
		assertTrue(login("jan.peeters@turnhout.be", "fietspad12") instanceof Main);
		assertArrayEquals(new int[] { 12, 7 }, registration());
		assertEquals("Turnhout", AppManagerSingleton.getRegistrationStorage().getProjectName());
	}

	@Test
	public void emptyNameShowsItsDialog() {
		assertTrue(login("", "fietspad12") instanceof LoginScreen);
		assertEquals(m_host.front().getString(R.string.login_screen_empty_username_message), Host.message(Host.dialog()));
		assertNull(registration());
	}

	@Test
	public void wrongPasswordShowsLoginFailure() {
		Activity failure = login("jan.peeters@turnhout.be", "fietspad13");
		assertTrue(failure instanceof LoginFailure);
		assertEquals(failure.getString(R.string.registration_login_pass_wrong),
				((TextView) failure.findViewById(R.id.tvErrMessage)).getText().toString());
		assertNull(registration());
	}

	private Activity scan(String text) {
		// The scan goes out as an external intent with the scanner's SCAN action. The test answers
		// it with RESULT_OK and the text in SCAN_RESULT, and gets back the screen in front after
		// that.
		m_host.front().findViewById(R.id.bStartLogin).performClick();
		m_host.settle().findViewById(R.id.bScanQr).performClick();
		m_host.settle();
		Intent scan = m_host.external().get(0);
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		return m_host.answer(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
	}

	@Test
	public void qrCodeRegistersTheInstallAndOpensMain() {
		assertTrue(scan("username=an.janssens@turnhout.be&userid=13&projectid=7&projectname=Turnhout"
				+ "&md5_code=5d41402abc4b2a76b9719d911017c592") instanceof Main);
		assertArrayEquals(new int[] { 13, 7 }, registration());
	}

	@Test
	public void nameAndPasswordAfterARefusedQrCodeOpenMain() {
		// Only md5_code differs from the accepted code, and this time the install is refused.
		assertTrue(scan("username=an.janssens@turnhout.be&userid=13&projectid=7&projectname=Turnhout"
				+ "&md5_code=00000000000000000000000000000000") instanceof LoginFailure);
		// OK leaves the login screen in front. Finishing it returns to the start screen that
		// login() begins from.
		m_host.front().findViewById(R.id.bLoginFailed_OK).performClick();
		// back from the login screen to the start
		m_host.settle().finish();
		m_host.settle();
		assertTrue(login("jan.peeters@turnhout.be", "fietspad12") instanceof Main);
	}

	@Test
	public void unreadableQrCodeShowsScanFailed() {
		// A text without the key=value fields counts as a failed scan and registers nothing.
		assertTrue(scan("MobiMelder Turnhout") instanceof RegistrationFailureScanFailed);
		assertNull(registration());
	}
}
