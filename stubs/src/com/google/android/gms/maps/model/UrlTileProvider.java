/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Fetches each tile from the URL that the subclass gives for it. */
public abstract class UrlTileProvider implements TileProvider {
	private final int m_width;
	private final int m_height;

	public UrlTileProvider(int width, int height) {
		m_width = width;
		m_height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);

	@Override
	public final Tile getTile(int x, int y, int zoom) {
		URL url = getTileUrl(x, y, zoom);
		if (url == null)
			return null;
		try {
			InputStream in = url.openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
				return new Tile(m_width, m_height, out.toByteArray());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
