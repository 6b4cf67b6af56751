/*
 * Hosts the Google map screen. On Ice Cream Sandwich and later, it sets a custom action bar and
 * wraps the map layout in an overlay MenuDrawer, whose side menu holds the notification filter
 * check boxes and a list button. On older versions, it shows only the map layout. onCreate makes
 * sure MapSingleton has an ImageCache, then setUpMapIfNeeded gets the GoogleMap from the fragment,
 * hands it to MapSingleton and the notification manager, and wires NotificationFilterLogic to the
 * drawer's check boxes. Menu items and layout click handlers either delegate to MapSingleton or
 * open the legend, filter and list popups, which are created lazily and hidden in onStop.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welrovo.MobiMelder.Activity.R;

import net.simonvt.menudrawer.MenuDrawer;

public class BasicMapActivity extends FragmentActivity {

  private ImageCache m_imageCache;
  private LegendPopup m_legendPopup;
  private NotificationFilterPopup m_filterPopup;
  private NotificationPopupList m_notificationPopupList;
  private ScrollView m_infoPanel;
  private MenuDrawer m_menuDrawer;
  private View m_mapLayout;
  private View m_filterLayout;
  private Button m_listButton;
  private NotificationFilterLogic m_filterLogic;

  /**
   * Note that this may be null if the Google Play services APK is not available.
   */
  public static GoogleMap m_Map;

  /**
   * Set when onCreate runs setUpMapIfNeeded for this instance.
   */
  private boolean m_created = false;

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The custom action bar is set up only on API 14 (Ice Cream Sandwich) and later.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      ViewConfiguration config = ViewConfiguration.get(this.getApplicationContext());

      if (!config.hasPermanentMenuKey()) {
        setupActionBar();
      }
      else {
        setupActionBar();
      }
    }

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

      // The overlay drawer takes the filter layout as its menu and the map layout as its content,
      // in place of setContentView.
      m_menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
      LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      m_mapLayout = vi.inflate(R.layout.basic_demo, null);

      m_filterLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_filter_layout_scollable, null);
      m_listButton = (Button) m_filterLayout.findViewById(R.id.b_ListNotifications);

      m_listButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          // Closes the drawer before the list popup opens over the map.
          m_menuDrawer.closeMenu();
          onShowList();
        }
      });

      m_menuDrawer.setMenuView(m_filterLayout);
      m_menuDrawer.setContentView(m_mapLayout);
      m_menuDrawer.setSlideDrawable(R.drawable.ic_menu_find_holo_dark);
      m_menuDrawer.setDrawerIndicatorEnabled(false);
      // Shows a brief peek of the drawer, starting after 1000 ms.
      m_menuDrawer.peekDrawer(1000, 0);

      // Looked up only after the map layout has been set as the drawer content, because
      // findViewById searches the attached views.
      m_infoPanel = (ScrollView) this.findViewById(R.id.infopanel);
    }
    else {
      LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      m_mapLayout = vi.inflate(R.layout.basic_demo, null);
      setContentView(m_mapLayout);
    }

    // The cache is kept in MapSingleton and built only when none exists yet, so recreating the
    // activity reuses it; it holds the application context, not this activity.
    if (MapSingleton.getInstance().getImageCache() == null) {
      m_imageCache = new ImageCache();
      m_imageCache.setContext(getApplicationContext());
      MapSingleton.getInstance().setImageCache(m_imageCache);
    }

    if (!m_created) {
      m_created = true;
      setUpMapIfNeeded();
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.xml.menu_map_activity, menu);
    return (true);
  }

  @SuppressLint({ "InlinedApi", "NewApi" })
  private void setupActionBar() {
    final ActionBar actionBar = getActionBar();

    ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.map_header, null);

    actionBar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
        | Gravity.CENTER_VERTICAL));

    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayUseLogoEnabled(false);
    actionBar.setCustomView(v);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    // The superclass result is ignored; only the three ids below mark the item as handled.
    super.onOptionsItemSelected(item);

    switch (item.getItemId()) {
      case android.R.id.home:
        // The home (up) button just finishes the activity.
        this.finish();
        handled = true;
        break;

      case R.id.menu_viewbox:
        zoomToViewbox();
        handled = true;
        break;

      case R.id.menu_legend:
        onShowMapInfo();
        handled = true;
        break;
    }

    return (handled);
  }

  @Override
  protected void onStop() {
    try {
      // Popups that were never opened are still null and are skipped.
      if (m_legendPopup != null) {
        m_legendPopup.hidePopup();
      }

      if (m_notificationPopupList != null) {
        m_notificationPopupList.hidePopup();
      }

      // Also hides the shared notification popup held by MapSingleton; any failure is logged, so
      // super.onStop still runs.
      MapSingleton.getInstance().getNotificationManager().getNotificationPopupManager().hidePopup();

    } catch (Exception e) {
      e.printStackTrace();
    }

    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  public void onPanelIconClicked(View v) {

  }

  public void onPanelRefreshClicked(View v) {
    try {
      loadLayerTurnhout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onPanelZoomToViewbox(View v) {
    zoomToViewbox();
  }

  public void onShowMapInfo() {

    // The legend popup is created on first use and reused afterwards.
    if (m_legendPopup == null) {
      m_legendPopup = new LegendPopup();
    }

    m_legendPopup.showPopup(this);

  }

  public void onShowFilter() {
    try {
      NotificationManager manager = MapSingleton.getInstance().getNotificationManager();
      NotificationFilter filter = manager.getFilter();

      // The filter and manager are bound only when the popup is first created; later calls reuse
      // the same popup.
      if (m_filterPopup == null) {
        m_filterPopup = new NotificationFilterPopup();
        m_filterPopup.setFilter(filter);
        m_filterPopup.setNotificationManager(manager);
      }

      m_filterPopup.showPopup(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onShowList() {
    try {
      NotificationManager manager = MapSingleton.getInstance().getNotificationManager();

      // The list popup is created lazily and bound to the manager once, like the filter popup.
      if (m_notificationPopupList == null) {
        m_notificationPopupList = new NotificationPopupList();
        m_notificationPopupList.setNotificationManager(manager);
      }

      m_notificationPopupList.showPopup(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onHideInfoPanel(View v) {
    m_infoPanel.setVisibility(View.GONE);
  }

  public void onFollowMeToggled(View v) {
    try {
      CheckBox cb = (CheckBox) v;

      // The follow-me check box state directly toggles the map's my-location layer; an exception,
      // for example when the map is null, is logged.
      m_Map.setMyLocationEnabled(cb.isChecked());

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onZoomToViewbox(View v) {
    try {
      zoomToViewbox();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onLoadLayer(View v) {

  }

  public void onloadTurnhoutLayer(View v) {
    try {
      loadLayerTurnhout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadLayerTurnhout() throws Exception {
    MapSingleton.getInstance().loadTurnhoutLayer();
  }

  private void zoomToViewbox() {
    MapSingleton.getInstance().zoomToViewbox();
  }

  /**
   * Sets up the map and the notification filter if the map object is available.
   */
  private void setUpMapIfNeeded() {

    try {
      // Gets the fragment declared with id map in the content layout.
      SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

      // getMap returns null when the map cannot be created, which is handled in the else branch.
      m_Map = mapFrag.getMap();

      if (m_Map != null) {
        m_Map.setMyLocationEnabled(true);

        // MapSingleton gets the map first, then its notification manager receives the same map.
        MapSingleton.getInstance().setupMap(m_Map, this);

        NotificationManager notificationManager = MapSingleton.getInstance().getNotificationManager();

        notificationManager.setGoogleMap(m_Map);

        // m_filterLayout exists only on the API 14+ path, so the filter logic is wired only when
        // the drawer menu was built.
        if (m_filterLayout != null) {

          m_filterLogic = new NotificationFilterLogic();

          m_filterLogic.setCheckBoxAll((CheckBox) m_filterLayout.findViewById(R.id.cb_allNotifications));
          m_filterLogic.setCheckBoxRecent((CheckBox) m_filterLayout.findViewById(R.id.cb_recentNotifications));
          m_filterLogic.setCheckBoxMy((CheckBox) m_filterLayout.findViewById(R.id.cb_myNotifications));
          m_filterLogic.setCheckBoxFollowUp((CheckBox) m_filterLayout.findViewById(R.id.cb_myFollowUpNotifications));
          m_filterLogic.setCheckBoxCloseBy((CheckBox) m_filterLayout.findViewById(R.id.cb_closeNotifications));

          m_filterLogic.setCheckBoxNewNotification((CheckBox) m_filterLayout.findViewById(R.id.cb_newNotification));
          m_filterLogic.setCheckBoxWorkingNotification((CheckBox) m_filterLayout.findViewById(R.id.cb_workingNotification));
          m_filterLogic.setCheckBoxSolvedNotification((CheckBox) m_filterLayout.findViewById(R.id.cb_solvedNotification));
          m_filterLogic.setCheckBoxGoodProjectNotification((CheckBox) m_filterLayout.findViewById(R.id.cb_goodProjectNotification));

          m_filterLogic.setNotificationManager(notificationManager);
          m_filterLogic.setFilter(notificationManager.getFilter());
          // init runs last, after every check box, the manager and the filter have been set.
          m_filterLogic.init();
        }

        // Shows the hybrid map type.
        m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      }
      else {
        Toast.makeText(this, "Could not create map object!", Toast.LENGTH_LONG).show();
      }

    } catch (Exception e) {
      // Any exception during setup is reported to the user as a toast and logged.
      Toast.makeText(this, "Could not fill map object!", Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }

  }
}
