/*
 * Checks that launching the app through Host puts Splashscreen in front and that its splash1 view
 * shows the mobimelder_splash drawable.
 */
package com.welrovo.MobiMelder.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.welrovo.MoForMobile.Activity.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PhoneRunner.class)
public class StartTest {

	@Test
	public void launcherBringsUpSplashscreen() {
		Activity front = new Host().launch();
		assertTrue(front instanceof Splashscreen);
		ImageView splash = (ImageView) front.findViewById(R.id.splash1);
		// getCreatedFromResId gives the resource the drawable was loaded from, so the check needs
		// no pixel comparison.
		assertEquals(R.drawable.mobimelder_splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
	}
}
