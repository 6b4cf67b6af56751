/*
 * Generic upload start and end notice that carries only the final status string.
 */
package com.welrovo.MoForMobile.Services;

public interface IUploadStatusListener {
	
	public void onStartUpload();
	
	public void onEndUpload(String uploadStatus);
}
