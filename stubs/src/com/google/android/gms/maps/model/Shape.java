/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/** What a line and a polygon on the map share: an id, their points, and removal. */
abstract class Shape {
	private final GoogleMap m_map;
	private final String m_id;
	List<LatLng> m_points;

	Shape(GoogleMap map, String id, List<LatLng> points) {
		m_map = map;
		m_id = id;
		m_points = new ArrayList<LatLng>(points);
	}

	public String getId() {
		return m_id;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(m_points);
	}

	public void remove() {
		m_map.remove(this);
	}
}
