/*
 * Told when a location upload starts and when it ends, with its count and status.
 */
package com.welrovo.MoForMobile.Services;

public interface ILocationUploadStatusListener {
	
	public void onStartLocationUpload();
	
	public void onEndLocationUpload(int locationCount, String uploadStatus);
}
