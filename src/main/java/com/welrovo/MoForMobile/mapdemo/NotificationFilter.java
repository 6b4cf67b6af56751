/*
 * Decides for each GeoJSON feature whether its notification marker is shown, using two groups of
 * options. showFeature parses the feature's properties with the shared NotificationParser and ORs
 * the enabled selections: nearby, recent, followed and own. If a selection matched or show-all is
 * on, the feature passes only when the display flag for its status is also on. The
 * NotificationManager set here supplies the current location for the nearby check. With no parser
 * set, every feature is hidden by the catch.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.location.Location;

import com.welrovo.MoForMobile.GeoJSon.Coordinate;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.GeoJSon.MultiPoint;
import com.welrovo.MoForMobile.GeoJSon.Point;

public class NotificationFilter implements ILayerFilter {
	/**
	 * Starts true, so a new filter selects by status alone. The my, follow-up and recent setters
	 * clear it; the nearby setter does not.
	 */
	private boolean m_showAll = true;
	private boolean m_showOwnNotifications = false;
	private boolean m_showOwnFollowing = false;
	private boolean m_showNearest = false;
	private boolean m_showRecent = false;
	
	private boolean m_showNew = true;
	private boolean m_showWorking = true;
	private boolean m_showSolved = true;
	private boolean m_showGoodProject = true;
	
	/**
	 * Seconds added to the notification timestamp; read only while m_showRecent is set.
	 */
	private long m_maxAgeSeconds;
	/**
	 * Meters, compared with Location.distanceTo; read only while m_showNearest is set.
	 */
	private int m_distanceLimit;
	

	private NotificationParser m_parser;
	private NotificationManager m_notificationManager;
	
	public NotificationFilter(){
		
	}
	
	public void setNotificationParser( NotificationParser parser ){
		m_parser = parser;
	}
	
	public void setNotificationManager( NotificationManager manager ){
		m_notificationManager = manager;
	}
	
	public void setDisplayAll( boolean all ){
		m_showAll = all;
	}
	
	public boolean getDisplayAll(){
		return m_showAll;
	}
	
	/**
	 * Clears show-all even when my is false, so afterwards only features matched by an enabled
	 * selection reach the status checks.
	 */
	public void setDisplayMyNotifications( boolean my ){
		m_showAll = false;
		m_showOwnNotifications = my;
	}
	
	public boolean getDisplayMyNotifications(){
		return m_showOwnNotifications;
	}
	
	public void setDisplayMyFollowUps( boolean follow ){
		m_showAll = false;
		m_showOwnFollowing = follow;
	} 
	
	public boolean getDisplayMyFollowUps(){
		return m_showOwnFollowing;
	}
	
	public void setDisplayNew( boolean newNotifications ){
		m_showNew = newNotifications;
	}
	
	public boolean getDisplayNew(){
		return m_showNew;
	}
	
	public void setDisplayWorking( boolean workingNotifications ){
		m_showWorking = workingNotifications;
	}
	
	public boolean getDisplayWorking(){
		return m_showWorking;
	}
	
	public void setDisplaySolved( boolean solvedNotifications ){
		m_showSolved = solvedNotifications;
	}
	
	public boolean getDisplaySolved(){
		return m_showSolved;
	}
	
	public void setDisplayGoodProject( boolean goodProjectNotifications ){
		m_showGoodProject = goodProjectNotifications;
	}
	
	public boolean getDisplayGoodProject(){
		return m_showGoodProject;
	}
	
	
	/**
	 * Like the other selection setters it clears show-all, and it stores the age used in the
	 * recent check.
	 */
	public void setDisplayRecentNotifications( boolean recent, long maxAgeSeconds ){
		m_showAll = false;
		m_showRecent = recent;
		m_maxAgeSeconds = maxAgeSeconds;
	}
	
	public boolean getDisplayRecentNotifications(){
		return m_showRecent;
	}
	
	/**
	 * Leaves m_showAll as it is, so with show-all on the nearby option doesn't narrow the result.
	 */
	public void setDisplayNearestNotifications( boolean nearest, int distanceLimit ){
		m_showNearest = nearest;
		m_distanceLimit = distanceLimit;
	}
	
	public boolean getDisplayNearestNotifications(){
		return m_showNearest;
	}
	

	/**
	 * Returns true only when the status flag for the feature's status is on and either show-all is
	 * set or at least one enabled selection matched. Any exception makes it return false.
	 */
	@Override
	public boolean showFeature(Feature f ) {
		try{
			NotificationParser.Notification n = (NotificationParser.Notification) m_parser.Parse( f.getProperties() );
			
			//check filter options
			boolean selectionMatched = false; 
			if( m_showNearest ){
				Location loc = m_notificationManager.getLocation();
				// Without a current location the nearby selection matches nothing.
				if(  loc != null)
				{
					Coordinate coord = null;
					if ( f.getGeometry() instanceof Point ){
						coord = ((Point) f.getGeometry()).getCoordinate();
					}
					else if( f.getGeometry() instanceof MultiPoint ){
						// For a MultiPoint only its first point is measured.
						coord = ( ( MultiPoint ) f.getGeometry() ).getPoints()[0].getCoordinate();
					}
					Location notificationLocation = new Location("GPS");
					// The coordinate's x is read as longitude and y as latitude.
					notificationLocation.setLongitude(coord.getX());
					notificationLocation.setLatitude(coord.getY());
					// distanceTo gives meters, so with a limit of 200 a notification 150 m away
					// matches and one 250 m away does not.
					if( loc.distanceTo(notificationLocation) <= m_distanceLimit ){
						selectionMatched = true;
					}
				}				
			}
			
			// Time is in seconds here, and n.timestamp and m_maxAgeSeconds are added as is. With
			// timestamp 1000 and 604800, the feature counts as recent until now reaches 605800.
			long currUnixTime = System.currentTimeMillis() / 1000L;
			// A timestamp of 0 or less never counts as recent.
			if( m_showRecent && n.timestamp>0 && ( n.timestamp+m_maxAgeSeconds ) >= currUnixTime ){
				selectionMatched = true;
			}
			
			// The left side needs m_showOwnFollowing to be true, so this matches only
			// notifications whose following flag is true.
			if( m_showOwnFollowing && n.following == m_showOwnFollowing ){
				selectionMatched = true;
			}
			
			if( m_showOwnNotifications && n.own_notification == m_showOwnNotifications ){
				selectionMatched = true;
			}
			
			// The selections are ORed, so one match is enough; show-all skips them altogether.
			if( selectionMatched || m_showAll ){
				//check display types (new, working, solved, good project)
			
				String status = n.status.toLowerCase();
				if ( status.equals(NotificationParser.NOTIFICATION) && m_showNew ){
					return true;
				}
				
				if ( status.equals(NotificationParser.IN_CONSIDERATION) && m_showWorking ){
					return true;
				}
				
				if ( status.equals(NotificationParser.SOLVED) && m_showSolved ){
					return true;
				}
				
				if ( status.equals(NotificationParser.GOOD_PROJECT) && m_showGoodProject ){
					return true;
				}

			}
		} catch(Exception e ){
			// Any exception from parsing, the location lookup or a null field is printed, and the
			// feature falls through to false.
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * A collection is never rejected as a whole; only showFeature filters, feature by feature.
	 */
	@Override
	public boolean showFeatureCollection(FeatureCollection fc) {
		return true;
	}

}
