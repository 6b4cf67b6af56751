/*
 * Builds paths under the external storage root for the app folder and its picture, location and
 * movie subfolders. init creates the app folder and the location and picture subfolders; the movie
 * path is built but not created here. The path getters are static, so other code can use them
 * without calling init, and createFolders logs any exception as an error instead of throwing it.
 */
package com.welrovo.MoForMobile.General;

import android.os.Environment;

import java.io.File;

public class StorageLocation {

	private static String CLASSNAME = "StorageLocation";
	
	public void init(){
		createFolders();
	}
	
	private void createFolders(){
		try {
	
			/**
			  * create folders if not there
			  */
			 File MoForMobileDirectory = new File(Environment.getExternalStorageDirectory()+HardCodedValues.PathMofor);
			 File MoForMobileGPSLocDirectory = new File(getLocationDirectory());
			 File MoForMobileCameraDirectory = new File(getPictureDirectory());
			 
			 // mkdirs also creates missing parents, so each of these checks works on its own.
			 if(! MoForMobileDirectory.exists()) MoForMobileDirectory.mkdirs();
			 if(! MoForMobileGPSLocDirectory.exists()) MoForMobileGPSLocDirectory.mkdirs();
			 if(! MoForMobileCameraDirectory.exists()) MoForMobileCameraDirectory.mkdirs();
		 }
		 catch (Exception e) {
			 AppManagerSingleton.getLogManager().add(CLASSNAME, "createFolders", e.getMessage(), "ERROR");
		 }	
	}
	
	public static String getPictureDirectory(){
		 return Environment.getExternalStorageDirectory()+HardCodedValues.PathMofor+HardCodedValues.PathPictures;
	}
	
	public static String getLocationDirectory(){
		 return Environment.getExternalStorageDirectory()+HardCodedValues.PathMofor+HardCodedValues.PathLocations;
	}
	
	public static String getMovieDirectory(){
		 return Environment.getExternalStorageDirectory()+HardCodedValues.PathMofor+HardCodedValues.PathMovies;
	}
}
