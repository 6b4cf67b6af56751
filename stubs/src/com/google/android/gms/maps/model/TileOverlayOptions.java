/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	private TileProvider m_tileProvider;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		m_tileProvider = tileProvider;
		return this;
	}

	public TileProvider getTileProvider() {
		return m_tileProvider;
	}
}
