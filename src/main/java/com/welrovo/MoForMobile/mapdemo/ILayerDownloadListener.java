package com.welrovo.MoForMobile.mapdemo;

public interface ILayerDownloadListener {
    /**
     * Success gets the built layer and a file name; failure gets only an error text.
     */
    void onLayerDownloaded(FeaturesLayer layer, String filename);
    void onLayerDownloadFailed(String error);
}
