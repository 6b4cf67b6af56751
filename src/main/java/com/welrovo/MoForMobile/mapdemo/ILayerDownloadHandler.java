/*
 * Turns a downloaded JSON response, for a web layer id and layer type, into a FeaturesLayer.
 */
package com.welrovo.MoForMobile.mapdemo;

public interface ILayerDownloadHandler {
    FeaturesLayer handle(String jsonResponse, String webLayerId, LayerManager.LayerType layerType);
}
