package com.welrovo.MoForMobile.mapdemo;

/**
 * Makes the tile providers of the configuration's WMS layers.
 */
public class TileProviderFactory {

	public WMSTileProvider getOsgeoWmsTileProvider(String url) {
		return new WMSTileProvider(url);
	}
}
