/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polygon extends Shape {
	public Polygon(GoogleMap map, String id, List<LatLng> points) {
		super(map, id, points);
	}
}
