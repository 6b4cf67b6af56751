/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only points; Play services also keeps holes, colours and width.
 */
public final class PolygonOptions {
	private final List<LatLng> m_points = new ArrayList<LatLng>();

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points)
			m_points.add(p);
		return this;
	}

	public PolygonOptions addHole(Iterable<LatLng> points) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		return this;
	}

	public List<LatLng> getPoints() {
		return m_points;
	}
}
