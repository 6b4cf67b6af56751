/*
 * Tests the picture flow from Main's camera button through TakePicture, PictureInfo and
 * PictureTitleDesc to the submit screen and the final dialog, and back to Main. Each test starts
 * registered at Main. The results are checked in three places: the reports on the server, the
 * picture file on the phone, and the Pictures and PicturesLocations tables. The static helpers
 * shoot, file, describeAndSend and rows take the Host as an argument so that SettingsTest can
 * reuse them. Without a network the picture stays in the file and the tables, and the media count
 * on Main shows it.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovo.MoForMobile.General.DatabaseManagerSingleton;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/** J7: take a picture, describe it and send it; it waits on the phone while there is no network. */
public class PictureTest extends ServerTest {

	@Before
	public void registeredInstallAtMain() throws Exception {
		startRegistered();
	}

	/** With a fix at the Grote Markt: Main's camera button and the shot; PictureInfo shows it. */
	static Activity shoot(Host host) {
		// The first test checks that this latitude reaches the server in the report.
		return shoot(host, 51.3229, 4.9441);
	}

	/** The same with a fix at this place. */
	static Activity shoot(Host host, double latitude, double longitude) {
		// The fix has an accuracy of 6 m and a speed of 0, and fix() settles afterwards; without a
		// fix the camera button only shows a dialog (see withoutAFixTheCameraButtonSaysSo).
		host.fix(latitude, longitude, 6, 0);
		host.front().findViewById(R.id.Camera).performClick();
		Activity camera = host.settle();
		assertTrue(camera instanceof TakePicture);
		camera.findViewById(R.id.TakePhoto).performClick();
		Activity info = host.settle();
		assertTrue(info instanceof PictureInfo);
		// The returned PictureInfo screen is kept, because its intent carries the picture path
		// that file() reads.
		return info;
	}

	static File file(Activity info) {
		// The path is the PICTURE_FILENAME extra of PictureInfo's intent, so the file can still be
		// looked up after that screen is gone.
		return new File(info.getIntent().getStringExtra(PictureInfo.PICTURE_FILENAME));
	}

	/** OK on PictureInfo, the description, OK, and the final question's OK. */
	static void describeAndSend(Host host, Activity info, String description) {
		// Both fields are filled in, so this flow never hits the empty-description dialog.
		info.findViewById(R.id.Camera_OK).performClick();
		Activity describe = host.settle();
		assertTrue(describe instanceof PictureTitleDesc);
		((EditText) describe.findViewById(R.id.etTitle)).setText("Put");
		((EditText) describe.findViewById(R.id.etDescription)).setText(description);
		describe.findViewById(R.id.CamOK).performClick();
		// CamOK leads to the submit screen, and its OK button sends the report.
		host.settle().findViewById(R.id.PicSubmitOK).performClick();
		host.settle();
		// Host.dialog() gives null when no dialog is showing, so the click fails if the final
		// question never appeared.
		Host.dialog().findViewById(R.id.bCustomAlertDialogOK).performClick();
		assertTrue(host.settle() instanceof Main);
	}

	private Activity shoot() {
		return shoot(m_host);
	}

	private void describeAndSend(Activity info, String description) {
		describeAndSend(m_host, info, description);
	}

	static long rows(String table) {
		// Counts the rows of a table on the app's own database connection.
		return DatabaseUtils.queryNumEntries(DatabaseManagerSingleton.m_dbMgr.getConnection(), table);
	}

