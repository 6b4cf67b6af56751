/*
 * When set on a FeaturesLayer, builds the options for each line string in place of the default
 * blue line.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.PolylineOptions;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.LineString;

public interface IPolyLineOptionsCreator
{
	public PolylineOptions createPolylineOptions(LineString lineString, Feature f);
}
