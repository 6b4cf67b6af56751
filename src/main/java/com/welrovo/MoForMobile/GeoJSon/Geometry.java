package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Geometry {

	public static String POINT = "Point";
	public static String MULTIPOINT = "MultiPoint";
	public static String LINESTRING = "LineString";
	public static String MULTILINESTRING = "MultiLineString";
	public static String POLYGON = "Polygon";
	public static String MULTIPOLYGON = "MultiPolygon";
	public static String GEOMETRYCOLLECTION = "GeometryCollection";

	private CRS m_crs;
	private BBox m_bbox;

	public Geometry() {
	}

	public abstract boolean isWithinBounds(BBox box);
	
	public void setCRS(CRS crs) {
		m_crs = crs;
	}

	public void setBBox(BBox bbox) {
		m_bbox = bbox;
	}

	// getter
	public CRS getCRS() {
		return m_crs;
	}

	public BBox getBBox() {
		return m_bbox;
	}

	/**
	 * Returns null when the geometry's own bbox misses parse_bbox, and for any unrecognised type
	 * string. The crs and bbox are parsed first, so malformed ones throw even when the geometry is
	 * filtered out.
	 */
	public static Geometry parseFromGeoJSon(JSONObject geometry, BBox parse_bbox) throws JSONException, GeoJSonParseException {
		
		if (!geometry.has("type")) {
			throw new GeoJSonParseException("Geometry: type element not found!");
		}

		String geomType = geometry.getString("type");
		Geometry geom = null;
		
		CRS crs = null;
		BBox bbox = null;
		
		if (geometry.has("crs")) {
			crs = CRS.parseFromGeoJSon(geometry.getJSONObject("crs"));
		}

		if (geometry.has("bbox")) {
			bbox = BBox.parseFromGeoJSon(geometry.getJSONArray("bbox"));
		}

		// Filtering needs both boxes; a geometry without its own bbox is always parsed.
		if (parse_bbox != null && bbox != null && !BBox.isOverlap(bbox, parse_bbox)) {
			// if the parse_bbox is set, and a bounding box is defined on the geometry
			// and this does not overlap with the parse_bbox, there will no geometries
			// with coordinates within the parse_bbox, so it will return null
			geom = null;
		} else {

			// STRATEGY: Identify the correct geometry type and just instantiate it with
			// the coordinate struct from JSONObject
			
			// geometry collections different because of data struct (geometries is
			// array rather than coordinates)
			if (geomType.equals(GEOMETRYCOLLECTION)) {

				JSONArray geometries = geometry.getJSONArray("geometries");
				// Children are filtered against this geometry's own bbox, not parse_bbox; without
				// one, no child is filtered.
				geom = GeometryCollection.parseFromGeoJSon(geometries, bbox);
				
			} else {
				// Read before the type is matched, so even an unknown type throws JSONException
				// when coordinates is absent.
				JSONArray coordinates = geometry.getJSONArray("coordinates");

				if (geomType.equals(POINT)) {
					geom = Point.parseFromGeoJSon(coordinates);
				} else if (geomType.equals(MULTIPOINT)) {
					geom = MultiPoint.parseFromGeoJSon(coordinates);
				} else if (geomType.equals(LINESTRING)) {
					geom = LineString.parseFromGeoJSon(coordinates);
				} else if (geomType.equals(MULTILINESTRING)) {
					geom = MultiLineString.parseFromGeoJSon(coordinates);
				} else if (geomType.equals(POLYGON)) {
					geom = Polygon.parseFromGeoJSon(coordinates);
				} else if (geomType.equals(MULTIPOLYGON)) {
					geom = MultiPolygon.parseFromGeoJSon(coordinates);
				}
			}
			
			if (geom != null) {
				geom.setBBox(bbox);
				geom.setCRS(crs);
			}
		}

		return geom;
	}

}
