/*
 * Callbacks a layer's popup handler gets from the map: a marker tap with its feature, layer and
 * collection, plus plain taps, long presses and refreshes.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;

public interface IPopupManager
{
	void onMarkerClicked(Marker marker, FeaturesLayer layer, Feature f, FeatureCollection featureCollection);	
	void onMapClicked(LatLng pos);
	void onMapLongClick(LatLng pos);
	void onMapRefresh();
}
