/*
 * Reports an image download: the URL with a file name on success, or with an error.
 */
package com.welrovo.MoForMobile.mapdemo;

public interface IImageCacheListener {
    public void onImageDownloaded(String url, String filename);
    public void onImageDownloadFailed(String url, String error);
}
