package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * 256-pixel tiles from a WMS server: each tile is a GetMap request for the tile's box in web
 * Mercator (EPSG:3857).
 */
public class WMSTileProvider extends UrlTileProvider {

	private static final int TILE_SIZE = 256;
	// half the circumference of the earth in web Mercator metres
	private static final double ORIGIN_SHIFT = 20037508.34789244;

	private final String m_baseUrl;

	public WMSTileProvider(String baseUrl) {
		super(TILE_SIZE, TILE_SIZE);
		m_baseUrl = baseUrl;
	}

	/** The box of tile x, y at zoom as {minx, miny, maxx, maxy} in metres. */
	protected double[] getBoundingBox(int x, int y, int zoom) {
		double tileSize = 2 * ORIGIN_SHIFT / (1 << zoom);
		double minx = -ORIGIN_SHIFT + x * tileSize;
		double maxy = ORIGIN_SHIFT - y * tileSize;
		return new double[] { minx, maxy - tileSize, minx + tileSize, maxy };
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		double[] bbox = getBoundingBox(x, y, zoom);
		String separator = m_baseUrl.contains("?") ? "&" : "?";
		String url = String.format(Locale.US,
				"%s%sservice=WMS&version=1.1.1&request=GetMap&styles=&format=image/png&transparent=true"
				+ "&srs=EPSG:3857&width=%d&height=%d&bbox=%f,%f,%f,%f",
				m_baseUrl, separator, TILE_SIZE, TILE_SIZE, bbox[0], bbox[1], bbox[2], bbox[3]);
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
