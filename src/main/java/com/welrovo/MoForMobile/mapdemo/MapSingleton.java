/*
 * Holds the app's single map state across activities. It binds a GoogleMap and the activity's
 * views, owns the LayerManager, NotificationManager and WMS tile manager, and sends marker and map
 * clicks to the popup managers of the layers hit. setupMap creates these helpers on its first
 * call; on later calls it only points them at the new map and context. It also drives reloads of
 * m_turnhoutLayer, showing a progress bar while m_isDownloadingTurnhoutLayer is set and hiding it
 * when LayerManager reports the result for m_turnhoutURL.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MoForMobileGeneric.Configuration.MapConfigParser;
import com.welrovo.MoForMobileGeneric.Configuration.MapConfigSettings;
import com.welrovo.MobiMelder.Activity.R;

import java.util.List;

public class MapSingleton implements GoogleMap.OnCameraChangeListener, ILayerDownloadListener
{
	private Context m_context;
	private GoogleMap m_Map;
	private ImageCache m_imageCache;
	private LayerManager m_layerManager;
	private WMSManager m_wmsManager;
	private Location m_currentlocation;
	private BreadcrumbManager m_breadcrumbManager;
	private FeaturesLayer m_turnhoutLayer;
	private NotificationManager m_notificationManager;
	/**
	 * Set while a reload of m_turnhoutLayer is in flight. It blocks a second reload, and setupMap
	 * uses it to restore the progress bar on a new activity.
	 */
	private boolean m_isDownloadingTurnhoutLayer = false;

	private LayerDownloadErrorPopup m_downloadFailurePopup;
	private View m_loadingLayer;
	private ImageButton m_refreshLayerButton;

	private String m_base_turnhoutURL = "http://notifications.example/applicatie/prd/phpMobiMelder/get_notifications_personal.php?guid=";
	/**
	 * The full URL of the current reload. The download callbacks compare against it to pick this
	 * layer's result out from any other download.
	 */
	private String m_turnhoutURL = "";

	/**
	 * Created eagerly when the class loads; getInstance always returns this object.
	 */
	private static MapSingleton m_instance = new MapSingleton();

	public MapSingleton()
	{
		synchronized (this)
		{
			if (m_instance != null)
				return;

		}
	}

	public static MapSingleton getInstance()
	{
		return m_instance;
	}

	public NotificationManager getNotificationManager()
	{
		return m_notificationManager;
	}

	public void setImageCache(ImageCache imageCache)
	{
		m_imageCache = imageCache;
	}

	public ImageCache getImageCache()
	{
		return m_imageCache;
	}

	/**
	 * Does nothing before a map is set. Without a location it centres on a fixed fallback
	 * position, and the move is animated.
	 */
	private void changeCameraView(Location loc, float zoom)
	{
		try
		{
			if (m_Map == null)
			{
				return;
			}

			CameraUpdate cm = null;

			if (loc == null)
			{
				cm = CameraUpdateFactory.newLatLngZoom(new LatLng(50.9333, 5.38333), zoom);
			}
			else
			{
				cm = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), zoom);
			}

			m_Map.animateCamera(cm);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setupMap(GoogleMap map, FragmentActivity activity)
	{
		try
		{
			// Any failure leaves the location unchanged, so a first call with no location makes
			// the camera use the fixed fallback position.
			m_currentlocation = LocationInfoSingleton.m_gpsServiceManager.getLastLocation();
		}
		catch (Exception ex)
		{}

		try
		{
			m_context = activity;
			m_Map = map;

			m_loadingLayer = (ProgressBar) activity.findViewById(R.id.progressbar_loading);
			m_refreshLayerButton = (ImageButton) activity.findViewById(R.id.button_refresh);

			m_Map.getUiSettings().setMyLocationButtonEnabled(true);
			m_Map.setOnCameraChangeListener(this);

			// First call only: builds the layer and notification managers, subscribes this object
			// to download results, then zooms and starts the first layer load, which needs the
			// views found above.
			if (m_layerManager == null)
			{
				m_layerManager = new LayerManager();
				m_layerManager.setMap(m_Map);
				m_layerManager.setContext(m_context);
				m_layerManager.subscribeListener(this);

				m_notificationManager = new NotificationManager();
				m_notificationManager.setLayerManager(m_layerManager);
				m_notificationManager.setImageCache(m_imageCache);
				m_notificationManager.setContext(m_context);
				m_notificationManager.setGoogleMap(m_Map);
				m_notificationManager.init();

				setupListeners();

				changeCameraView(m_currentlocation, 15f);

				loadTurnhoutLayer();
			}
			else
			{
				// A later activity or map: the existing layers are redrawn on the new map, and the
				// loading icon is restored from the download flag.
				m_layerManager.setContext(m_context);

				m_notificationManager.setContext(m_context);
				m_notificationManager.setGoogleMap(m_Map);
				m_notificationManager.init();

				m_layerManager.refreshMap(m_Map);
				setupListeners();
				changeCameraView(m_currentlocation, 15f);

				setLoadingIcon(m_isDownloadingTurnhoutLayer);

				if (m_breadcrumbManager != null)
				{
					m_breadcrumbManager.refreshGoogleMap(m_Map);
				}
			}

			if (m_wmsManager == null)
			{
				m_wmsManager = new WMSManager();
				m_wmsManager.setGoogleMap(map);

				ConfigurationManager configManager = AppManagerSingleton.getConfigurationManager();
				MapConfigSettings mapSettings = (MapConfigSettings) configManager.getConfigSetting(MapConfigParser.MAPCONFIGPARSER);

				if (mapSettings != null && mapSettings.wmsProviders != null && mapSettings.wmsProviders.size() > 0)
				{
					for (MapConfigSettings.WMSProvider provider : mapSettings.wmsProviders)
					{
						try
						{
							m_wmsManager.addTileProvider(provider.URL);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}
			else
			{
				m_wmsManager.setGoogleMap(map);
				m_wmsManager.refreshMap();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Re-run for each map, since these listeners are set on the GoogleMap object rather than kept
	 * here.
	 */
	private void setupListeners()
	{
		m_Map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				try
				{
					Pair<Feature, FeaturesLayer> pair = m_layerManager.getClickedMarkerGeometry(marker);
					Feature f = pair.first;
					FeaturesLayer layer = pair.second;
					FeatureCollection fc = m_layerManager.getFeatureCollection(layer);

					IPopupManager popupManager = m_layerManager.getPopupManager(layer);
					popupManager.onMarkerClicked(marker, layer, f, fc);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// Returning true consumes the click, so the map's default marker behaviour does
				// not run. A marker that no layer owns makes the code above throw, and the
				// exception is printed.
				return true;
			}
		});

		m_Map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
		{
			@Override
			public void onInfoWindowClick(Marker marker)
			{
				Toast.makeText(m_context, "marker infowindow clicked", Toast.LENGTH_SHORT).show();
			}
		});

		m_Map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng pos)
			{
				try
				{
					// Every layer whose polygon contains the point has its popup manager notified,
					// so overlapping layers can each react.
					List<Pair<Feature, FeaturesLayer>> clickedPolygons = m_layerManager.getClickedPolygons(pos);

					for (Pair<Feature, FeaturesLayer> clickedPolygon : clickedPolygons)
					{
						IPopupManager popupManager = m_layerManager.getPopupManager(clickedPolygon.second);
						popupManager.onMapClicked(pos);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

		m_Map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
		{
			@Override
			public void onMapLongClick(LatLng arg0)
			{
			}
		});

	}

	public void zoomToViewbox()
	{
		try
		{
			if (m_layerManager != null)
			{
				LatLngBounds llb = m_layerManager.getViewBox();

				if (llb != null)
				{
					// Jumps without animation to the union of all layer boxes with 5 pixels of
					// padding. With no layers, getViewBox gives null and the camera stays where it
					// is.
					m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(llb, 5));
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void addLayerByRawString(String raw)
	{
		try
		{
			m_layerManager.addGeoJSon(R.raw.fietsroutenetwerk, new FietsroutePopupManager());
			m_layerManager.addGeoJSon(R.raw.knooppunten, new FietsroutePopupManager());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void loadTurnhoutLayer() throws Exception
	{
		try
		{
			// Ignores the request while a reload is running. The old layer is removed before the
			// new download, so none of it is shown until the result arrives.
			if (!m_isDownloadingTurnhoutLayer)
			{
				setLoadingIcon(true);

				if (m_turnhoutLayer != null)
				{
					m_layerManager.removeFeaturesLayer(m_turnhoutLayer);
				}

				m_turnhoutLayer = null;

				// The registration UUID is appended to the base query string, and the result is
				// kept so the callbacks can match it.
				m_turnhoutURL = m_base_turnhoutURL + AppManagerSingleton.getRegistrationStorage().getUUID();
				m_notificationManager.download(m_turnhoutURL);
				m_isDownloadingTurnhoutLayer = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Shows either the progress bar or the refresh button, never both; it needs the views found in
	 * setupMap.
	 */
	private void setLoadingIcon(boolean isLoading)
	{
		if (isLoading)
		{
			m_loadingLayer.setVisibility(ProgressBar.VISIBLE);
			m_refreshLayerButton.setVisibility(ImageButton.GONE);
		}
		else
		{
			m_loadingLayer.setVisibility(ProgressBar.GONE);
			m_refreshLayerButton.setVisibility(ImageButton.VISIBLE);
		}
	}

	public void refreshTurnhoutLayer() throws Exception
	{
		try
		{
			loadTurnhoutLayer();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public void onCameraChange(CameraPosition position)
	{
	}

	@Override
	public void onLayerDownloaded(FeaturesLayer featuresLayer, String url)
	{
		// Results for other URLs, such as other layers downloaded through the same LayerManager,
		// are ignored here.
		if (url.equals(m_turnhoutURL))
		{
			m_isDownloadingTurnhoutLayer = false;
			m_turnhoutLayer = featuresLayer;

			setLoadingIcon(false);
		}
	}

	@Override
	public void onLayerDownloadFailed(String url)
	{
		if (url.equals(m_turnhoutURL))
		{
			m_isDownloadingTurnhoutLayer = false;

			setLoadingIcon(false);

			// A single error popup is created once and reused for later failures.
			if (m_downloadFailurePopup == null)
			{
				m_downloadFailurePopup = new LayerDownloadErrorPopup();
			}

			m_downloadFailurePopup.showPopup(m_context);
		}
	}
}
