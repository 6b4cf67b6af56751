package com.welrovo.MoForMobile.Services;

public interface IPictureManagerListener {
	public void onPictureSaved(String filename, String timestamp, String locationInfo);
	
	public void onNumberSavedPicturesChanged(int numberPictures);
}
