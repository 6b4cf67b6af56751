package com.welrovo.MoForMobile.GeoJSon;

import org.json.JSONArray;
import org.json.JSONException;

public class BBox {
	
	private Coordinate[] m_coordinates;

	public BBox(Coordinate[] coordinates){
		m_coordinates = coordinates;
	}
	
	public Coordinate[] getCoordinates(){
		return m_coordinates;
	}
	
	/**
	 * The array length must be even. The first two numbers of each half become one coordinate, the
	 * south-west corner and then the north-east corner; values past the second of a half are ignored.
	 */
	public static BBox parseFromGeoJSon(JSONArray arr) throws JSONException, GeoJSonParseException{
		
//		An M-dimensional bbox is an array of 2 * M numbers. The first M 
//		elements are the most south-westerly coordinates of the bounding box and 
//		the following M coordinates represent the most north-easterly corner of the bounding box. 
		
		if(arr.length() % 2 != 0){
			throw new GeoJSonParseException("BBox: coordinates must be even number");
		}
		
		int m = arr.length() / 2;
		Coordinate[] coords = new Coordinate[2];
		for(int i = 0; i < coords.length; i++){
			coords[i] = new Coordinate(arr.getDouble(i * m), arr.getDouble(i * m + 1));
		}
		
		return new BBox(coords);
	}

	/**
	 * Only boxes with exactly two coordinates are compared, others throw. Edges that touch count
	 * as overlap because of <=.
	 */
	public static boolean isOverlap(BBox bb1, BBox bb2) throws GeoJSonParseException {
		
		if(bb1.getCoordinates().length != 2 || bb2.getCoordinates().length != 2){
			throw new GeoJSonParseException("BBox: isOverlap only implemented for 2D BBoxes!");
		}
		
		// compares the distance of the centres with the sum of the extents on each axis
		double ATLx = bb1.getCoordinates()[0].getX(); double ATLy = bb1.getCoordinates()[0].getY();
		double ABRx = bb1.getCoordinates()[1].getX(); double ABRy = bb1.getCoordinates()[1].getY();
		double BTLx = bb2.getCoordinates()[0].getX(); double BTLy = bb2.getCoordinates()[0].getY();
		double BBRx = bb2.getCoordinates()[1].getX(); double BBRy = bb2.getCoordinates()[1].getY();
		
		// Each axis compares twice the centre distance with the sum of full extents. Example:
		// A=(0,0),(10,10), B=(5,5),(15,15) gives rabx 10 <= 20 and raby 10 <= 20, so they overlap.
		double rabx = Math.abs(ATLx + ABRx - BTLx - BBRx);
		double raby = Math.abs(ATLy + ABRy - BTLy - BBRy);
		double raxPrbx = ABRx - ATLx + BBRx - BTLx;
		double rayPrby = ABRy - ATLy + BBRy - BTLy;
		
		return rabx <= raxPrbx && raby <= rayPrby;
	}
}
