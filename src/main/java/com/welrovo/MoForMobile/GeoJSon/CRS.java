/*
 * Holds a GeoJSON coordinate reference system in one of two forms, named or linked, and parses it
 * from a JSON object. Each setter switches the form and nulls the fields of the other form, so
 * after a setter runs only the fields of the current type are set. parseFromGeoJSon checks the
 * required members before reading them and throws GeoJSonParseException for any that are missing.
 */
package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONException;
import org.json.JSONObject;

public class CRS {

	private Type m_type;
	private String m_properties_name;
	private String m_properties_href;
	private String m_properties_type;

	public enum Type {
		NAMED, LINKED
	};

	public void setNamedType(String name) {
		m_type = Type.NAMED;
		m_properties_name = name;

		m_properties_href = null;
		m_properties_type = null;
	}

	public void setLinkedType(String href, String type) {
		m_type = Type.LINKED;
		m_properties_name = null;

		m_properties_href = href;
		m_properties_type = type;
	}

	public Type getType() {
		return m_type;
	}

	public String getPropertiesName() {
		return m_properties_name;
	}

	public String getPropertiesType() {
		return m_properties_type;
	}

	public String getPropertiesHref() {
		return m_properties_href;
	}

	public static CRS parseFromGeoJSon(JSONObject o) throws GeoJSonParseException, JSONException {

		if (!o.has("type")) {
			throw new GeoJSonParseException("CRS: element type not found!");
		}

		if (!o.has("properties")) {
			throw new GeoJSonParseException("CRS: element properties not found!");
		}

		String type = o.getString("type");

		// Only the exact strings "name" and "link" pass; "name" becomes NAMED and "link" becomes
		// LINKED.
		if (!type.equals("name") && !type.equals("link")) {
			throw new GeoJSonParseException("CRS: element type must be \"name\" or \"link\"!");
		}

		CRS crs = new CRS();
		// If properties is present but not an object, for example JSON null, getJSONObject throws
		// JSONException.
		JSONObject properties = o.getJSONObject("properties");

		if (type.equals("name")) {
			if (!properties.has("name")) {
				throw new GeoJSonParseException("CRS: element name not found in properties!");
			}
			crs.setNamedType(properties.getString("name"));
		} else {
			if (!properties.has("type")) {
				throw new GeoJSonParseException("CRS: element type not found in properties!");
			}

			if (!properties.has("href")) {
				throw new GeoJSonParseException("CRS: element href not found in properties!");
			}

			crs.setLinkedType(properties.getString("href"), properties.getString("type"));
		}

		return crs;
	}
}