	@Test
	public void pictureIsSentWithItsDescriptionAndPlaceAndThenLeavesThePhone() throws Exception {
		Activity info = shoot();
		File picture = file(info);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the size is read, so no bitmap is allocated.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), size);
		// The stored picture is 1024 pixels wide.
		assertEquals(1024, size.outWidth);
		describeAndSend(info, "Diepe put in het fietspad");
		JSONArray reports = m_server.reports();
		// The report just sent is the last one in the server's list.
		JSONObject report = reports.getJSONObject(reports.length() - 1);
		assertEquals("Diepe put in het fietspad", report.getString("description"));
		assertEquals(51.3229, report.getDouble("latitude"), 1e-9);
		assertEquals(1, report.getJSONArray("media_ids").length());
		// After a successful send the file is deleted and both tables are empty, so nothing is
		// left waiting.
		assertFalse(picture.exists());
		assertEquals(0, rows("Pictures") + rows("PicturesLocations"));
	}

	@Test
	public void pictureWaitsOnThePhoneWithoutNetwork() throws Exception {
		// With no Wi-Fi and no mobile data the Host sets no active network.
		m_host.setNetworks(false, false);
		Activity info = shoot();
		describeAndSend(info, "Lantaarnpaal brandt niet");
		assertTrue(file(info).exists());
		// One row in each table keeps the picture for a later upload.
		assertEquals(1, rows("Pictures"));
		assertEquals(1, rows("PicturesLocations"));
		assertEquals("1", ((TextView) m_host.front().findViewById(R.id.lblmediacount)).getText().toString());
		// Four is the server's count when nothing has been sent; SettingsTest sees 5 once this
		// waiting picture is uploaded.
		assertEquals(4, m_server.reports().length());
	}

	@Test
	public void rotatingRewritesThePictureTurned() {
		Activity info = shoot();
		// Two turns right and one turn left leave a net quarter turn, so the 1024 by 768 picture
		// becomes 768 wide and 1024 high.
		info.findViewById(R.id.Rotate_Right).performClick();
		info.findViewById(R.id.Rotate_Right).performClick();
		info.findViewById(R.id.Rotate_Left).performClick();
		info.findViewById(R.id.Camera_OK).performClick();
		// The size is read from the file only after OK and settle().
		m_host.settle();
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file(info).getPath(), size);
		assertEquals(768, size.outWidth);
		assertEquals(1024, size.outHeight);
	}

	@Test
	public void againAndCancelDeleteThePicture() {
		Activity first = shoot();
		// Opnieuw deletes the first picture and returns to TakePicture for a new shot.
		first.findViewById(R.id.Camera_Opnieuw).performClick();
		Activity camera = m_host.settle();
		assertTrue(camera instanceof TakePicture);
		assertFalse(file(first).exists());
		camera.findViewById(R.id.TakePhoto).performClick();
		Activity second = m_host.settle();
		// Annuleer deletes the second picture and goes back to Main without storing a row.
		second.findViewById(R.id.Camera_Annuleer).performClick();
		assertTrue(m_host.settle() instanceof Main);
		assertFalse(file(second).exists());
		assertEquals(0, rows("Pictures"));
	}

	@Test
	public void withoutAFixTheCameraButtonSaysSo() {
		// No fix is given in this test, so the camera button is refused.
		Activity main = m_host.front();
		main.findViewById(R.id.Camera).performClick();
		assertTrue(m_host.settle() instanceof Main);
		assertEquals(main.getString(R.string.gps_dialog_no_gps_before_picture_message), Host.message(Host.dialog()));
	}

	@Test
	public void emptyDescriptionShowsItsDialog() {
		// Neither the title nor the description is filled in.
		shoot().findViewById(R.id.Camera_OK).performClick();
		Activity describe = m_host.settle();
		describe.findViewById(R.id.CamOK).performClick();
		// The app stays on PictureTitleDesc and answers with the empty-title-and-description
		// dialog.
		assertTrue(m_host.settle() instanceof PictureTitleDesc);
		assertEquals(describe.getString(R.string.picture_info_empty_titledescription_message), Host.message(Host.dialog()));
	}

	@Test
	public void pictureInfoIsHandedOnlyTheScreensAfterIt() {
		// PictureInfo's list of next screens holds only PictureTitleDesc.
		assertArrayEquals(new String[] { "com.welrovo.MoForMobile.Activity.PictureTitleDesc" },
				shoot().getIntent().getStringArrayExtra(Main.NEXT_ACTIVITIES));
	}

	@Test
	public void ofTwoBackCamerasOnlyTheFirstIsOpened() {
		// A second back camera is added as id 1, next to the Host's camera with id 0.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(1, back);
		shoot();
		// The camera that was opened must be id 0, the first back camera.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}
}
