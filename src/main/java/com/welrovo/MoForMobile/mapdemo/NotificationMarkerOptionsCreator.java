/*
 * Chooses marker hues and images for notifications from their status. getColor maps the four known
 * statuses to blue, red, yellow and green, and every other status, including an empty or null one,
 * to azure. getIcon turns that hue into a default pin, or into a circle drawable when the marker
 * is selected. createMarkerOptions and createSelectionIcon build map markers with these icons, and
 * getDrawable gives a matching image for use outside the map.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrovo.MoForMobile.GeoJSon.Coordinate;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.Point;
import com.welrovo.MobiMelder.Activity.R;

import org.json.JSONException;

public class NotificationMarkerOptionsCreator implements IMarkerOptionsCreator {

	/**
	 * Property key read from each feature's properties.
	 */
	public static String STATUS = "status";
	/**
	 * Modes passed to getIcon; any other value gets a plain pin.
	 */
	public static int MODUS_NORMAL = 0;
	public static int MODUS_SELECTED = 1;
	
	/**
	 * Places the marker at the given point, not the feature's own geometry, always with the normal
	 * icon and the fixed text title and snippet.
	 */
	@Override
	public MarkerOptions createMarkerOptions( Point point, Feature f ) {
		 
	    MarkerOptions mo = new MarkerOptions();
	    BitmapDescriptor icon = getIcon( f, MODUS_NORMAL );
	    mo.position( FeaturesLayer.convertCoordinate( point.getCoordinate() ) )
	 	    	.title( "title" )
	 	    	.snippet( "snippet" )
	 	    	.icon( icon );
	    return mo;
	}

	/**
	 * Returns the icon depending on status of feature. 
	 * @param f feature whose status selects the color
	 * @param mode MODUS_NORMAL or MODUS_SELECTED
	 */
	@Override
	public BitmapDescriptor getIcon(Feature f, int mode ){
		String status = "";
		try {
			// A missing status key leaves the empty status, which getColor maps to azure.
			status = f.getProperties().getString( STATUS ).toLowerCase();
		} catch ( JSONException e ) {
		}
		
		float color = getColor( status );
		if( mode == MODUS_NORMAL ){
			return BitmapDescriptorFactory.defaultMarker( color );
		} else if( mode == MODUS_SELECTED ) {
			// The exact float comparison works because getColor returns the factory's hue
			// constants unchanged.
			if( color == BitmapDescriptorFactory.HUE_BLUE ){  
				return BitmapDescriptorFactory.fromResource( R.drawable.marker_circle_blue );
			}
			else if( color == BitmapDescriptorFactory.HUE_RED ){
				return BitmapDescriptorFactory.fromResource( R.drawable.marker_circle_red );
			}
			else if( color == BitmapDescriptorFactory.HUE_YELLOW ){
				return BitmapDescriptorFactory.fromResource( R.drawable.marker_circle_yellow );				
			}
			else if( color == BitmapDescriptorFactory.HUE_GREEN ){
				return BitmapDescriptorFactory.fromResource( R.drawable.marker_circle_green );				
			}
		}
		
		// Reached for a selected azure status or an unknown mode: a plain pin in the status hue.
		return BitmapDescriptorFactory.defaultMarker( color );
	}
	
	public MarkerOptions createSelectionIcon( Marker originalMarker, Feature f ){
		MarkerOptions mo = new MarkerOptions();
		LatLng latlon = originalMarker.getPosition();
		// Coordinate takes longitude first, the same x-as-longitude order the filter reads.
		mo.position( FeaturesLayer.convertCoordinate( new Coordinate(latlon.longitude, latlon.latitude) ) )
			.title("title")
			.snippet("snippet")
			.anchor( 0.5f, 0.5f )
			.icon( getIcon( f, MODUS_SELECTED ) );
		return mo;
	}
	 
	/**
	 * Blue, red, yellow and green hues give their own drawables. Azure and any other hue give the
	 * orange drawable. A null status throws here.
	 */
	public Drawable getDrawable( NotificationParser.Notification notification, Context c ){
		float color = getColor( notification.status.toLowerCase() );
		return
			( color == BitmapDescriptorFactory.HUE_BLUE ) ? c.getResources().getDrawable( R.drawable.marker_blue ) :
			( color == BitmapDescriptorFactory.HUE_RED ) ?  c.getResources().getDrawable( R.drawable.marker_red ) :
			( color == BitmapDescriptorFactory.HUE_YELLOW ) ?  c.getResources().getDrawable( R.drawable.marker_yellow ) :
			( color == BitmapDescriptorFactory.HUE_GREEN ) ? c.getResources().getDrawable( R.drawable.marker_green ) :
				c.getResources().getDrawable( R.drawable.marker_orange );
	}
	
	/**
	 * Returns the Hue Color for a specific status. It's the same 
	 * for the custom images.
	 */
	private float getColor( String status ){
		// Azure is the fallback. A null status throws in equals, and the catch keeps azure.
		float color = BitmapDescriptorFactory.HUE_AZURE;
		try {
			// The comparison is exact, so callers lowercase the status before passing it.
			if ( status.equals( NotificationParser.GOOD_PROJECT ) ){
				color = BitmapDescriptorFactory.HUE_BLUE;
			}
			else if ( status.equals( NotificationParser.NOTIFICATION ) ){
				color = BitmapDescriptorFactory.HUE_RED;
			}
			else if ( status.equals( NotificationParser.IN_CONSIDERATION ) ){
				color = BitmapDescriptorFactory.HUE_YELLOW;
			}
			else if ( status.equals( NotificationParser.SOLVED ) ){
				color = BitmapDescriptorFactory.HUE_GREEN;
			}
		} catch ( Exception e ){
			
		}
		return color;
	}

}
