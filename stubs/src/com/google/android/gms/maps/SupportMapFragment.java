/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Shows a plain view where the map would be drawn; no tiles are fetched or drawn. */
public class SupportMapFragment extends Fragment {
	private GoogleMap m_map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public final GoogleMap getMap() {
		if (m_map == null && getActivity() != null)
			m_map = new GoogleMap(getActivity());
		return m_map;
	}
}
