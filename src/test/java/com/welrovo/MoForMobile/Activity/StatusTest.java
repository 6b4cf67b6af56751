/*
 * Tests that Main's GPS status labels follow the fixes from Host.fix(). It checks the accuracy
 * text and its background colour, the speed, and the number of locations, and it checks that
 * switching GPS off shows the off state.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;

import com.welrovo.MoForMobile.General.LocationAccuracyFormatter;
import com.welrovo.MobiMelder.Activity.R;

import org.junit.Before;
import org.junit.Test;

/** J8: Main's status lines follow the GPS fixes (the upload lines: BackgroundTest, PictureTest). */
public class StatusTest extends ServerTest {

	@Before
	public void registeredInstallAtMain() throws Exception {
		startRegistered();
	}

	/**
	 * The label's background must be a ColorDrawable, whose colour is compared with the
	 * formatter's constants.
	 */
	private int colour(int label) {
		return ((ColorDrawable) m_host.front().findViewById(label).getBackground()).getColor();
	}

	@Test
	public void linesFollowTheFixes() {
		assertEquals(LocationAccuracyFormatter.GPS_SEARCHING, line(R.id.lblGPSAccuracy));
		assertEquals("wachten", line(R.id.lblUploadstatus));
		// A speed of 1.5 m/s times 3.6 is 5.4, shown as "5", which matches km/h; an accuracy of 8
		// m is shown as good reception.
		m_host.fix(51.3229, 4.9441, 8, 1.5f);
		assertEquals("8", line(R.id.lblGPSAccuracy));
		assertEquals(LocationAccuracyFormatter.GPS_COLOR_GOOD_RECEPTION, colour(R.id.lblGPSAccuracy));
		assertEquals("5", line(R.id.lblGPSSpeed));
		assertEquals("1", line(R.id.lblNrOfLocations));
		// A speed of 4 m/s gives 14.4, shown as "14"; an accuracy of 30 m is shown as moderate
		// reception.
		m_host.fix(51.3230, 4.9443, 30, 4);
		assertEquals(LocationAccuracyFormatter.GPS_COLOR_MODERATE_RECEPTION, colour(R.id.lblGPSAccuracy));
		assertEquals("14", line(R.id.lblGPSSpeed));
		assertEquals("2", line(R.id.lblNrOfLocations));
		m_host.setGps(false);
		// The label changes only after settle() has run the main looper.
		m_host.settle();
		assertEquals(LocationAccuracyFormatter.GPS_OFF, line(R.id.lblGPSAccuracy));
	}
}
