/*
 * Loads two raw GeoJSON resources, fietsroutenetwerk and knooppunten, and puts each on the map as
 * its own FeaturesLayer registered with the LayerManager. Both follow the same path: read the
 * resource into a string, parse it into a FeatureCollection, attach the shared FietsrouteParser,
 * draw it into a new layer with no filter, then register the layer under a name with the shared
 * popup manager. setContext and setLayerManager must be called before addToMap.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.GeoJSon.GeoJSonParser;
import com.welrovo.MobiMelder.Activity.R;

import java.io.InputStream;
import java.util.Scanner;

public class FietsrouteManager 
{
    private FeatureCollection m_featureCollectionRoutes;
    private FeaturesLayer m_featuresLayerRoutes;
    private FeatureCollection m_featureCollectionWaypoint;
    private FeaturesLayer m_featuresLayerWaypoint;	
    private GoogleMap m_map;
    private Context m_context;
    private LayerManager m_layerManager;
    /**
     * This one parser and one popup manager are shared by both collections and both layers.
     */
    private FietsrouteParser m_fietsrouteParser = new FietsrouteParser();
    private FietsroutePopupManager m_fietsroutePopupManager = new FietsroutePopupManager();
    
    public void setLayerManager(LayerManager layerManager) {
        m_layerManager = layerManager;
    }	
	
	public void setGoogleMap(GoogleMap map) {
        m_map = map;
    }
	
    public void setContext(Context c) {
        m_context = c;
    }
	
	public void addToMap() {
		try {
            // Fietsroutenetwerk.
            InputStream routeStream = m_context.getResources().openRawResource(R.raw.fietsroutenetwerk);
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty resource gives no token, and the string is then empty.
            Scanner routeScanner = new Scanner(routeStream).useDelimiter("\\A");
            String routeJSonString = routeScanner.hasNext() ? routeScanner.next() : "";
            routeScanner.close();

            GeoJSonParser routeParser = new GeoJSonParser(routeJSonString);
            m_featureCollectionRoutes = routeParser.parse();
            m_featureCollectionRoutes.setPropertiesParser(m_fietsrouteParser);

            m_featuresLayerRoutes = m_layerManager.createFeaturesLayer();
            m_featuresLayerRoutes.addFeatureCollection(m_featureCollectionRoutes, null);

            m_layerManager.addFeaturesLayer(m_featuresLayerRoutes, m_featureCollectionRoutes, "fietsroutelinks", m_fietsroutePopupManager);

            // Knooppunten.
            InputStream waypointStream = m_context.getResources().openRawResource(R.raw.knooppunten);
            Scanner waypointScanner = new Scanner(waypointStream).useDelimiter("\\A");
            String waypointJSonString = waypointScanner.hasNext() ? waypointScanner.next() : "";
            waypointScanner.close();

            GeoJSonParser waypointParser = new GeoJSonParser(waypointJSonString);
            m_featureCollectionWaypoint = waypointParser.parse();
            m_featureCollectionWaypoint.setPropertiesParser(m_fietsrouteParser);

            m_featuresLayerWaypoint = m_layerManager.createFeaturesLayer();
            // Set before addFeatureCollection because that call draws the markers at once; a
            // creator set later would only take effect on refreshMap.
            m_featuresLayerWaypoint.setMarkerOptionsCreator(new FietsrouteMarkerOptionsCreator());
            m_featuresLayerWaypoint.addFeatureCollection(m_featureCollectionWaypoint, null);

            m_layerManager.addFeaturesLayer(m_featuresLayerWaypoint, m_featureCollectionWaypoint, "fietsknopen", m_fietsroutePopupManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
}
