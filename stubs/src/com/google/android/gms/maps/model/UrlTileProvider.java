/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import java.net.URL;

/** Tiles from the URL that the subclass gives for each; the stand-in fetches and draws none. */
public abstract class UrlTileProvider implements TileProvider {

	public UrlTileProvider(int width, int height) {
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}
