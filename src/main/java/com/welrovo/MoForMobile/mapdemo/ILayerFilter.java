package com.welrovo.MoForMobile.mapdemo;

import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;

public interface ILayerFilter
{
	//ook false voor de invalid featurecollections
	public boolean showFeature(Feature f);
	/**
	 * Checked once per collection before showFeature; false hides the whole collection.
	 * FeaturesLayer treats a null filter as showing everything.
	 */
	public boolean showFeatureCollection(FeatureCollection f);
}
