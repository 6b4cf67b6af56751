package com.welrovo.MoForMobile.Services;

import android.os.AsyncTask;

/**
 * Runs the location upload off the main thread.
 */
public class UploadLocationsTask extends AsyncTask<LocationUploader, Void, Void> {

	@Override
	protected Void doInBackground(LocationUploader... uploaders) {
		uploaders[0].upload();
		return null;
	}
}
