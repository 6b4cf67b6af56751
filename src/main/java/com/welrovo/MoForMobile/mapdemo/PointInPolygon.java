package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.welrovo.MoForMobile.GeoJSon.Coordinate;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.GeoJSon.Geometry;
import com.welrovo.MoForMobile.GeoJSon.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Ray casting for taps on polygons: a ray from the tap towards increasing longitude crosses the
 * boundary an odd number of times when the tap is inside.
 */
public class PointInPolygon {
	
	public static Feature getClickedPolygon(LatLng pos, FeatureCollection fc){
		// Returns the first polygon feature containing pos, or null. Only the outer ring is
		// tested, so holes count as inside.
		for(int i = 0 ; i < fc.getFeatures().length; i++){
			Feature f = fc.getFeatures()[i];
			Geometry g = f.getGeometry();
			if(g instanceof Polygon){
				if(isPointInPolygon(pos, ((Polygon) g).getOuterRing().getCoordinates())){
					return f;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first options whose points contain pos, or null.
	 */
	public static PolygonOptions getClickedPolygon(LatLng pos, ArrayList<PolygonOptions> polygonoptions){
		for (PolygonOptions po : polygonoptions){
			if(isPointInPolygon(pos, po.getPoints())){
				return po;
			}
		}
		return null;
	}
	
	/**
	 * Determines if a point is within the outer ring of a polygon.
	 * 
	 * @param pos
	 *            geographical coordinates of the tap.
	 * @param p
	 *            polygon whose outer ring defines the area.
	 * @return true if point is inside polygon; false if outside.
	 */
	public static boolean isPointInPolygon(LatLng pos, Polygon p) {
		return isPointInPolygon(pos, p.getOuterRing().getCoordinates());
	}
	
	/**
	 * Determines if a point is within the boundaries of a polygonal area.
	 * 
	 * @param tap
	 *            geographical coordinates of the tap.
	 * @param vertices
	 *            array of geographical coordinates of boundary
	 *            vertices which define polygonal area.
	 * @return true if point is inside polygon; false if outside.
	 */
	public static boolean isPointInPolygon(LatLng tap, Coordinate[] vertices) {
		boolean inside = true;

		int intersectCount = 0;
		// Only consecutive pairs are tested. The edge back to the first vertex counts only if the
		// ring repeats its first coordinate at the end, as GeoJSON rings do.
		for (int j = 0; j < vertices.length - 1; j++) {
			if (rayCastIntersect(tap, FeaturesLayer.convertCoordinate(vertices[j]),
					FeaturesLayer.convertCoordinate(vertices[j + 1]))) {
				intersectCount++;
			}
		}

		if ((intersectCount % 2) == 1) {
			// odd = inside, even = outside;
			inside = true;
		} else {
			inside = false;
		}

		return inside;
	}
	
	/**
	 * Determines if a point is within the boundaries of a polygonal area.
	 * 
	 * @param tap
	 *            geographical coordinates of the tap.
	 * @param vertices
	 *            list of geographical coordinates of boundary
	 *            vertices which define polygonal area.
	 * @return true if point is inside polygon; false if outside.
	 */
	public static boolean isPointInPolygon(LatLng tap, List<LatLng> vertices) {
		int intersectCount = 0;
		// The same rule applies here: the closing edge needs the first point repeated last.
		for (int j = 0; j < vertices.size() - 1; j++) {
			if (rayCastIntersect(tap, vertices.get(j), vertices.get(j + 1))) {
				intersectCount++;
			}
		}

		return ((intersectCount % 2) == 1); // odd = inside, even = outside;
	}

	/**
	 * Determines if the ray cast from the geographical point of the tap
	 * intersects with the edge (vertA, vertB) of a polygonal area.
	 * 
	 * @param tap
	 *            geographical coordinates of the screen tap.
	 * @param vertA
	 *            geographical coordinates of one boundary vertex.
	 * @param vertB
	 *            geographical coordinates of other boundary vertex.
	 * @return true = intersect; false = doesn't intersect.
	 */
	private static boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {

		double aY = vertA.latitude;
		double bY = vertB.latitude;
		double aX = vertA.longitude;
		double bX = vertB.longitude;
		double pY = tap.latitude;
		double pX = tap.longitude;

		// The comparisons are strict, so an edge with an endpoint exactly at the tap's latitude is
		// still examined.
		if ((aY > pY && bY > pY) || (aY < pY && bY < pY)
				|| (aX < pX && bX < pX)) {
			return false; // a and b can't both be above or below pt.y, and a or
							// b must be east of pt.x
		}

		if (aX == bX) {
			return aX > pX; // vertical edge, the slope is undefined
		}

		// Example with (longitude, latitude): a=(0,0), b=(2,2), tap=(0.5,1) gives m=1, bee=0, x=1
		// > 0.5, so the result is true.
		double m = (aY - bY) / (aX - bX); // Rise over run
		double bee = (-aX) * m + aY; // y = mx + b
		double x = (pY - bee) / m; // x where the edge crosses the ray

		return x > pX;
	}
	
}
