/*
 * Turns a location's accuracy into a short label and a reception colour for display. Both methods
 * treat a null location or a negative accuracy as still searching.
 */
package com.welrovo.MoForMobile.General;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LocationAccuracyFormatter
{

    public static final int MAX_TIME_LAST_GPS_MS = 40000;
	

    public static String GPS_SEARCHING = "zoeken";
    public static String GPS_OFF = "uit";

    public static int GPS_COLOR_OFF = 0xffaa0000;
    
    // GPS
    public static int GPS_COLOR_SEARCHING = 0xffaa0000;
    public static int GPS_COLOR_BAD_RECEPTION = 0xffaa0000;
    public static int GPS_COLOR_MODERATE_RECEPTION = 0xffaa8800;
    public static int GPS_COLOR_GOOD_RECEPTION = 0xff00aa00;
    
    public static String getText(Location loc)
    {
    	String s;
    	if(loc == null)
    	{
    		s = GPS_SEARCHING;
    	}
    	else
    	{
    		float accuracy = loc.getAccuracy();
        	if(accuracy < 0)
        	{
        		s = GPS_SEARCHING;
        	}
        	else
        	{	        		        	        	
            	NumberFormat formatter = new DecimalFormat("##");
            	// The "##" pattern prints no decimals and rounds half to even, so 7.6 gives "8"
            	// and 12.5 gives "12".
            	s = formatter.format(accuracy);
        	}
    	}
    	return s;
    }
    
    public static int getColor(Location loc)
    {
    	int c;
    	if(loc == null)
    	{
    		c = GPS_COLOR_SEARCHING;
    	}
    	else
    	{
    		float accuracy = loc.getAccuracy();
        	if(accuracy < 0)
        	{
        		c = GPS_COLOR_SEARCHING;
        	}
        	else
        	{	        		        	        	
            	// Bounds: 12 gives good, and anything from just above 12 up to 48 gives moderate.
            	// Exactly 0, or anything above 48, falls through to bad.
            	if((accuracy <= 12) && (accuracy > 0))					
            	{
            		c = GPS_COLOR_GOOD_RECEPTION;
            	}
            	else if((accuracy > 12) && (accuracy <= 48))		
            	{
            		c = GPS_COLOR_MODERATE_RECEPTION;
            	}
            	else
            	{
            		c = GPS_COLOR_BAD_RECEPTION;
            	}
        	}
    	}    	
		return c;
    }
}
