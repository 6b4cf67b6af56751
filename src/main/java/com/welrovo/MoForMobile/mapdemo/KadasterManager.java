/*
 * Reads the bundled parcel GeoJSON resource, parses it into a feature collection and adds it to
 * the layer manager as the layer named percelen, with a KadasterPopupManager handling taps on it.
 * setContext and setLayerManager must be called before addToMap.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;

import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.GeoJSon.GeoJSonParser;
import com.welrovo.MobiMelder.Activity.R;

import java.io.InputStream;
import java.util.Scanner;

public class KadasterManager
{
	private Context m_context;
	private LayerManager m_layerManager;
				
	public KadasterManager()
	{		
	}
	
	public void setContext(Context context)
	{
		m_context = context;
	}	
	
	public void setLayerManager(LayerManager layerManager)
	{
		m_layerManager = layerManager;
	}
		
	public void addToMap() 
	{
		try
		{
			InputStream inputStream = m_context.getResources().openRawResource(R.raw.uhasselt_percelen);
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// stream as one string; an empty resource gives an empty string.
			java.util.Scanner s = new java.util.Scanner(inputStream).useDelimiter("\\A");
			String json = s.hasNext() ? s.next() : "";
			s.close();
			GeoJSonParser parser = new GeoJSonParser(json);
			
			// Create a popup manager
			KadasterPopupManager popupManager = new KadasterPopupManager();
			popupManager.setContext(m_context);
			popupManager.setLayerManager(m_layerManager);
	
			// features
			FeatureCollection fc = parser.parse();
			fc.setPropertiesParser(null);
			
			// Create a features layer
			FeaturesLayer fl = m_layerManager.createFeaturesLayer();
			fl.addFeatureCollection(fc, null);
			m_layerManager.addFeaturesLayer(fl, fc, "percelen", popupManager);
		}
		catch (Exception e)
		{
			// A failure while reading, parsing or adding is only printed, and the map is left
			// without this layer.
			e.printStackTrace();
		}			
	}
	
}
