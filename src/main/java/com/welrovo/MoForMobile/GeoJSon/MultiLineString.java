/*
 * Several line strings, each parsed from a position array by LineString.parseFromGeoJSon.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiLineString extends Geometry {

	public LineString[] m_lineStrings;
	
	public MultiLineString(LineString[] lines) {
		m_lineStrings = lines;
	}
	
	public LineString[] getLineStrings() {
		return m_lineStrings;
	}

	/**
	 * True only if every line passes; with the LineString check shown, which returns false, a
	 * non-empty array gives false and an empty one gives true.
	 */
	@Override
	public boolean isWithinBounds(BBox box) {
		for(LineString ls : m_lineStrings) {
			if(!ls.isWithinBounds(box)) return false;
		}
		return true;
	}
	
	public static MultiLineString parseFromGeoJSon(JSONArray arr) throws JSONException{
		
		LineString[] lines = new LineString[arr.length()];
		
		for(int i = 0; i < arr.length(); i++){			
			lines[i] = LineString.parseFromGeoJSon(arr.getJSONArray(i));
		}
		
		return new MultiLineString(lines);
	}
}
