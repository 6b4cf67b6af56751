/*
 * Entry point that wraps a JSON object, either built from text or passed in, and parses it as a
 * feature collection.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoJSonParser {

	private JSONObject m_jsonObject;

	public GeoJSonParser(String geoJSon) throws Exception {
		m_jsonObject = new JSONObject(geoJSon);
	}

	public GeoJSonParser(JSONObject json) {
		m_jsonObject = json;
	}

	/**
	 * Same as parse(null): there is no filter box, so every geometry is kept.
	 */
	public FeatureCollection parse() throws Exception {
		return FeatureCollection.parseFromGeoJSon(m_jsonObject, null);
	}

	public FeatureCollection parse(BBox parser_bbox) throws GeoJSonParseException, JSONException {
		return FeatureCollection.parseFromGeoJSon(m_jsonObject, parser_bbox);
	}
}
