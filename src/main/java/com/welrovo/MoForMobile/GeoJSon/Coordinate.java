package com.welrovo.MoForMobile.GeoJSon;

/**
 * A 2D GeoJSON position: x is the longitude, y the latitude. Equal by value.
 */
public class Coordinate {

	private final double m_x;
	private final double m_y;

	public Coordinate(double x, double y) {
		m_x = x;
		m_y = y;
	}

	public double getX() {
		return m_x;
	}

	public double getY() {
		return m_y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Coordinate))
			return false;
		Coordinate c = (Coordinate) o;
		return Double.compare(m_x, c.m_x) == 0 && Double.compare(m_y, c.m_y) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(m_x).hashCode() * 31 + Double.valueOf(m_y).hashCode();
	}
}
