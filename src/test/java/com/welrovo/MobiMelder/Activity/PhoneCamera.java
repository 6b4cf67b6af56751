/*
 * Stands in for Camera.takePicture under Robolectric: it calls the shutter callback, fills a
 * bitmap with one flat colour, compresses it at JPEG quality 90 and passes the bytes with the real
 * Camera to the jpeg callback; the raw callback is never called.
 */
package com.welrovo.MobiMelder.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** The phone's camera: a shot is a JPEG of the picture size set in its parameters. */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	/**
	 * Robolectric injects the shadowed Camera here, and the jpeg callback receives it as its
	 * camera argument.
	 */
	@RealObject
	private Camera m_camera;

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null)
			shutter.onShutter();
		Camera.Size size = getParameters().getPictureSize();
		Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(96, 128, 72));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (jpeg != null)
			jpeg.onPictureTaken(out.toByteArray(), m_camera);
	}
}
