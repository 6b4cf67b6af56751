/*
 * Every popup callback is an empty method, so clicks, long clicks and refreshes on the layers this
 * is attached to get no response from this class.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;

public class FietsroutePopupManager implements IPopupManager {
    @Override
    public void onMarkerClicked(Marker m, FeaturesLayer featuresLayer, Feature f, FeatureCollection featureCollection) {

    }

    @Override
    public void onMapClicked(LatLng position) {

    }

    @Override
    public void onMapLongClick(LatLng location) {

    }

    @Override
    public void onMapRefresh() {

    }
}
