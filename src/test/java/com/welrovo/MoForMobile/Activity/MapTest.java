/*
 * Opens the map from a registered install at Main and checks it against the reports m_server
 * holds. The markers are read through the static BasicMapActivity.m_Map. marker finds a report's
 * marker by comparing positions, and shown lists the reports that have one, in the server's order.
 * Popups and lists are dialogs read through Host.dialog, and the filter drawer's boxes are toggled
 * with tap. Pictures for new reports are blank JPEGs of a chosen size, so the size a popup shows
 * can be checked. One test parses GeoJSON directly, with and without a bounding box.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.sun.net.httpserver.HttpServer;
import com.welrovo.MoForMobile.General.StorageLocation;
import com.welrovo.MoForMobile.GeoJSon.BBox;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.GeoJSonParseException;
import com.welrovo.MoForMobile.GeoJSon.GeoJSonParser;
import com.welrovo.MoForMobile.GeoJSon.GeometryCollection;
import com.welrovo.MoForMobile.GeoJSon.Point;
import com.welrovo.MoForMobile.mapdemo.BasicMapActivity;
import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import townserver.TownServer;

/** J11: the server's notifications on the map that Main's map button opens. */
public class MapTest extends ServerTest {

	/**
	 * Install id from startRegistered, used to register again after the server restarts.
	 */
	private String m_installation;

	@Before
	public void registeredInstallAtMain() throws Exception {
		m_installation = startRegistered();
	}

	private Activity openMap() {
		m_host.front().findViewById(R.id.ShowBrowser).performClick();
		Activity map = m_host.settle();
		assertTrue(map instanceof BasicMapActivity);
		return map;
	}

	/** The ids of the server's reports that the map shows a marker for, in the server's order. */
	private List<Integer> shown() throws JSONException {
		// A report counts as shown when marker finds a marker at its latitude and longitude.
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray reports = m_server.reports();
		for (int i = 0; i < reports.length(); i++)
			if (marker(reports.getJSONObject(i).getInt("id")) != null)
				ids.add(reports.getJSONObject(i).getInt("id"));
		return ids;
	}

