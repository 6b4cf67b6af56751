/*
 * An ordered list of 2D coordinates parsed from an array of positions.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class LineString extends Geometry{
	
	private Coordinate[] m_coords;
	
	public LineString(Coordinate[] coords) {
		m_coords = coords;
	}
	
	public Coordinate[] getCoordinates() {
		return m_coords;
	}

	/**
	 * Returns false for every box, whatever the coordinates.
	 */
	@Override
	public boolean isWithinBounds(BBox box) {
		return false;
	}

	/**
	 * Only the first two numbers of each position are read, and a position with fewer numbers
	 * throws JSONException.
	 */
	public static LineString parseFromGeoJSon(JSONArray arr) throws JSONException{
		Coordinate[] coords = new Coordinate[arr.length()];
		
		for(int i = 0; i < coords.length; i++){
			JSONArray xy = arr.getJSONArray(i);
			coords[i] = new Coordinate(xy.getDouble(0), xy.getDouble(1));
		}
		
		return new LineString(coords);
	}
}
