package com.welrovo.MoForMobile.Services;

import android.os.AsyncTask;

/**
 * Runs the log upload off the main thread.
 */
public class UploadLogTask extends AsyncTask<LogUploader, Void, Void> {

	@Override
	protected Void doInBackground(LogUploader... uploaders) {
		uploaders[0].upload();
		return null;
	}
}
