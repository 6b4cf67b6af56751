/*
 * Several polygons, each parsed by Polygon.parseFromGeoJSon, so any unclosed ring stops the whole
 * parse with GeoJSonParseException.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiPolygon extends Geometry {

	private Polygon[] m_polygons;
	
	public MultiPolygon(Polygon[] polygons) {
		m_polygons = polygons;
	}
	
	public Polygon[] getPolygons() {
		return m_polygons;
	}

	/**
	 * True only if every polygon passes; with Polygon's check, which returns false, a non-empty
	 * array gives false and an empty one gives true.
	 */
	@Override
	public boolean isWithinBounds(BBox box) {
		for(Polygon p : m_polygons) {
			if(!p.isWithinBounds(box)) return false;
		}
		return true;
	}
	
	public static MultiPolygon parseFromGeoJSon(JSONArray arr) throws JSONException, GeoJSonParseException{
		
		Polygon[] polys = new Polygon[arr.length()];
		
		for(int i = 0; i < arr.length(); i++){			
			polys[i] = Polygon.parseFromGeoJSon(arr.getJSONArray(i));
		}
		
		return new MultiPolygon(polys);
	}
}
