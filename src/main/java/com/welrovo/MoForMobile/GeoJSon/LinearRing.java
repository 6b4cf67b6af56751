/*
 * A line string whose first and last coordinates must be equal by Coordinate.equals; an empty
 * array is rejected as well.
 */
package com.welrovo.MoForMobile.GeoJSon;

public class LinearRing extends LineString {

	public LinearRing(Coordinate[] coordinates) throws GeoJSonParseException {
		super(coordinates);

		if (coordinates.length == 0 || !coordinates[0].equals(coordinates[coordinates.length-1]))
		{
			throw new GeoJSonParseException("LinearRing: first and last coordinate must be equivalent!");
		}
	}

}
