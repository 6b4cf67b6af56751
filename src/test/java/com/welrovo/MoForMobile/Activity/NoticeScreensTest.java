/*
 * Checks that each notice screen, and each screen that no flow in the app opens, comes up on the
 * Host's activity stack and goes away when its button is tapped. The helper closes() starts a
 * screen on an empty stack, clicks the button and settles, so the Host closes the finishing screen
 * and reports whether the stack is empty again. The login failure screen must also show the
 * message it was given. The OK button on UnregistrationFailure ends the process instead, which
 * PhoneRunner turns into a ProcessExit. The last test puts a bitmap into an ImagePreview slot and
 * checks which of its buttons are shown.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovo.MoForMobile.GuiComponent.ImagePreview;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.PhoneRunner;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J13: the notice screens, and the screens that nothing in the app opens, open and close. */
@RunWith(PhoneRunner.class)
public class NoticeScreensTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own Host, and the Host
	 * constructor sets up storage, Wi-Fi, GPS and a back camera again.
	 */
	private final Host m_host = new Host();

	/** Opens the screen, taps the button and tells whether the screen closed. */
	private boolean closes(Intent intent, int button) {
		// The intent names a class of the app, so Host.start pushes it onto the stack, where it is
		// the only entry.
		Activity screen = m_host.start(intent);
		screen.findViewById(button).performClick();
		// The click only marks the screen as finishing; settle() is what closes it, and without
		// this call isDestroyed() would still be false.
		m_host.settle();
		// Both conditions must hold, so a button that opens another screen in place of this one
		// fails the check because front() is not null.
		return screen.isDestroyed() && m_host.front() == null;
	}

	/**
	 * Intent(Context, Class) takes the application's package for the component, which is the
	 * package the Host compares against, so the Host opens the screen itself rather than adding
	 * the intent to external().
	 */
	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void noticeScreensCloseWithTheirOk() {
		// The MESSAGE extra must come back unchanged in tvErrMessage.
		Intent failure = intent(LoginFailure.class).putExtra(LoginFailure.MESSAGE, "Het paswoord is fout.");
		assertEquals("Het paswoord is fout.",
				((TextView) m_host.start(failure).findViewById(R.id.tvErrMessage)).getText().toString());
		m_host.front().findViewById(R.id.bLoginFailed_OK).performClick();
		// settle() returns front(), so null means the failure screen closed and left the stack
		// empty.
		assertTrue(m_host.settle() == null);
		assertTrue(closes(intent(ConfigurationFailure.class), R.id.bConfigfailed_OK));
		assertTrue(closes(intent(FatalError.class), R.id.bFatalError_OK));
		assertTrue(closes(intent(RegistrationFailure.class), R.id.bRegistrationfailed_OK));
		assertTrue(closes(intent(RegistrationFailureContact.class), R.id.bRegistrationfailed_OK));
		assertTrue(closes(intent(RegistrationFailureScanFailed.class), R.id.bRegistrationScanfailed_OK));
	}

	@Test
	public void unregistrationFailureOkEndsTheApp() {
		// Here the process exit comes straight out of performClick, not out of a later settle().
		Activity failure = m_host.start(intent(UnregistrationFailure.class));
		try {
			failure.findViewById(R.id.bUnregistrationfailed_OK).performClick();
			// This line runs only if the click returns normally, which means the app kept running.
			fail("the app goes on");
		} catch (PhoneRunner.ProcessExit exit) {
			// The test expects exit status 2.
			assertEquals(2, exit.status);
		}
	}

	@Test
	public void screensThatNothingOpensOpenAndClose() {
		// FrmBrowser is given the start URL that its code reads, here an empty page.
		assertTrue(closes(intent(FrmBrowser.class).putExtra(FrmBrowser.BROWSER_START_URL, "about:blank"), R.id.cmdClose));
		assertTrue(closes(intent(RouteInfo.class), R.id.OK));
		assertTrue(closes(intent(Uploadscherm.class), R.id.Annuleer));
		assertTrue(closes(intent(PictureStreetDesc.class), R.id.CamTerug));
	}

	@Test
	public void pictureSlotThatNothingUsesShowsItsPicture() {
		// The slot is inflated from image_preview with no parent, outside of any activity.
		LinearLayout slot = (LinearLayout) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.image_preview, null);
		// An 8 by 8 ARGB bitmap is enough to fill the slot.
		new ImagePreview(slot, RuntimeEnvironment.getApplication()).setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// Once a picture is set, the new-image button is hidden and the close button is shown.
		assertEquals(View.GONE, slot.findViewById(R.id.b_new_image).getVisibility());
		assertEquals(View.VISIBLE, slot.findViewById(R.id.b_close).getVisibility());
	}
}
