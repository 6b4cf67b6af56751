/*
 * Builds marker options that give every point the same drawable icon, at the point's position,
 * with the fixed texts "title" and "snippet". The feature and mode arguments do not change the
 * result.
 */
package com.welrovo.MoForMobile.mapdemo;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.Point;
import com.welrovo.MobiMelder.Activity.R;

public class FietsrouteMarkerOptionsCreator implements IMarkerOptionsCreator {
    @Override
    public MarkerOptions createMarkerOptions(Point point, Feature feature)
    {
        MarkerOptions mo = new MarkerOptions();
        // FeaturesLayer.convertCoordinate swaps x and y into latitude and longitude.
        mo.position(FeaturesLayer.convertCoordinate(point.getCoordinate())).title("title").snippet("snippet").icon(this.getIcon(feature, 0));

        return mo;
    }

    @Override
    public BitmapDescriptor getIcon(Feature feature, int mode) {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_azure_icon_32);
    }
}
