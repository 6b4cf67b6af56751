/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is added to it (markers, lines, polygons, tile overlays) and the camera, draws
 * nothing; getMarkers, getTileOverlays, getCameraPosition and clickMarker let a run see and tap
 * it.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final Context m_context;
	private final UiSettings m_uiSettings = new UiSettings();
	private final List<Marker> m_markers = new ArrayList<Marker>();
	private final List<Polyline> m_polylines = new ArrayList<Polyline>();
	private final List<Polygon> m_polygons = new ArrayList<Polygon>();
	private final List<TileOverlay> m_tileOverlays = new ArrayList<TileOverlay>();
	private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 2);
	private int m_shapeCount;
	private boolean m_myLocationEnabled;
	private OnCameraChangeListener m_cameraChangeListener;
	private OnMarkerClickListener m_markerClickListener;

	GoogleMap(Context context) {
		m_context = context;
	}

	/**
	 * The type is ignored in this stub, unlike the Maps API, which switches the map's tiles.
	 */
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		m_myLocationEnabled = enabled;
	}

	/** With the my-location layer on: the phone's last GPS fix. */
	public Location getMyLocation() {
		if (!m_myLocationEnabled)
			return null;
		LocationManager lm = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
		return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public UiSettings getUiSettings() {
		return m_uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		// A bounds update carries a NaN zoom, so it keeps the current zoom here, where the Maps
		// API zooms to fit the bounds.
		float zoom = Float.isNaN(update.zoom) ? m_camera.zoom : update.zoom;
		m_camera = new CameraPosition(update.target, zoom);
		if (m_cameraChangeListener != null)
			m_cameraChangeListener.onCameraChange(m_camera);
	}

	public void animateCamera(CameraUpdate update) {
		// This stub jumps at once, where the Maps API moves the camera over time.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return m_camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + m_shapeCount++, options);
		m_markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, "pl" + m_shapeCount++, options.getPoints());
		m_polylines.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(this, "pg" + m_shapeCount++, options.getPoints());
		m_polygons.add(polygon);
		return polygon;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(this, options.getTileProvider());
		m_tileOverlays.add(overlay);
		return overlay;
	}

	/** Called by a marker, line, polygon or overlay that is removed. */
	public void remove(Object shape) {
		m_markers.remove(shape);
		m_polylines.remove(shape);
		m_polygons.remove(shape);
		m_tileOverlays.remove(shape);
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(m_markers);
	}

	public List<TileOverlay> getTileOverlays() {
		return new ArrayList<TileOverlay>(m_tileOverlays);
	}

	/** A tap on a marker: its listener first, as the map does. */
	public void clickMarker(Marker marker) {
		if (m_markerClickListener != null)
			m_markerClickListener.onMarkerClick(marker);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		m_cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		m_markerClickListener = listener;
	}

	/**
	 * This listener and the map click and long-click listeners below are dropped in this stub and
	 * never called, unlike the Maps API.
	 */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
	}
}
