/*
 * Shows a toast with the parcel id and area of the first polygon hit by a map tap, and can also
 * show a notification in a dialog. Marker clicks, long presses and refreshes do nothing.
 * setContext and setLayerManager must be set before taps arrive, because onMapClicked asks the
 * layer manager which polygons lie under the tap.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MobiMelder.Activity.R;

import java.util.List;

import org.json.JSONException;

public class KadasterPopupManager implements IPopupManager{

 
    private Context m_context;
    /**
     * Only one notification dialog is kept; showPopup dismisses the previous one before it builds
     * a new one.
     */
    private Dialog m_dialog;
	private LayerManager m_layerManager;

    public KadasterPopupManager()
    {
    }

    public void setContext(Context context)
    {
          m_context = context;
    }

	public void setLayerManager(LayerManager layerManager)
	{
		m_layerManager = layerManager;
	}

    @Override
    public void onMarkerClicked(Marker marker, FeaturesLayer layer, Feature f, FeatureCollection featureCollection)
    {
    }

	@Override
	public void onMapClicked(LatLng pos)
    {
		List<Pair<Feature, FeaturesLayer>> pairList = m_layerManager.getClickedPolygons(pos);
		for(Pair<Feature, FeaturesLayer> pair : pairList)
		{
			Feature f = pair.first;
			// Pairs without a feature are skipped; the loop breaks after the first toast, so
			// overlapping parcels show only the first one hit.
			if (f == null)
				continue;
			
			// Stays "error" if reading either property throws a JSONException.
			String text = "error";
			try {
				String kadNr = f.getProperties().getString("PERCID");
				// The area is OPPERVL divided by 100, so PERCID ABC12 with OPPERVL 2500 shows as
				// "ABC12 25.0".
				double opp = f.getProperties().getDouble("OPPERVL") / 100;
				if(kadNr != null)
				{
					text = kadNr + " " + opp;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(m_context, text,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onMapLongClick(LatLng pos)
    {
    }
	
	public void showPopup(NotificationParser.Notification notification)
	{
			try
			{			
					// Show dialog
					if (m_dialog != null)
						  m_dialog.dismiss();
					
					m_dialog = new Dialog(m_context, R.style.Theme_CustomDialog);
				  	m_dialog.setContentView(R.layout.notificationpopup);
				  	
	  	            TextView text =  (TextView) m_dialog.findViewById(R.id.tv_notification_title);
	  	            TextView descr =  (TextView) m_dialog.findViewById(R.id.tv_notification_description);
	  	            ImageView imageView =  (ImageView) m_dialog.findViewById(R.id.iv_picture);
	  	            ImageButton button =  (ImageButton) m_dialog.findViewById(R.id.button_hide);
	  	            button.setOnClickListener(new View.OnClickListener()
	  	            {
	  	            	@Override
	  	            	public void onClick(View view)
	  	            	{
	  	            		m_dialog.cancel();
	  	            	}
	  	            });
	  	            // The title and description keep their layout defaults when the notification
	  	            // leaves them null.
	  	            if (notification.name != null)
	  	            {
	  	            	text.setTypeface(null, Typeface.BOLD);
	  	            	text.setText(notification.name);
	  	            }

	  	            if (notification.description != null)
	  	            {
	  	            	descr.setText(notification.description);
	  	            }

	  	            // With no media ids the picture view is set to GONE, so it takes no space in
	  	            // the dialog.
	  	            if (notification.media_ids.size() == 0)
  	                {
	  	            	imageView.setVisibility(View.GONE);
  	                }

				  	m_dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
	}

	@Override
	public void onMapRefresh()
	{
	}

}
