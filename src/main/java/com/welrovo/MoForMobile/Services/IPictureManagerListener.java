/*
 * Told when a picture is saved, with its metadata, and when the number of saved pictures changes.
 */
package com.welrovo.MoForMobile.Services;

public interface IPictureManagerListener {
	public void onPictureSaved(String filename, String title, String description);
	
	public void onNumberSavedPicturesChanged(int numberPictures);
}
