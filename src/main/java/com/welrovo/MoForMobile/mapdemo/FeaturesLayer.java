/*
 * Draws GeoJSON feature collections onto a Google map and keeps links from each drawn marker,
 * polyline and polygon back to its source geometry and feature. addFeatureCollection registers a
 * collection with an optional filter and draws it at once. Each feature the filter shows goes
 * through addGeometry, which splits it into single points, lines and polygons, gets options from
 * the matching creator or a built-in default, and adds the objects to the map. Every drawn object
 * is stored in maps keyed by its map id; the lookup and hit-test methods read these maps and
 * calculateViewBox spans them. refreshMap erases everything and redraws all registered
 * collections.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welrovo.MoForMobile.GeoJSon.Coordinate;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.GeoJSon.Geometry;
import com.welrovo.MoForMobile.GeoJSon.GeometryCollection;
import com.welrovo.MoForMobile.GeoJSon.LineString;
import com.welrovo.MoForMobile.GeoJSon.LinearRing;
import com.welrovo.MoForMobile.GeoJSon.MultiLineString;
import com.welrovo.MoForMobile.GeoJSon.MultiPoint;
import com.welrovo.MoForMobile.GeoJSon.MultiPolygon;
import com.welrovo.MoForMobile.GeoJSon.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturesLayer
{
	/**
	 * The add methods call this map directly, so setMap must run before any collection is added.
	 */
	private GoogleMap m_map;
	/**
	 * Written only by calculateViewBox.
	 */
	private LatLngBounds m_bounds;
	/**
	 * Keyed by the id string the map gives each drawn object; every map below that is keyed by
	 * String reuses these ids.
	 */
	private Map<String, Marker> m_markers =  new HashMap<String, Marker>();
	private Map<String, Polyline> m_polylines  = new HashMap<String, Polyline>();
	private Map<String, Polygon> m_polygons  = new HashMap<String, Polygon>();
	/**
	 * Source geometry for each drawn object id. A multi geometry is stored once per part, so every
	 * marker, line or polygon of it maps back to the same whole object.
	 */
	private Map<String, Point> m_point  = new HashMap<String, Point>();
	private Map<String, MultiPoint> m_multipoint  = new HashMap<String, MultiPoint>();
	private Map<String, com.welrovo.MoForMobile.GeoJSon.Polygon> m_polygon  = new HashMap<String, com.welrovo.MoForMobile.GeoJSon.Polygon>();
	private Map<String, MultiPolygon> m_multipolygon  = new HashMap<String, MultiPolygon>();
	private Map<String, LineString> m_linestring  = new HashMap<String, LineString>();
	private Map<String, MultiLineString> m_multilinestring  = new HashMap<String, MultiLineString>();
	/**
	 * Feature that produced each drawn object. All parts of a multi geometry or geometry
	 * collection share one feature.
	 */
	private Map<String, Feature> m_markerFeatures  = new HashMap<String, Feature>();
	private Map<String, Feature> m_polylineFeatures  = new HashMap<String, Feature>();
	private Map<String, Feature> m_polygonFeatures  = new HashMap<String, Feature>();
	/**
	 * Every collection ever added, with its filter, where null shows all. refreshMap redraws from
	 * here in HashMap order, not in the order the collections were added.
	 */
	private Map<FeatureCollection, ILayerFilter> m_featureCollections = new HashMap<FeatureCollection, ILayerFilter>();
	
	/**
	 * Optional style hooks. When one is null, the matching create method falls back to its
	 * built-in options.
	 */
	private IMarkerOptionsCreator m_markerOptionsCreator;
	private IPolyLineOptionsCreator m_polylineOptionsCreator;
	private IPolygonOptionsCreator m_polygonOptionsCreator;
	
	public void setMap(GoogleMap map)
	{
		m_map = map;
	}
	
	/**
	 * Bounds from the latest calculateViewBox; null until a collection has been drawn.
	 */
	public LatLngBounds getViewBox()
	{
		return m_bounds;
	}
	
	/**
	 * Removes the drawn objects and forgets their handles, but keeps the geometry, feature and
	 * collection maps; refreshMap clears those as well before it redraws.
	 */
	public void clearMap()
	{
		for (Marker m: m_markers.values())
			m.remove();
		for (Polyline p: m_polylines.values())
			p.remove();
		for (Polygon p: m_polygons.values())
			p.remove();
		m_markers.clear();
		m_polylines.clear();
		m_polygons.clear();
	}
	
	/**
	 * Redraws every registered collection from scratch, so filters and options creators are
	 * applied anew.
	 */
	public void refreshMap()
	{
		clearMap();
		m_point.clear();
		m_multipoint.clear();
		m_polygon.clear();
		m_multipolygon.clear();
		m_linestring.clear();
		m_multilinestring.clear();
		m_markerFeatures.clear();
		m_polylineFeatures.clear();
		m_polygonFeatures.clear();
		// Each collection has its own try block. A failure is printed and the loop moves on to the
		// next collection, keeping whatever it already drew.
		for (Map.Entry<FeatureCollection, ILayerFilter> entry: m_featureCollections.entrySet())
		{	
			try
			{	
				FeatureCollection features = entry.getKey();
				ILayerFilter filter = entry.getValue();

				Feature arr[] = features.getFeatures();
				//for every feature check the filter
				if ((filter == null) || (filter.showFeatureCollection(features)))
					for (int i = 0; i < arr.length; i ++)
						addFeature(arr[i],filter);
				
				// Recomputed after each collection, so the last result covers all of them. If
				// nothing has been drawn yet, LatLngBounds.Builder.build throws
				// IllegalStateException, which this catch prints.
				calculateViewBox();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Registers the collection before drawing it, so it is still redrawn by refreshMap even if
	 * drawing throws here. Adding the same collection again replaces its filter and draws its
	 * features a second time. Exceptions, including an empty-bounds failure from calculateViewBox,
	 * reach the caller.
	 */
	public void addFeatureCollection(FeatureCollection features, ILayerFilter filter) throws Exception
	{
		m_featureCollections.put(features,filter);
		
		Feature arr[] = features.getFeatures();
		//for every feature check the filter
		if ((filter == null) || (filter.showFeatureCollection(features)))
			for (int i = 0; i < arr.length; i ++)
				addFeature(arr[i],filter);
		
		calculateViewBox();
	}
	
	public IMarkerOptionsCreator getMarkerOptionsCreator()
	{
		return m_markerOptionsCreator;
	}
	
	public IPolyLineOptionsCreator getPolyLineOptionsCreator()
	{
		return m_polylineOptionsCreator;
	}
	
	public IPolygonOptionsCreator getPolygonOptionsCreator()
	{
		return m_polygonOptionsCreator;
	}
	
	public void setMarkerOptionsCreator(IMarkerOptionsCreator markerOptionsCreator)
	{
		m_markerOptionsCreator = markerOptionsCreator;
	}
	
	public void setPolyLineOptionsCreator(IPolyLineOptionsCreator polylineOptionsCreator)
	{
		m_polylineOptionsCreator = polylineOptionsCreator;
	}
	
	public void setPolygonOptionsCreator(IPolygonOptionsCreator polygonOptionsCreator)
	{
		m_polygonOptionsCreator = polygonOptionsCreator;
	}
	
	//add a feature to the map, only one type of geometry per feature allowed
	private void addFeature(Feature f, ILayerFilter filter) throws Exception
	{
		//get the geometry from the feature
		Geometry g = f.getGeometry();
		//check the filter
		if ((filter == null) || (filter.showFeature(f)))
			addGeometry(g,f);
	}
	
	//add a geometry to the map, only one type of geometry allowed
	public void addGeometry(Geometry g, Feature f) throws Exception
	{
		// Point, Polygon and LineString each become one map object; each multi type becomes one
		// object per part.
		if (g instanceof Point)
		{
			Point p = (Point)g;
			MarkerOptions mo = createMarkerOptions(p,f);
			addPointToMap(p,mo,f);
			return;
		}
		if (g instanceof com.welrovo.MoForMobile.GeoJSon.Polygon)
		{
			com.welrovo.MoForMobile.GeoJSon.Polygon p = (com.welrovo.MoForMobile.GeoJSon.Polygon)g;
			PolygonOptions po =  createPolygonOptions(p,f);
			addPolygonToMap(p,po,f);
			return;
		}
		if (g instanceof LineString)
		{
			LineString ls = (LineString)g;
			PolylineOptions poOpts = createPolylineOptions(ls,f);
			addLineStringToMap(ls,poOpts,f);
			return;
		}
		
		// Options for all parts are built before any part is drawn, so an exception from an
		// options creator leaves none of this geometry on the map.
		if (g instanceof MultiPoint)
		{
			MultiPoint mp = (MultiPoint)g;
			Point[] points = mp.getPoints();
			List<MarkerOptions> mOpts = new ArrayList<MarkerOptions>();
			for (int i = 0; i < points.length; i ++)
			{
				MarkerOptions m = createMarkerOptions(points[i],f);
				mOpts.add(m);
			}
			addMultiPointToMap(mp,mOpts,f);
			return;
		}
		if (g instanceof MultiPolygon)
		{
			MultiPolygon mp = (MultiPolygon)g;
			com.welrovo.MoForMobile.GeoJSon.Polygon[] polygons = mp.getPolygons();
			List<PolygonOptions> poOpts = new ArrayList<PolygonOptions>();
			for (int i = 0; i < polygons.length; i ++)
			{
				PolygonOptions p = createPolygonOptions(polygons[i], f);
				poOpts.add(p);
			}
			addMultiPolygonToMap(mp,poOpts,f);
			return;
		}
		if (g instanceof MultiLineString)
		{
			MultiLineString mls = (MultiLineString)g;
			LineString[] lineStrings = mls.getLineStrings();
			List<PolylineOptions> mpoOpts = new ArrayList<PolylineOptions>();
			for (int i = 0; i < lineStrings.length; i ++)
			{
				PolylineOptions pl = createPolylineOptions(lineStrings[i], f);
				mpoOpts.add(pl);
			}
			addMultiLineStringToMap(mls,mpoOpts,f);
			return;
		}
		
		// Members of a GeometryCollection recurse with the parent feature, so nested collections
		// flatten onto the map; a member left null by bbox filtering is skipped. Any other type,
		// including a null geometry, throws and aborts the rest of the collection; objects already
		// drawn stay on the map.
		if (g instanceof GeometryCollection)
		{
			GeometryCollection gc = (GeometryCollection)g;
			Geometry[] geoms = gc.getGeometries();
			for (int i = 0; i < geoms.length; i ++)
				if (geoms[i] != null)
					addGeometry(geoms[i],f);
		}
		else
			throw new Exception("addGeometry: geometry type unknown!");
	}
	
	/**
	 * Handle, source point and feature are all written under the same marker id;
	 * getMarkerGeometry, getMarker and calculateViewBox read these records.
	 */
	private void addPointToMap(Point p, MarkerOptions mo, Feature f)
	{
		Marker m = m_map.addMarker(mo);
		m_markers.put(m.getId(),m);
		m_point.put(m.getId(),p);
		m_markerFeatures.put(m.getId(),f);
	}
	
	/**
	 * Adds one marker per point, and each marker records the whole MultiPoint as its source
	 * geometry, not its own point.
	 */
	private void addMultiPointToMap(MultiPoint mp, List<MarkerOptions> mOpts,Feature f)
	{
		for (MarkerOptions mo: mOpts)
		{
			Marker m = m_map.addMarker(mo);
			m_markers.put(m.getId(),m);
			m_multipoint.put(m.getId(),mp);
			m_markerFeatures.put(m.getId(),f);
		}
	}
	
	private void addPolygonToMap(com.welrovo.MoForMobile.GeoJSon.Polygon p, PolygonOptions po,Feature f)
	{
		Polygon polygon =  m_map.addPolygon(po);
		m_polygons.put(polygon.getId(),polygon);
		m_polygon.put(polygon.getId(),p);
		m_polygonFeatures.put(polygon.getId(),f);
	}
	
	private void addMultiPolygonToMap(MultiPolygon mpg, List<PolygonOptions> pOpts,Feature f)
	{
		for (PolygonOptions po: pOpts)
		{
			Polygon polygon = m_map.addPolygon(po);
			m_polygons.put(polygon.getId(),polygon);
			m_multipolygon.put(polygon.getId(),mpg);
			m_polygonFeatures.put(polygon.getId(),f);
		}
	}
	
	private void addLineStringToMap(LineString ls, PolylineOptions poOpts,Feature f)
	{
		Polyline polyline = m_map.addPolyline(poOpts);
		m_polylines.put(polyline.getId(),polyline);
		m_linestring.put(polyline.getId(),ls);
		m_polylineFeatures.put(polyline.getId(),f);
	}
	
	private void addMultiLineStringToMap(MultiLineString mls, List<PolylineOptions> mpoOpts,Feature f)
	{
		for (PolylineOptions po: mpoOpts)
		{
			Polyline polyline = m_map.addPolyline(po);
			m_polylines.put(polyline.getId(),polyline);
			m_multilinestring.put(polyline.getId(),mls);
			m_polylineFeatures.put(polyline.getId(),f);
		}
	}
	
	/**
	 * The default polygon takes the outer ring as its outline and each inner ring as a hole, all
	 * converted to lat/lng.
	 */
	private PolygonOptions createPolygonOptions(com.welrovo.MoForMobile.GeoJSon.Polygon polygon, Feature f)
	{
		if (m_polygonOptionsCreator == null)
		{
			PolygonOptions po = new PolygonOptions();
			po.addAll(convertCoordinates(polygon.getOuterRing().getCoordinates()));
			LinearRing[] innerRings = polygon.getInnerRings();
			for (int i = 0; i < innerRings.length; i ++)		
				po.addHole(convertCoordinates(innerRings[i].getCoordinates()));
			// ARGB colors: the fill is blue at alpha 0x11 (about 7% opaque) and the stroke is
			// opaque red, 1 pixel wide.
			po.fillColor(0x110000FF);
			po.strokeColor(0xFFFF0000);
			po.strokeWidth(1);	
			return po;
		}
		else
			return m_polygonOptionsCreator.createPolygonOptions(polygon,f);
	}
	
	/**
	 * The default is a red pin at the point with the fixed texts "title" and "snippet". A creator,
	 * when set, supplies the whole options object instead.
	 */
	private MarkerOptions createMarkerOptions(Point point, Feature f)
	{
		MarkerOptions mo;
		if (m_markerOptionsCreator != null)
			mo = m_markerOptionsCreator.createMarkerOptions(point,f);
		else
		{
			mo = new MarkerOptions();
			mo.position(convertCoordinate(point.getCoordinate())).title("title").snippet("snippet").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		}
		
		return mo;
	}
	
	private PolylineOptions createPolylineOptions(LineString lineString, Feature f)
	{
		PolylineOptions po;
		if (m_polylineOptionsCreator != null)
			po = m_polylineOptionsCreator.createPolylineOptions(lineString,f);
		else
		{
			po = new PolylineOptions();
			po.addAll(convertCoordinates(lineString.getCoordinates())); 
			// The default line keeps the coordinates in order and is drawn in opaque blue (ARGB
			// 0xFF0F0FFF).
			po.color(0xFF0F0FFF);
		}
		
		return po;
	}
	
    /**
     * Spans every marker position and every vertex of each drawn polyline and polygon outline,
     * across all collections in this layer and not only the latest one.
     */
    private void calculateViewBox()
    {
        LatLngBounds.Builder b = LatLngBounds.builder();
    	for (Marker m: m_markers.values())
    		b.include(m.getPosition());
    		
    	for (Polyline pl : m_polylines.values())
    	{
    		for (LatLng p : pl.getPoints())
    			b.include(p);
    	}

    	for (Polygon pg: m_polygons.values())
    	{
    		for (LatLng p: pg.getPoints())
    			b.include(p);
    	}
    	
    	m_bounds = b.build();
    }

    /**
     * Returns the feature recorded for this marker's id, or null if this layer has no record of
     * that id.
     */
    public Feature getMarkerGeometry(Marker m)
    {
    	if (m_markerFeatures.containsKey(m.getId()))
    		return m_markerFeatures.get(m.getId());
    	return null;
    }
    
    /**
     * Scans every marker record and compares features by identity. A MultiPoint feature owns
     * several markers, so only the first one met in HashMap iteration order is returned.
     */
    public Marker getMarker(Feature f)
    {
    	if (m_markerFeatures.containsValue(f))
    	{
	    	for (Map.Entry<String, Feature> e: m_markerFeatures.entrySet())
	    	{
	    		if (e.getValue() == f)
	    		{
	    			return m_markers.get(e.getKey());
	    		}
	    	}
    	}
    	return null;
    }
    
    /**
     * Returns every drawn polygon that contains pos, each paired with its feature; an empty list
     * means nothing was hit.
     */
    public List<Pair<Polygon, Feature>> getPolygonByLocation(LatLng pos)
    {
    	//loop trough all polygons in this layer an check if the polygon is clicked
    	List<Pair<Polygon, Feature>> l = new ArrayList<Pair<Polygon, Feature>>();
    	// The hit test runs against the source GeoJSON rings, and for a multipolygon against each
    	// drawn part; a point inside several polygons returns all of them.
    	for (Map.Entry<String,com.welrovo.MoForMobile.GeoJSon.Polygon> entry : m_polygon.entrySet())
		{
			if (PointInPolygon.isPointInPolygon(pos,entry.getValue()))
			{
				l.add(new Pair<Polygon,Feature>(m_polygons.get(entry.getKey()),m_polygonFeatures.get(entry.getKey())));
			}
		}
    	for (Map.Entry<String,MultiPolygon> entry : m_multipolygon.entrySet())
		{
    		// Only the outline points of the drawn part are passed in, so that part's holes take
    		// no part in this test.
    		if (PointInPolygon.isPointInPolygon(pos,m_polygons.get(entry.getKey()).getPoints()))
    		{
    			l.add(new Pair<Polygon,Feature>(m_polygons.get(entry.getKey()),m_polygonFeatures.get(entry.getKey())));
    		}
		}
    	
    	return l;
    }
    
    public List<Pair<Geometry, Feature>> getMultiLineStringByLocation(LatLng pos)
    {
    	return null;
    }

    /**
     * GeoJSON keeps x as longitude and y as latitude, while LatLng takes latitude first. For
     * example, a coordinate with x 5.1 and y 52.0 becomes LatLng(52.0, 5.1). Order and count are
     * kept.
     */
    private static ArrayList<LatLng> convertCoordinates(Coordinate[] coordinates)
    {
    	ArrayList<LatLng> list = new ArrayList<LatLng>(coordinates.length);
    	for (int i = 0; i < coordinates.length; i ++)
    		list.add(i, new LatLng(coordinates[i].getY(),coordinates[i].getX()));
    	return list;
    }
    
    /**
     * Single-coordinate form of the same swap; it is public so options creators such as
     * FietsrouteMarkerOptionsCreator can place markers.
     */
    public static LatLng convertCoordinate(Coordinate coordinate)
    {
    	return new LatLng(coordinate.getY(), coordinate.getX());
    }
   
}
