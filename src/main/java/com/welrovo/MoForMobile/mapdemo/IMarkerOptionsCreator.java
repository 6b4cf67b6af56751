/*
 * When set on a FeaturesLayer, supplies the marker options for each point it draws in place of the
 * default red pin, plus an icon chosen by feature and mode.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.Point;

public interface IMarkerOptionsCreator
{
	public MarkerOptions createMarkerOptions(Point point, Feature feature);
    public BitmapDescriptor getIcon(Feature feature, int mode);
}
