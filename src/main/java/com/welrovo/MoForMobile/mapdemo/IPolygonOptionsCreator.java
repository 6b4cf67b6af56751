/*
 * When set on a FeaturesLayer, builds each polygon's options in place of the default outline,
 * holes and colors.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.PolygonOptions;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.Polygon;

public interface IPolygonOptionsCreator
{
	public PolygonOptions createPolygonOptions(Polygon p, Feature f);
}
