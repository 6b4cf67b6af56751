/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Position stays fixed; Play services markers can move via setPosition.
 */
public final class Marker {
	private final GoogleMap m_map;
	private final String m_id;
	private final LatLng m_position;
	private BitmapDescriptor m_icon;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		m_map = map;
		m_id = id;
		m_position = options.position;
		m_icon = options.icon;
	}

	public String getId() {
		return m_id;
	}

	public LatLng getPosition() {
		return m_position;
	}

	public BitmapDescriptor getIcon() {
		return m_icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		m_icon = icon;
	}

	public void remove() {
		m_map.remove(this);
	}
}
