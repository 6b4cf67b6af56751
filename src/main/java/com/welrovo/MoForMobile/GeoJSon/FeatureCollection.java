/*
 * Parses a GeoJSON feature collection into an array of features and passes the optional filter box
 * on to each feature. The type member must be present, but its value is not checked.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureCollection {

	private Feature[] m_features;
	
	public FeatureCollection(Feature[] features){
		m_features = features;
	}
	
	public Feature[] getFeatures(){
		return m_features;
	}
	
	public static FeatureCollection parseFromGeoJSon(JSONObject obj, BBox parser_bbox) throws GeoJSonParseException, JSONException{
	
		if(!obj.has("type")){
			throw new GeoJSonParseException("FeatureCollection: element type not found!");
		}
		
		// parse features
		if(!obj.has("features")){
			throw new GeoJSonParseException("FeatureCollection: element features not found!");
		}
		
		// Features keep the input order, and an empty array gives an empty collection.
		JSONArray arr = obj.getJSONArray("features");
		Feature[] features = new Feature[arr.length()];
		for(int i = 0; i < arr.length(); i++){
			features[i] = Feature.parseFromGeoJSon(arr.getJSONObject(i), parser_bbox);
		}
		
		return new FeatureCollection(features);
	}
	
	/**
	 * The properties parser is only stored here for callers; parsing never calls it.
	 */
	private IPropertiesParser m_parser;
	
	public void setPropertiesParser(IPropertiesParser parser){
		m_parser = parser;
	}
	
	public IPropertiesParser getPropertiesParser(){
		return m_parser;
	}
}
