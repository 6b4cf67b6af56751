package com.welrovo.MoForMobile.Services.Network;

import android.content.Intent;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Instances arrive as an intent extra. Extras hold only Parcelable or Serializable values, so an
 * implementation must also be one of these.
 */
public interface IMultipartEntityBuilder {
	/**
	 * Defines the method for building the Multipart Entity for the request.
	 * @param uploadType
	 * 		The type of the upload
	 * @param intent
	 * 		The intent is given to load the needed parameters.
	 * @return
	 * 		The Entity for the http request.
	 */
	public MultipartEntity buildMultipartEntity(String uploadType, Intent intent) throws Exception;
}
