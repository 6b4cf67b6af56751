/*
 * Pairs a parsed geometry with the feature's raw properties object, which is kept unparsed for a
 * properties parser. Both members must be present; properties may be JSON null, but geometry must
 * be an object, or getJSONObject throws.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONException;
import org.json.JSONObject;

public class Feature {

	public static String GEOMETRY = "geometry";
	public static String PROPERTIES = "properties";
	
	private Geometry m_geometry;
	private JSONObject m_properties; // can be null
	
	public Feature(Geometry geometry, JSONObject properties){
		m_geometry = geometry;
		m_properties = properties;
	}
	
	public Geometry getGeometry(){
		return m_geometry;
	}
	
	public JSONObject getProperties(){
		return m_properties;
	}
	
	public static Feature parseFromGeoJSon(JSONObject o, BBox parser_bbox) throws GeoJSonParseException, JSONException{
		// geometry
		if(!o.has(GEOMETRY)){
			throw new GeoJSonParseException("Feature: geometry object not found!");
		}
		
		// properties
		if(!o.has(PROPERTIES)){
			throw new GeoJSonParseException("Feature: properties object not found!");
		}
		
		// The filter box is passed on, and the geometry comes back null when its own bbox misses
		// that box; the feature is still built with that null geometry.
		Geometry geometry = Geometry.parseFromGeoJSon(o.getJSONObject(GEOMETRY), parser_bbox);
		
		// A null properties value gives null; one that is not a JSON object makes getJSONObject throw
		// JSONException.
		JSONObject properties = o.isNull(PROPERTIES) ? null : o.getJSONObject(PROPERTIES);
		
		return new Feature(geometry, properties);
	}
}
