package com.welrovo.MoForMobile.Services;

import android.os.AsyncTask;

/**
 * Runs the track upload off the main thread.
 */
public class UploadTrackTask extends AsyncTask<TrackUploader, Void, Void> {

	@Override
	protected Void doInBackground(TrackUploader... uploaders) {
		uploaders[0].upload();
		return null;
	}
}
