/*
 * Told when a track upload starts and when it ends, with its track ID and status.
 */
package com.welrovo.MoForMobile.Services;

public interface ITrackUploadStatusListener {
	
	public void onStartTrackUpload();
	
	public void onEndTrackUpload(long trackId, String uploadStatus);
}
