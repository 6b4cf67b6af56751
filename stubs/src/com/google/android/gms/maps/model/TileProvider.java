/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

/** What a tile overlay draws from; the stand-in draws no tiles. */
public interface TileProvider {
}
