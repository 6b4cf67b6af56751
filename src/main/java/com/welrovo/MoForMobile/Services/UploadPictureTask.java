package com.welrovo.MoForMobile.Services;

import android.os.AsyncTask;

/**
 * Runs the picture upload off the main thread.
 */
public class UploadPictureTask extends AsyncTask<PictureUploader, Void, Void> {

	@Override
	protected Void doInBackground(PictureUploader... uploaders) {
		uploaders[0].upload();
		return null;
	}
}
