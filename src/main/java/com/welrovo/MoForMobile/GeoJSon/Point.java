/*
 * A single 2D position.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class Point extends Geometry {

	private Coordinate m_coord;
	
	public Point(double x, double y){ // 2D
		this(new Coordinate(x, y));
	}
	
	public Point(Coordinate coord){ // 2D
		m_coord = coord;
	}
	
	public Coordinate getCoordinate()
	{
		return m_coord;
	}
	
	/**
	 * The box is ignored, and true is always returned.
	 */
	@Override
	public boolean isWithinBounds(BBox box) {
		return true; // could cause problems in caller.
	}

	/**
	 * Reads indexes 0 and 1 as x and y; extra numbers such as altitude are ignored, and fewer
	 * numbers throw JSONException.
	 */
	public static Point parseFromGeoJSon(JSONArray xy) throws JSONException{
		Coordinate coord = new Coordinate(xy.getDouble(0), xy.getDouble(1));
		return new Point(coord);
	}
}
