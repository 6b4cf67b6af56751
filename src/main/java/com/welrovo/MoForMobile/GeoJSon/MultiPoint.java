/*
 * Several points, each parsed from one position array by Point.parseFromGeoJSon, kept in input
 * order.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiPoint extends Geometry {

	private Point[] m_points;
	
	public MultiPoint(Point[] points){
		m_points = points;
	}
	
	public Point[] getPoints(){
		return m_points;
	}
	
	/**
	 * Reports true for every box without looking at the points.
	 */
	@Override
	public boolean isWithinBounds(BBox box) {
		return true; // could cause problems in caller. TODO: check this!!!
	}

	/**
	 * An empty array gives a MultiPoint with zero points.
	 */
	public static MultiPoint parseFromGeoJSon(JSONArray arr) throws JSONException{
		Point[] points = new Point[arr.length()];
		
		for(int i = 0; i < arr.length(); i++){
			points[i] = Point.parseFromGeoJSon(arr.getJSONArray(i));
		}
		
		return new MultiPoint(points);
	}
}
