/*
 * Owns the notification map layer. It downloads GeoJSON through the LayerManager, builds a
 * FeaturesLayer from the parsed collection, and rebuilds that layer whenever the filter changes.
 * The constructor gives its own NotificationFilter the shared parser and makes itself the filter's
 * location source. Callers set the layer manager, map, context and image cache, then call init
 * before download, because the download handler passes on the popup manager that init creates. The
 * handler stores the collection, layer and url that updateFilter and getList reuse later.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.GeoJSon.GeoJSonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class NotificationManager {
	/**
	 * Shared with the filter and set on every downloaded collection, so all three parse properties
	 * the same way.
	 */
	private NotificationParser m_notificationParser = new NotificationParser();
	/**
	 * Null until the first download has been handled.
	 */
	private FeatureCollection m_featureCollection;
	private FeaturesLayer m_featuresLayer;
	private NotificationFilter m_notificationFilter = new NotificationFilter();
	private NotificationPopupManager m_notificationPopupManager;
	private ILayerDownloadHandler m_layerDownloadHandler;
	private String m_url;
	
	private LayerManager m_layerManager;
	private GoogleMap m_map;
	private Context m_context;
	private ImageCache m_imageCache;

	public void setLayerManager( LayerManager layerManager ) {
		m_layerManager = layerManager;
	}
	
	public void setGoogleMap( GoogleMap map ) {
		m_map = map;
	}
	
	public void setContext( Context context ){
		m_context = context;
	}
	
	public void setImageCache( ImageCache imageCache ) {
		m_imageCache = imageCache;
	}
	
	/**
	 * Links the filter to this object so its nearby option can ask for the location.
	 */
	public NotificationManager(){
		m_notificationFilter.setNotificationParser( m_notificationParser );
		m_notificationFilter.setNotificationManager( this );
		m_layerDownloadHandler = new NotificationDownloadHandler();
	}
	
	public NotificationFilter getFilter(){
		return m_notificationFilter;
	}
	
	/**
	 * The notification filter requests getLocation, if the distance filter is enabled
	 **/
	public Location getLocation(){
		// GoogleMap.getMyLocation returns null when there is no fix, and the filter then skips its
		// nearby selection. m_map must be set.
		return m_map.getMyLocation();
	}
	
	public void init(){
		// An existing popup manager is reused, but its setters run again with the current fields.
		if ( m_notificationPopupManager == null ) {
			m_notificationPopupManager = new NotificationPopupManager();
		}
		m_notificationPopupManager.setContext( m_context );
		m_notificationPopupManager.setMap( m_map );
		m_notificationPopupManager.setImageCache( m_imageCache );
		m_notificationPopupManager.setLayerManager( m_layerManager );
		m_layerManager.addPopupManagerType( LayerManager.LayerType.NOTIFICATION, m_notificationPopupManager );
	}

	public NotificationPopupManager getNotificationPopupManager(){
		return m_notificationPopupManager;
	}
	
	/**
	 * The result arrives through NotificationDownloadHandler.handle; failures here are only
	 * printed.
	 */
	public void download( String url ){
		try {
			m_layerManager.downloadLayer( url, m_layerDownloadHandler, LayerManager.LayerType.NOTIFICATION );
		} catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	public void updateFilter(){
		try {
			//remove old markers, add updated ones
			if( m_notificationPopupManager != null ) m_notificationPopupManager.onLayerRefresh();
			// The same layer object is reused: it is unregistered, cleared of markers, refilled
			// from the stored collection through the filter, then registered again with the stored
			// url. Before the first download m_featuresLayer is null, so this stops at the first
			// use of it and prints the exception.
			m_layerManager.removeFeaturesLayer( m_featuresLayer );
			m_featuresLayer.clearMap();
			m_featuresLayer.addFeatureCollection( m_featureCollection, m_notificationFilter );
			
			m_layerManager.addFeaturesLayer( m_featuresLayer, m_featureCollection, m_url, m_notificationPopupManager );
		} catch ( Exception e ){
			e.printStackTrace();
		}
	} 
	
	/**
	 * Each passing feature is parsed twice: once inside showFeature, and again here to get the
	 * object that is returned.
	 */
	public List<NotificationParser.Notification> getList() throws Exception{
		if( m_notificationParser == null ){
			throw new Exception( "NotificationManager:getList parser not set!" );
		}
		if( m_featureCollection == null ){
			throw new Exception( "NotificationManager:getList featurecollection not set!" );
		}
		if( m_notificationFilter == null ){ 
			throw new Exception( "NotificationManager:getList notificationfilter not set!" );
		}
		
		List<NotificationParser.Notification> notifications = new ArrayList<NotificationParser.Notification>();
		for( Feature f : m_featureCollection.getFeatures() ) {
			if( m_notificationFilter.showFeature( f ) ){
				NotificationParser.Notification notification = (NotificationParser.Notification) m_notificationParser.Parse( f.getProperties() );
				//save the feature
				notification.feature = f;
				notifications.add( notification );
			}
		}
		
		return notifications;
	}

	
	/**
	 * An inner class so that handle can write the manager's collection, layer and url fields.
	 */
	public class NotificationDownloadHandler implements ILayerDownloadHandler {

		@Override
		public FeaturesLayer handle(String response, String url, LayerManager.LayerType type) {
			try {
				InputStream inputStream = new ByteArrayInputStream( response.getBytes() );
			 
				// The \\A delimiter makes next() return the whole input as one token; an empty
				// response gives an empty string.
				Scanner s = new Scanner( inputStream ).useDelimiter("\\A");
			    String data = s.hasNext() ? s.next() : "";
			    GeoJSonParser parser = new GeoJSonParser( data );       
			    m_url = url;
			    m_featureCollection = parser.parse();
			    // Lets the collection parse feature properties into Notification objects.
			    m_featureCollection.setPropertiesParser( m_notificationParser );
			    
				// A new layer for each download, replacing the reference that updateFilter works
				// on.
				m_featuresLayer = m_layerManager.createFeaturesLayer();
				m_featuresLayer.setMarkerOptionsCreator( new NotificationMarkerOptionsCreator() );
				// Only features that pass the current filter get markers.
				m_featuresLayer.addFeatureCollection( m_featureCollection , m_notificationFilter );
				
				m_layerManager.addFeaturesLayer( m_featuresLayer, m_featureCollection, m_url, m_notificationPopupManager );
				
				return m_featuresLayer;
			} catch( Exception e ){
				e.printStackTrace();
			}
			// Returned after any exception, in place of a layer.
			return null;
		}
	}
	

}
