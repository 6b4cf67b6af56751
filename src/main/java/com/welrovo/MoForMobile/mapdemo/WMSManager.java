/*
 * Keeps one WMS tile overlay per provider URL on the Google map. Overlays are added through a
 * shared TileProviderFactory and removed on request. refreshMap rebuilds all overlays by copying
 * the URLs, clearing everything, then adding each URL again. setGoogleMap must run before any
 * overlay is added.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMSManager {
	private static TileProviderFactory tileProviderFactory = new TileProviderFactory(); 
	
	private Map<String, TileOverlay> m_tileOverlays= new  HashMap<String, TileOverlay>();
	private GoogleMap m_map; 
	
	public WMSManager(){
	}

	public void setGoogleMap(GoogleMap map){
		this.m_map = map;
	}
	
	public void refreshMap(){
		List<String> providerUrls = new ArrayList<String>();
		// The keys are copied first because clear empties the map being iterated.
		for(String s : m_tileOverlays.keySet()){
			providerUrls.add(s);
		}
		clear();
		for(String providerUrl : providerUrls){
			addTileProvider(providerUrl);
		}
	}
	
	public void addTileProvider(String providerUrl){
		// Adding a URL that is already present does nothing, so overlays never stack for one URL.
		if(!m_tileOverlays.containsKey(providerUrl)){
			WMSTileProvider wmsTileProvider = tileProviderFactory.getOsgeoWmsTileProvider(providerUrl);
			TileOverlay tileOverlay = m_map.addTileOverlay(new TileOverlayOptions().tileProvider(wmsTileProvider));
			m_tileOverlays.put(providerUrl, tileOverlay);
		}
	}
	
	public void removeTileProvider(String providerUrl){
		if(m_tileOverlays.containsKey(providerUrl)){
			try{
				// The entry leaves the map first, and the returned overlay is then removed from
				// the GoogleMap.
				m_tileOverlays.remove(providerUrl).remove();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	public void clear(){
		for(Map.Entry<String, TileOverlay> entry : m_tileOverlays.entrySet()){
			try{
			    entry.getValue().remove();
			}catch(Exception ex){ex.printStackTrace(); }
		}
		m_tileOverlays.clear();
	}
}
