/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
	private final GoogleMap m_map;
	private final TileProvider m_tileProvider;

	public TileOverlay(GoogleMap map, TileProvider tileProvider) {
		m_map = map;
		m_tileProvider = tileProvider;
	}

	public TileProvider getTileProvider() {
		return m_tileProvider;
	}

	public void remove() {
		m_map.remove(this);
	}
}
