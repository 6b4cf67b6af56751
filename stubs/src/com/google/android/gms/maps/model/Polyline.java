/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Shape {
	public Polyline(GoogleMap map, String id, List<LatLng> points) {
		super(map, id, points);
	}

	public void setPoints(List<LatLng> points) {
		m_points = new ArrayList<LatLng>(points);
	}
}
