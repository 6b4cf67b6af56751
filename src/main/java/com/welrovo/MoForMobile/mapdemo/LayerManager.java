/*
 * Keeps the GeoJSON feature layers drawn on one GoogleMap, each paired with its FeatureCollection
 * and popup manager, and answers marker, polygon and bounds queries over all of them. Layers come
 * either from a raw resource through addGeoJSon or from a download started by downloadLayer. A
 * download reply arrives as a Message to m_downloadHandler. handleLayerDownloaded then picks a
 * per-URL handler or the default one to turn the text into a layer, and tells every subscribed
 * listener whether it succeeded or failed. setMap and setContext must be called before layers are
 * created or downloaded, because new layers and downloaders take these values.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.GeoJSon.GeoJSonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class LayerManager
{
	public static String CLASSNAME = "LayerManager";

	private GoogleMap m_Map;
	private Map<FeaturesLayer, FeatureCollection> m_featuresLayers = new HashMap<FeaturesLayer, FeatureCollection>();
	/**
	 * Entries added by downloadLayer are kept, so a handler given once for a URL also serves later
	 * downloads of that URL.
	 */
	private Map<String, ILayerDownloadHandler> m_layerDownloadHandlers = new HashMap<String, ILayerDownloadHandler>();  // url => layerdownloadhandler
	private Map<FeaturesLayer, IPopupManager> m_featuresLayersPopupManager = new HashMap<FeaturesLayer, IPopupManager>();
	private List<ILayerDownloadListener> m_listeners = new ArrayList<ILayerDownloadListener>();
	private Context m_context;
	/**
	 * The default handler looks up its popup manager here by the type carried with the download,
	 * and gets null if none was registered for that type.
	 */
	private Map<LayerType, IPopupManager> m_popupManagerMap = new HashMap<LayerManager.LayerType, IPopupManager>();
	
	private static String URL_EXTRA = "url_extra";
	private static String LAYERTYPE_EXTRA = "layertype_extra";

	public enum LayerType
	{
		NOTIFICATION,
		KADASTER,
		FIETSKNOOPPUNT,
		FIETSNETWERKBOOG
	}
	
	public void subscribeListener(ILayerDownloadListener listener)
	{
		if (!m_listeners.contains(listener))
		{
			m_listeners.add(listener);
		}
	}
	
	public void unsubscribeListener(ILayerDownloadListener listener)
	{
		if (m_listeners.contains(listener))
		{
			m_listeners.remove(listener);
		}
	}
	
	public void addPopupManagerType(LayerType type, IPopupManager popupManager)
	{
		m_popupManagerMap.put(type, popupManager);
	}
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that builds this
	 * LayerManager, and handleLayerDownloaded runs on that thread whichever thread sends the
	 * message.
	 */
	private Handler m_downloadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			handleLayerDownloaded(msg);
		}
	};

	private ILayerDownloadHandler m_defaultLayerDownloadHandler = new DefaultLayerDownloadHandler();

	/**
	 * Parses a downloaded GeoJSON body, draws it with a fresh FeaturesLayer on the current map,
	 * and registers it with the popup manager for its type. Any exception, such as a parse error,
	 * is printed and gives null, which handleLayerDownloaded reports to listeners as a failed
	 * download.
	 */
	public class DefaultLayerDownloadHandler implements ILayerDownloadHandler
	{
		@Override
		public FeaturesLayer handle(String response, String url, LayerType type)
		{
			try
			{
				InputStream inputStream = new ByteArrayInputStream(response.getBytes());
				// The \\A delimiter makes the whole input a single token; an empty response gives
				// no token and so an empty string.
				Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
				String jsonString = scanner.hasNext() ? scanner.next() : "";
				GeoJSonParser parser = new GeoJSonParser(jsonString);
				FeatureCollection fc = parser.parse();
				FeaturesLayer featuresLayer = createFeaturesLayer();
				featuresLayer.addFeatureCollection(fc, null);
				
				IPopupManager popupManager = m_popupManagerMap.get(type);
				addFeaturesLayer(featuresLayer, fc, url, popupManager);

				return featuresLayer;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * Reads the url and type from the nested requestdata bundle and the body from result. A
	 * missing body, or one containing the ]]~Error marker, counts as a failure; otherwise a
	 * handler builds the layer. An unknown type name makes valueOf throw, which the outer catch
	 * logs, and then no listener hears about this download.
	 */
	private void handleLayerDownloaded(Message msg)
	{
		try
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleLayerDownloaded", "Checking response from server...", "INFO");

			Bundle extra = msg.getData();
			Bundle requestBundleExtra = extra.getBundle("requestdata");

			String url = requestBundleExtra.getString(URL_EXTRA);
			LayerType type = LayerType.valueOf(requestBundleExtra.getString(LAYERTYPE_EXTRA));
			
			String response = extra.getString("result");
			
			if(response == null)
			{
				AppManagerSingleton.getLogManager().add(CLASSNAME, "handleLayerDownloaded", "Callback did not have a response!", "WARNING");
				// Each listener call is wrapped on its own, so one throwing listener does not stop
				// the others from being told.
				for (ILayerDownloadListener listener : m_listeners)
				{
					try
					{
						listener.onLayerDownloadFailed(url);
					}
					catch (Exception ex)
					{ }
				}
			}
			else if (response.contains("]]~Error"))
			{
				AppManagerSingleton.getLogManager().add(CLASSNAME, "handleLayerDownloaded", "Callback reported error!", "WARNING");

				for (ILayerDownloadListener listener : m_listeners)
				{
					try
					{
						listener.onLayerDownloadFailed(url);
					}
					catch (Exception ex)
					{ }
				}
			}
			else
			{
				ILayerDownloadHandler downloadHandler = m_defaultLayerDownloadHandler;

				// Only a handler registered under this exact URL string overrides the default; a
				// URL that differs in any character falls back to the default.
				if (m_layerDownloadHandlers.containsKey(url))
				{
					downloadHandler = m_layerDownloadHandlers.get(url);
				}

				FeaturesLayer featuresLayer = downloadHandler.handle(response, url, type);

				for (ILayerDownloadListener listener : m_listeners)
				{
					try
					{
						// A handler that could not read the response gives no layer: the download failed.
						if (featuresLayer == null)
							listener.onLayerDownloadFailed(url);
						else
							listener.onLayerDownloaded(featuresLayer, url);
					}
					catch (Exception ex)
					{ }
				}
			}
		}
		catch (Exception ex)
		{
			AppManagerSingleton.getLogManager().add(CLASSNAME, "handleLayerDownloaded", "Message: " + ex.getMessage(), "ERROR");
			ex.printStackTrace();
		}
	}

	public void setMap(GoogleMap googleMap)
	{
		m_Map = googleMap;
	}

	public void setContext(Context context)
	{
		m_context = context;
	}

	public FeaturesLayer createFeaturesLayer()
	{
		FeaturesLayer featuresLayer = new FeaturesLayer();
		featuresLayer.setMap(m_Map);

		return featuresLayer;
	}

	public FeaturesLayer addFeaturesLayer(FeaturesLayer featuresLayer, FeatureCollection featureCollection, String layerName, IPopupManager popupManager) throws Exception
	{
		try
		{
			m_featuresLayersPopupManager.put(featuresLayer, popupManager);
			m_featuresLayers.put(featuresLayer, featureCollection);

			return featuresLayer;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	public FeatureCollection getFeatureCollection(FeaturesLayer featuresLayer)
	{
		return m_featuresLayers.get(featuresLayer);
	}

	public IPopupManager getPopupManager(FeaturesLayer featuresLayer)
	{
		return m_featuresLayersPopupManager.get(featuresLayer);
	}

	public void removeFeaturesLayer(FeaturesLayer featuresLayer) throws Exception
	{
		if (m_featuresLayers.containsKey(featuresLayer))
		{
			m_featuresLayers.remove(featuresLayer);
			featuresLayer.clearMap();
		}
	}

	/**
	 * Asks each layer whether it owns the marker and returns the first match together with that
	 * layer, or null when no layer owns it.
	 */
	public Pair<Feature, FeaturesLayer> getClickedMarkerGeometry(Marker marker)
	{
		for (Map.Entry<FeaturesLayer, FeatureCollection> entry : m_featuresLayers.entrySet())
		{
			Feature f = entry.getKey().getMarkerGeometry(marker);

			if (f != null)
			{
				return new Pair<Feature, FeaturesLayer>(f, entry.getKey());
			}
		}

		return null;
	}

	/**
	 * Features are matched by reference, so only the very instance held in a layer's collection
	 * finds its marker; an equal copy returns null.
	 */
	public Marker getMarkerGivenFeature(Feature f)
	{
		for (Map.Entry<FeaturesLayer, FeatureCollection> entry : m_featuresLayers.entrySet())
		{
			Feature[] features = entry.getValue().getFeatures();
			for (int i=0; i<features.length; ++i)
			{
				if (features[i] == f)
				{
					return entry.getKey().getMarker(f);
				}
			}
		}

		return null;
	}

	/**
	 * Collects at most one hit feature per layer, because PointInPolygon returns a single feature
	 * per collection. The list is empty when the point lies outside all of them.
	 */
	public List<Pair<Feature, FeaturesLayer>> getClickedPolygons(LatLng pos)
	{
		List<Pair<Feature, FeaturesLayer>> featureList = new ArrayList<Pair<Feature, FeaturesLayer>>();

		for (Map.Entry<FeaturesLayer, FeatureCollection> entry : m_featuresLayers.entrySet())
		{
			FeaturesLayer featuresLayer = entry.getKey();
			FeatureCollection featuresCollection = entry.getValue();
			Feature f = PointInPolygon.getClickedPolygon(pos, featuresCollection);

			if (f != null)
			{
				featureList.add(new Pair(f, featuresLayer));
			}
		}

		return featureList;
	}

	/**
	 * Unions all layer boxes by feeding each one's corners to the builder. For example, boxes
	 * SW(50,4)-NE(51,5) and SW(51.5,5.5)-NE(52,6) give SW(50,4)-NE(52,6). With no layers it
	 * returns null before build is reached.
	 */
	public LatLngBounds getViewBox()
	{
		LatLngBounds.Builder builder = LatLngBounds.builder();

		if (m_featuresLayers == null || m_featuresLayers.size() == 0)
		{
			return null;
		}

		for (Map.Entry<FeaturesLayer, FeatureCollection> entry : m_featuresLayers.entrySet())
		{
			FeaturesLayer featuresLayer = entry.getKey();
			LatLngBounds llb = featuresLayer.getViewBox();

			builder.include(llb.northeast);
			builder.include(llb.southwest);
		}

		return builder.build();
	}

	/**
	 * A null handler leaves any earlier registration for this URL in place. The URL and the type
	 * name travel in the extra bundle so the asynchronous reply can be matched back to them.
	 */
	public void downloadLayer(String url, ILayerDownloadHandler downloadHandler, LayerType type) throws Exception
	{
		if (downloadHandler != null)
		{
			m_layerDownloadHandlers.put(url, downloadHandler);
		}

		LayerDownloader layerDownloader = new LayerDownloader();
		layerDownloader.setContext(m_context);
		layerDownloader.setHandler(m_downloadHandler);
		layerDownloader.setURL(url);

		Bundle extra = new Bundle();
		extra.putString(URL_EXTRA, url);
		extra.putString(LAYERTYPE_EXTRA, type.name());
		
		layerDownloader.setExtra(extra);
		layerDownloader.download();
	}

	/**
	 * Builds a layer synchronously from a raw GeoJSON resource, the same way the default download
	 * handler does from text. The resource id in decimal serves as the layer name, and read or
	 * parse errors are printed and rethrown.
	 */
	public FeaturesLayer addGeoJSon(int resource_id, IPopupManager popupManager) throws Exception
	{
		try
		{
			String jsonString = "";
			InputStream inputStream = m_context.getResources().openRawResource(resource_id);
			Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
			jsonString = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			GeoJSonParser parser = new GeoJSonParser(jsonString);
			FeatureCollection fc = parser.parse();
			FeaturesLayer featuresLayer = createFeaturesLayer();
			featuresLayer.addFeatureCollection(fc, null);
			addFeaturesLayer(featuresLayer, fc, Integer.valueOf(resource_id).toString(), popupManager);

			return featuresLayer;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Used when the GoogleMap is replaced: each layer is pointed at the new map and redrawn, then
	 * every popup manager is told of the refresh.
	 */
	public void refreshMap(GoogleMap map)
	{
		setMap(map);

		for (FeaturesLayer featuresLayer : m_featuresLayers.keySet())
		{
			featuresLayer.setMap(m_Map);
			featuresLayer.refreshMap();
		}
		
		for (IPopupManager popupManager : m_featuresLayersPopupManager.values())
		{
			popupManager.onMapRefresh();
		}
	}
}
