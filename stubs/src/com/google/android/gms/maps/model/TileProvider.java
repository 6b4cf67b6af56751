/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
