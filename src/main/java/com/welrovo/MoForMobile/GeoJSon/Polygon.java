/*
 * A polygon made of one outer ring and zero or more holes, parsed from an array of rings in which
 * index 0 is the outline and each later index is a hole. Every ring goes through the LinearRing
 * constructor, so an unclosed or empty ring throws GeoJSonParseException.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class Polygon extends Geometry {

	private LinearRing m_outer;
	private LinearRing[] m_inner = new LinearRing[0]; // can be null, which means 0 -> set as empty array to avoid null checks and exceptions

	public Polygon(LinearRing outer, LinearRing[] inner) {
		m_outer = outer;
		if (inner != null)
			m_inner = inner;
	}

	public LinearRing[] getInnerRings() {
		return m_inner;
	}

	public LinearRing getOuterRing() {
		return m_outer;
	}

	/**
	 * Returns false for every box.
	 */
	@Override
	public boolean isWithinBounds(BBox box) {
		return false;
	}
	
	public static Polygon parseFromGeoJSon(JSONArray arr) throws JSONException, GeoJSonParseException{
		
		//outline coordinates
		JSONArray outlinePoints = arr.getJSONArray(0);
		// When arr is empty, getJSONArray(0) throws JSONException before this point.
		Coordinate[] outlineCoords = new Coordinate[outlinePoints.length()];
		
		for(int i = 0; i < outlinePoints.length(); i++){
			JSONArray xy = outlinePoints.getJSONArray(i);
			outlineCoords[i] = new Coordinate(xy.getDouble(0), xy.getDouble(1));
		}
		
		LinearRing outer = new LinearRing(outlineCoords);
		
		//possible holes, all rings after the outline
		LinearRing[] inner = null;
		
		// Example: three rings give inner a length of 2, filled from arr indexes 1 and 2; with a
		// single ring, inner stays null and the constructor keeps its empty array.
		if(arr.length() > 1) {
			inner = new LinearRing[arr.length() - 1];
			for(int i = 1; i < arr.length(); i++){
				
				JSONArray innerPoints = arr.getJSONArray(i);
				Coordinate[] hole = new Coordinate[innerPoints.length()];
				for(int j = 0; j < innerPoints.length(); j++){
					JSONArray xy = innerPoints.getJSONArray(j);
					hole[j] = new Coordinate(xy.getDouble(0), xy.getDouble(1));					
				}
				
				inner[i - 1] = new LinearRing(hole);
			}
			
		}
		
		return new Polygon(outer, inner);
	}
}
