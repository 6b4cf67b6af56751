package com.welrovo.MoForMobile.mapdemo;

public interface ILayerDownloadListener {
    /**
     * Success gets the built layer and the layer's URL; failure gets only the URL.
     */
    void onLayerDownloaded(FeaturesLayer layer, String url);
    void onLayerDownloadFailed(String url);
}
