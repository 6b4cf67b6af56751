/*
 * A geometry made of child geometries, each parsed through Geometry.parseFromGeoJSon with the box
 * passed in. A child whose own bbox misses that box stays null in the array.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class GeometryCollection extends Geometry {

	private Geometry[] m_geometries;
	
	public GeometryCollection(Geometry[] geometries){
		m_geometries = geometries;
	}
	
	public Geometry[] getGeometries(){
		return m_geometries;
	}

	@Override
	public boolean isWithinBounds(BBox box) {
		// All children must pass, so an empty collection returns true. A child left null by
		// filtering is skipped.
		for(Geometry g: m_geometries){
			if(g != null && g.isWithinBounds(box) == false) return false;	
		}
		return true;
	}
	
	/**
	 * Geometry.parseFromGeoJSon passes the collection's own bbox here, not the outer filter box,
	 * so a collection without a bbox does no filtering of its children.
	 */
	public static GeometryCollection parseFromGeoJSon(JSONArray geometries, BBox parser_bbox) throws JSONException, GeoJSonParseException{
		Geometry[] geomObjs = new Geometry[geometries.length()];
				
		for(int i = 0; i < geometries.length(); i++){
			geomObjs[i] = Geometry.parseFromGeoJSon(geometries.getJSONObject(i), parser_bbox);
		}
		
		return new GeometryCollection(geomObjs);
	}
}
