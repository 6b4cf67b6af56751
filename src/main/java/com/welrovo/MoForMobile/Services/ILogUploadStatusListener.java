/*
 * Told when a log upload starts and when it ends, with its count and status.
 */
package com.welrovo.MoForMobile.Services;

public interface ILogUploadStatusListener {

	public void onStartLogUpload();
	
	public void onEndLogUpload(int logCount, String uploadStatus);
}