	/** The marker at the place of the server's report with this id, or null. */
	private Marker marker(int id) throws JSONException {
		// Only the report with the given id can match. A marker at that report's place is returned
		// even if another report shares the place, and null comes back when no marker stands
		// there.
		JSONArray reports = m_server.reports();
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = reports.getJSONObject(i);
			LatLng place = new LatLng(report.getDouble("latitude"), report.getDouble("longitude"));
			for (Marker marker : BasicMapActivity.m_Map.getMarkers())
				if (report.getInt("id") == id && marker.getPosition().equals(place))
					return marker;
		}
		return null;
	}

	/** Taps a view of the screen in front (a box of the filter drawer) and gives what the map shows then. */
	private List<Integer> tap(int view) throws JSONException {
		// performClick toggles the box, so tapping the same box twice restores the earlier state.
		m_host.front().findViewById(view).performClick();
		return shown();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		// A blank RGB image of the given size, encoded as JPEG, gives the server a picture whose
		// dimensions a popup check can compare.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void notificationsShowAsMarkersByStatusOverTheConfiguredLayer() throws Exception {
		// A position given before the map opens becomes the camera's target.
		m_host.fix(51.3255, 4.9505, 5, 0);
		Activity map = openMap();
		GoogleMap googleMap = BasicMapActivity.m_Map;
		assertEquals(new LatLng(51.3255, 4.9505), googleMap.getCameraPosition().target);
		assertEquals(Arrays.asList(101, 102, 103, 104), shown());
		// Colours follow status: report 101 is red, 102 yellow, 103 green and 104 blue. The drawer
		// test hides them one status box at a time in that order.
		assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED), marker(101).getIcon());
		assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW), marker(102).getIcon());
		assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN), marker(103).getIcon());
		assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE), marker(104).getIcon());
		assertEquals(1, googleMap.getTileOverlays().size());
		UrlTileProvider wms = (UrlTileProvider) googleMap.getTileOverlays().get(0).getTileProvider();
		// The configured layer's base URL already holds a ?, so WMSTileProvider joins its
		// parameters with &. Tile 0,0 at zoom 0 covers the whole Mercator square.
		assertTrue(wms.getTileUrl(0, 0, 0).toString().startsWith("http://www.backend.example/wms?layers=stratenplan&"));
		// Once the download is done the progress bar hides and refresh is offered.
		assertEquals(View.GONE, map.findViewById(R.id.progressbar_loading).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.button_refresh).getVisibility());
	}

	@Test
	public void markerPopupShowsTheReportAndItsAnswersAndZoomsToIt() throws Exception {
		Activity map = openMap();
		GoogleMap googleMap = BasicMapActivity.m_Map;
		// Tapping marker 102 opens its popup with the report's title, its text, a yellow status
		// icon and the server's answers as rows of ll_messages.
		googleMap.clickMarker(marker(102));
		Dialog popup = Host.dialog();
		assertEquals("Lantaarnpaal stuk", text(popup.getWindow().getDecorView(), R.id.tv_notification_title));
		assertEquals("De lantaarnpaal brandt niet meer.", text(popup.getWindow().getDecorView(), R.id.tv_notification_description));
		assertEquals(R.drawable.marker_yellow,
				shadowOf(((ImageView) popup.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
		View answer = ((ViewGroup) popup.findViewById(R.id.ll_messages)).getChildAt(0);
		assertEquals("Datum: 10-06-2026", text(answer, R.id.tv_message_date));
		assertEquals("Antwoord: De technische dienst is verwittigd.", text(answer, R.id.tv_message_text));
		// This report has no picture, so no loading spinner shows.
		assertEquals(View.GONE, popup.findViewById(R.id.pb_loading_picture).getVisibility());
		// Zoom closes the popup and centres the camera on the marker at zoom 17.
		popup.findViewById(R.id.button_zoom).performClick();
		assertNull(Host.dialog());
		assertEquals(marker(102).getPosition(), googleMap.getCameraPosition().target);
		assertEquals(17, googleMap.getCameraPosition().zoom, 0);

		// the menu: all layers in view, around the four reports; the legend
		shadowOf(map).clickMenuItem(R.id.menu_viewbox);
		// The view box centres on the middle of the reports' extremes: (51.319 + 51.3275) / 2 =
		// 51.32325 and (4.9388 + 4.9502) / 2 = 4.9445.
		assertEquals(new LatLng((51.319 + 51.3275) / 2, (4.9388 + 4.9502) / 2), googleMap.getCameraPosition().target);
		shadowOf(map).clickMenuItem(R.id.menu_legend);
		assertTrue(shadowOf(Host.dialog().getWindow().getDecorView()).innerText().contains("Goed project"));
	}

	@Test
	public void drawerBoxesFilterTheMarkersAndTheListOpensAPopup() throws Exception {
		// a report that this phone sends, and one of another phone
		PictureTest.describeAndSend(m_host, PictureTest.shoot(m_host, 51.33, 4.93), "Stoeptegel los");
		// This phone's report becomes 105 and the other phone's report becomes 106.
		m_server.register("andere-telefoon", "an.janssens@turnhout.be");
		m_server.report("andere-telefoon", "Graffiti", 51.315, 4.96, jpeg(64, 48));
		// 50 m from report 102, farther from the others
		m_host.fix(51.3255, 4.9505, 5, 0);
		openMap();
		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106), shown());
		// Unticking a status box hides one status each. Reports 105 and 106 vanish together with
		// 101, so new reports share its status.
		assertEquals(Arrays.asList(102, 103, 104), tap(R.id.cb_newNotification));
		assertEquals(Arrays.asList(103, 104), tap(R.id.cb_workingNotification));
		assertEquals(Arrays.asList(104), tap(R.id.cb_solvedNotification));
		assertEquals(Arrays.asList(), tap(R.id.cb_goodProjectNotification));
		// Ticking the first three boxes again, and then the last, brings all six reports back.
		tap(R.id.cb_newNotification);
		tap(R.id.cb_workingNotification);
		tap(R.id.cb_solvedNotification);
		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106), tap(R.id.cb_goodProjectNotification));

		// Unticking cb_allNotifications hides every marker, and from there each further box adds
		// its own reports. Recent gives the two new ones; after it is unticked, mine gives 105,
		// cb_myFollowUpNotifications adds 101 and cb_closeNotifications adds 102.
		assertEquals(Arrays.asList(), tap(R.id.cb_allNotifications));
		assertEquals(Arrays.asList(105, 106), tap(R.id.cb_recentNotifications));
		tap(R.id.cb_recentNotifications);
		assertEquals(Arrays.asList(105), tap(R.id.cb_myNotifications));
		assertEquals(Arrays.asList(101, 105), tap(R.id.cb_myFollowUpNotifications));
		assertEquals(Arrays.asList(101, 102, 105), tap(R.id.cb_closeNotifications));

		m_host.front().findViewById(R.id.b_ListNotifications).performClick();
		Dialog list = Host.dialog();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.ll_list);
		// The list holds one row per shown report, three here.
		assertEquals(3, rows.getChildCount());
		assertEquals("Put in het fietspad", text(rows.getChildAt(0), R.id.button_notification_list_item));
		// The second row opens report 102's popup.
		rows.getChildAt(1).findViewById(R.id.button_notification_list_item).performClick();
		Dialog popup = Host.dialog();
		assertEquals("Lantaarnpaal stuk", text(popup.getWindow().getDecorView(), R.id.tv_notification_title));
		// Zooming from that popup also closes the list.
		popup.findViewById(R.id.button_zoom).performClick();
		assertFalse(list.isShowing());
		assertEquals(marker(102).getPosition(), BasicMapActivity.m_Map.getCameraPosition().target);
	}

	@Test
	public void refreshBringsANewReportWhosePopupShowsItsPicture() throws Exception {
		Activity map = openMap();
		m_server.register("andere-telefoon", "an.janssens@turnhout.be");
		m_server.report("andere-telefoon", "Stoeptegel los", 51.33, 4.93, jpeg(1600, 1200));
		m_server.report("andere-telefoon", "Graffiti", 51.315, 4.96, jpeg(64, 48));
		map.findViewById(R.id.button_refresh).performClick();
		// The progress bar stays visible until the refreshed download settles.
		assertEquals(View.VISIBLE, map.findViewById(R.id.progressbar_loading).getVisibility());
		m_host.settle();
		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106), shown());
		// the server scales it down to the screen's width
		int width = map.getResources().getDisplayMetrics().widthPixels;
		// A 1600×1200 picture keeps its 4:3 shape at screen width, so a width of 480 gives a
		// height of 360. The 64×48 picture arrives at its own size.
		assertPopupPicture(105, width, width * 3 / 4);
		assertPopupPicture(106, 64, 48);
		// the first report's picture again, now from the cache
		assertPopupPicture(105, width, width * 3 / 4);
	}

	/** Taps the report's marker, checks the popup's picture and closes the popup. */
	private void assertPopupPicture(int id, int width, int height) throws JSONException {
		BasicMapActivity.m_Map.clickMarker(marker(id));
		// Settling lets the picture download finish before the popup is checked.
		m_host.settle();
		Dialog popup = Host.dialog();
		ImageView picture = (ImageView) popup.findViewById(R.id.iv_picture);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.pb_loading_picture).getVisibility());
		assertEquals(width, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(height, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
		// Hide closes the popup before the next marker is tapped.
		popup.findViewById(R.id.button_hide).performClick();
	}

	/** Opens the map after another phone reported graffiti with a picture (report 105). */
	private void mapWithANewReportWithAPicture() throws Exception {
		// Refresh is needed because the report is made after the map has loaded.
		Activity map = openMap();
		m_server.register("andere-telefoon", "an.janssens@turnhout.be");
		m_server.report("andere-telefoon", "Graffiti", 51.315, 4.96, jpeg(64, 48));
		map.findViewById(R.id.button_refresh).performClick();
		m_host.settle();
	}

	@Test
	public void popupWithoutPictureGetsNoPictureOfAnEarlierPopupsLateDownload() throws Exception {
		mapWithANewReportWithAPicture();
		// The popup of 105 is hidden before its picture download settles. The popup of 101, which
		// has no picture, must still show none after everything settles.
		BasicMapActivity.m_Map.clickMarker(marker(105));
		Host.dialog().findViewById(R.id.button_hide).performClick();
		BasicMapActivity.m_Map.clickMarker(marker(101));
		m_host.settle();
		assertEquals(View.GONE, Host.dialog().findViewById(R.id.iv_picture).getVisibility());
	}

	@Test
	public void pictureThatTheServerAnswersWithAnErrorStatusIsNotKept() throws Exception {
		mapWithANewReportWithAPicture();
		// The town server is closed, and an HttpServer bound to the reports host's port 80 answers
		// every path with status 500 and an HTML body.
		m_server.close();
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.reports.example"), 80), 0);
		failing.createContext("/", exchange -> {
			byte[] page = "<h1>500 Internal Server Error</h1>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		failing.start();
		BasicMapActivity.m_Map.clickMarker(marker(105));
		m_host.settle();
		// The usual server is restarted before the check.
		failing.stop(0);
		m_server = TownServer.start();
		// An empty picture directory means the error body was not stored as a picture.
		assertEquals(0, new File(StorageLocation.getPictureDirectory()).list().length);
	}

	@Test
	public void geoJSonWithBoxesNullPropertiesAndRingsParses() throws Exception {
		// standard bboxes, south-west corner first; the second point and the collection's second child lie outside
		Feature[] features = new GeoJSonParser("{'type':'FeatureCollection','features':["
				+ "{'type':'Feature','properties':null,'geometry':{'type':'Point','bbox':[4.9,51.3,4.95,51.33],'coordinates':[4.93,51.32]}},"
				+ "{'type':'Feature','properties':{},'geometry':{'type':'Point','bbox':[5.0,52.0,5.1,52.1],'coordinates':[5.05,52.05]}},"
				+ "{'type':'Feature','properties':{},'geometry':{'type':'GeometryCollection','bbox':[4.9,51.3,4.95,51.33],'geometries':["
				+ "{'type':'Point','coordinates':[4.93,51.32]},{'type':'Point','bbox':[5.0,52.0,5.1,52.1],'coordinates':[5.05,52.05]}]}}]}")
				.parse(BBox.parseFromGeoJSon(new JSONArray("[4.8,51.2,5.0,51.4]"))).getFeatures();
		// Against the box [4.8, 51.2, 5.0, 51.4], the geometries with bbox [5.0, 52.0, 5.1, 52.1]
		// become null because latitude 52 is past 51.4. The points at 4.93, 51.32 stay, and null
		// properties stay null.
		assertNull(features[0].getProperties());
		assertTrue(features[0].getGeometry() instanceof Point);
		assertNull(features[1].getGeometry());
		GeometryCollection collection = (GeometryCollection) features[2].getGeometry();
		assertTrue(collection.getGeometries()[0] instanceof Point);
		assertNull(collection.getGeometries()[1]);
		// The collection lies within its own bbox.
		assertTrue(collection.isWithinBounds(collection.getBBox()));

		// a polygon's ring must be closed
		for (String ring : new String[] { "[[4.9,51.3],[4.95,51.3],[4.95,51.33]]", "[]" }) {
			try {
				// A three-point ring whose last point differs from its first, and an empty ring,
				// must both throw. fail names the ring that parsed.
				new GeoJSonParser("{'type':'FeatureCollection','features':[{'type':'Feature','properties':{},"
						+ "'geometry':{'type':'Polygon','coordinates':[" + ring + "]}}]}").parse();
				fail(ring);
			} catch (GeoJSonParseException e) {
			}
		}
	}

	@Test
	public void failedDownloadShowsTheErrorPopupAndRefreshTriesAgain() throws Exception {
		// With the server closed, the first download fails. The error popup names the failure and
		// the progress bar hides.
		m_server.close();
		Activity map = openMap();
		Dialog error = Host.dialog();
		assertTrue(shadowOf(error.getWindow().getDecorView()).innerText()
				.contains(map.getString(R.string.map_download_notifications_failed_part_one)));
		assertEquals(View.GONE, map.findViewById(R.id.progressbar_loading).getVisibility());
		error.findViewById(R.id.button_hide).performClick();
		m_server = TownServer.start();
		// After a restart and re-registration, refresh loads the four reports and leaves no dialog
		// open.
		m_server.register(m_installation, "jan.peeters@turnhout.be");
		map.findViewById(R.id.button_refresh).performClick();
		m_host.settle();
		assertEquals(Arrays.asList(101, 102, 103, 104), shown());
		assertNull(Host.dialog());
	}

	@Test
	public void reopenedMapShowsTheMarkersAgainAndZoomsOnThem() throws Exception {
		// The action bar's home item goes back to Main. The reopened map shows the markers again,
		// and its zoom works through m_Map as read after reopening.
		shadowOf(openMap()).clickMenuItem(android.R.id.home);
		assertTrue(m_host.settle() instanceof Main);
		openMap();
		assertEquals(Arrays.asList(101, 102, 103, 104), shown());
		BasicMapActivity.m_Map.clickMarker(marker(103));
		Host.dialog().findViewById(R.id.button_zoom).performClick();
		assertEquals(marker(103).getPosition(), BasicMapActivity.m_Map.getCameraPosition().target);
	}
}
