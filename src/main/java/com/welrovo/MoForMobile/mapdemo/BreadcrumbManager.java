/*
 * Draws the device's travelled path as a polyline on a GoogleMap. setGoogleMap must be called
 * before init. init subscribes to GPS updates, switches the GPS strategy to picture mode, creates
 * the polyline and seeds it with the last known location. Each later location fix appends a point
 * and redraws the whole line. refreshGoogleMap moves the collected points onto a new map without
 * subscribing again.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;

import java.util.ArrayList;
import java.util.List;

public class BreadcrumbManager implements LocationListener {

  private List<LatLng> m_points = new ArrayList<LatLng>();
  private GoogleMap m_map;
  private PolylineOptions m_polylineOptions;
  private Polyline m_route;
  /**
   * Shared width and color, read each time a polyline is created, so a change applies from the
   * next init or refreshGoogleMap.
   */
  public static int m_line_width = 8;
  public static int m_line_color = Color.RED;

  public void init() {
    try {
      LocationInfoSingleton.m_gpsServiceManager.subscribeListener(this);
      LocationInfoSingleton.m_gpsStrategyManager.onInPictureMode();

      m_polylineOptions = new PolylineOptions().width(m_line_width).color(m_line_color);

      m_route = m_map.addPolyline(m_polylineOptions);

      Location loc = LocationInfoSingleton.m_gpsServiceManager.getLastLocation();

      addLocation(loc);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setGoogleMap(GoogleMap map) {
    m_map = map;
  }

  public void refreshGoogleMap(GoogleMap map) {
    try {
      m_map = map;

      LocationInfoSingleton.m_gpsStrategyManager.onInPictureMode();

      m_polylineOptions = new PolylineOptions().width(m_line_width).color(m_line_color);

      m_route = m_map.addPolyline(m_polylineOptions);

      // Redraws the full route collected so far on the new map's polyline.
      m_route.setPoints(m_points);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void addLocation(Location loc) {
    // Null locations, for example when there is no last known fix, are skipped; points are never
    // removed, so setPoints always receives the whole route.
    if (loc != null) {
      m_points.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
      m_route.setPoints(m_points);

    }
  }

  @Override
  public void onLocationChanged(Location location) {
    addLocation(location);
  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

}
