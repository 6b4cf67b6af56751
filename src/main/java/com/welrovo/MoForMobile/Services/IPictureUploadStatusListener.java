/*
 * Told when a picture upload starts and when it ends, with the final status.
 */
package com.welrovo.MoForMobile.Services;

public interface IPictureUploadStatusListener {

	public void onStartPictureUpload();
	
	public void onEndPictureUpload(String uploadStatus);
}
