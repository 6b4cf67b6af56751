/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

/** A marker image: a hue of the default marker, or a drawable resource. Equal by value. */
public final class BitmapDescriptor {
	private final float m_hue;
	private final int m_resourceId;

	BitmapDescriptor(float hue, int resourceId) {
		m_hue = hue;
		m_resourceId = resourceId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).m_hue == m_hue
				&& ((BitmapDescriptor) o).m_resourceId == m_resourceId;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(m_hue) * 31 + m_resourceId;
	}
}
