/*
 * Shows a detail dialog for one notification, opened from a marker click or from the list dialog,
 * with name, description, status icon, reply messages and an optional picture. On each marker
 * click it resets the previously clicked marker's icon to normal mode. It also keeps the last
 * shown notification so onMapRefresh can reopen it. Pictures come through ImageCache: showPopup
 * stores the wanted URL in m_currentURL and shows a cached file at once. The cache later calls
 * onImageDownloaded or onImageDownloadFailed, which act on the open dialog. setContext, setMap,
 * setImageCache and setLayerManager must be called before any popup is shown.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrovo.MoForMobile.GeoJSon.Feature;
import com.welrovo.MoForMobile.GeoJSon.FeatureCollection;
import com.welrovo.MobiMelder.Activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationPopupManager implements IImageCacheListener, IPopupManager {

	private Context m_context;
	private Dialog m_dialog;
	private ImageCache m_imageCache;
	/**
	 * URL of the picture the open popup waits for. Download callbacks for any other URL are
	 * ignored, and it is null when the popup has no media.
	 */
	private String m_currentURL;
	private LayerManager m_layerManager;
	private GoogleMap m_map;

	/**
	 * Marker, layer and feature of the last clicked marker, kept so its icon can be set back to
	 * normal mode on the next click. onLayerRefresh clears all three.
	 */
	private Marker m_previousMarker = null;
	private FeaturesLayer m_previousFeaturesLayer = null;
	private Feature m_previousFeature = null;
	/**
	 * Last notification shown. onMapRefresh reopens it, while the back key, hide button and zoom
	 * button set it to null so a closed popup is not reopened.
	 */
	private NotificationParser.Notification m_previousNotification = null;
	private NotificationMarkerOptionsCreator markerCreator;
	
	public NotificationPopupManager(){
		markerCreator = new NotificationMarkerOptionsCreator();
	}
	
	public void setContext(Context c) {
		this.m_context = c;
	}

	public void setMap(GoogleMap map) {
		this.m_map = map;
	}

	public void setImageCache(ImageCache imageCache) {
		this.m_imageCache = imageCache;
		// Registers for download callbacks, so onImageDownloaded can fill in the picture once a
		// file is ready.
		m_imageCache.subscribeListener(this);
	}

	public void setLayerManager(LayerManager layerManager) {
		this.m_layerManager = layerManager;
	}

	@Override
	public void onMarkerClicked(Marker marker, FeaturesLayer layer, Feature f, FeatureCollection fc) {
		try {
			// Errors while restoring the old icon are ignored, so they never block showing the new
			// popup.
			if (m_previousMarker != null && m_previousFeaturesLayer != null && m_previousFeature != null) {
				m_previousMarker.setIcon(m_previousFeaturesLayer.getMarkerOptionsCreator().getIcon(m_previousFeature,NotificationMarkerOptionsCreator.MODUS_NORMAL));
			}
		} catch (Exception ex) {

		}

		m_previousMarker = marker;
		m_previousFeaturesLayer = layer;
		m_previousFeature = f;

		try {
			
			// Only features whose collection uses NotificationParser get a popup. Other clicks
			// just update the remembered marker.
			if(fc.getPropertiesParser() instanceof NotificationParser){
				NotificationParser np = (NotificationParser)fc.getPropertiesParser();
				NotificationParser.Notification notification = (NotificationParser.Notification)np.Parse(f.getProperties());
				// Parse leaves feature unset, and the zoom button needs it to find the marker
				// again.
				notification.feature = f;
				showPopup(notification, null);
			}
		} catch (Exception ex) {
			// A parse failure shows a short toast and logs the exception instead of opening a
			// popup.
			Toast.makeText(m_context, "Kan melding niet tonen!", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	@Override
	public void onMapClicked(LatLng pos) {

	}

	@Override
	public void onMapLongClick(LatLng pos) {

	}

	@Override
	public void onMapRefresh() {
		// Reopens the last popup after a refresh. Only the marker reference is dropped; the layer
		// and feature are kept.
		if (m_previousNotification != null) {
			showPopup(m_previousNotification, null);
		}

		m_previousMarker = null;
	}

	/**
	 * listDialog is the list dialog the popup came from, or null after a marker click; the zoom
	 * button cancels it as well. Any open detail dialog is dismissed first, so at most one exists
	 * at a time.
	 */
	public void showPopup(NotificationParser.Notification notification, final Dialog listDialog) {
		try {

			m_previousNotification = notification;
			if (m_dialog != null) {
				m_dialog.dismiss();
			}

			m_dialog = new Dialog(m_context, R.style.Theme_CustomDialog);
			m_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						m_previousNotification = null;
						return true;
					}
					return true;
				}

			});
			m_dialog.setContentView(R.layout.notificationpopup);
			TextView text = (TextView) m_dialog.findViewById(R.id.tv_notification_title);
			TextView descr = (TextView) m_dialog.findViewById(R.id.tv_notification_description);

			
			ImageView statusImage = (ImageView) m_dialog.findViewById(R.id.iv_status);
			statusImage.setImageDrawable(markerCreator.getDrawable(notification, m_context));
			
			
			// button to zoom the map to the notification's marker
			ImageButton zoomToMarkerButton = (ImageButton) m_dialog.findViewById(R.id.button_zoom);
			zoomToMarkerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The feature is read from m_previousNotification before that field is
					// cleared. The camera then centres on the marker at zoom 17; nothing moves if
					// the layer manager has no marker for that feature.
					m_dialog.cancel();
					Feature f = m_previousNotification.feature;
					m_previousNotification = null;
					Marker m = m_layerManager.getMarkerGivenFeature(f);
					if (m != null) {
						CameraUpdate cm = CameraUpdateFactory.newLatLngZoom(m.getPosition(), 17);
						m_map.moveCamera(cm);
					}
					if(listDialog != null){
						listDialog.cancel();
					}
				}
			});

			ImageView imageView = (ImageView) m_dialog.findViewById(R.id.iv_picture);
			ImageButton hideButton = (ImageButton) m_dialog.findViewById(R.id.button_hide);

			// Name and description are set only when non-null; otherwise the layout's own text
			// stays.
			if (notification.name != null) {
				text.setTypeface(null, Typeface.BOLD);
				text.setText(notification.name);
			}
			if (notification.description != null) {
				descr.setText(notification.description);
			}

			// With no media ids the picture view and its spinner are hidden and no download is started;
			// a late download for an earlier popup then matches no current URL.
			if (notification.media_ids.size() == 0) {
				m_currentURL = null;
				imageView.setVisibility(View.GONE);
				m_dialog.findViewById(R.id.pb_loading_picture).setVisibility(View.GONE);
			}
			hideButton.setOnClickListener(new View.OnClickListener() { // close the dialog upon clicking this button
				@Override
				public void onClick(View view) {
					m_previousNotification = null;
					m_dialog.cancel();
				}
			});

			// messages must be non-null, which holds for lists built by Parse.
			addMessages(m_dialog, notification.messages);
			m_dialog.show();// display the dialog
			// The picture request asks for a width equal to the display width in pixels. For
			// example, a 1080-pixel-wide screen adds maxwidth=1080.
			if (notification.media_ids != null && notification.media_ids.size() > 0) {
				// use the first media id
				String media_id = notification.media_ids.get(0);

				WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = getDisplaySize(display);
				int width = size.x;
				String url = "http://www.reports.example/applicatie/prd/phpMobiMelder/get_picture.php?md5=" + media_id
						+ "&maxwidth=" + width;
				// remember the URL; if the picture is cached, display it,
				// otherwise wait for the download callback
				m_currentURL = url;
				// getImage returns a path when the file is already cached. On null the spinner
				// stays until onImageDownloaded or onImageDownloadFailed arrives.
				String imagePath = m_imageCache.getImage(url);
				if (imagePath != null) {
					onImageDownloaded(url, imagePath);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    // getSize exists from API level 13 (HONEYCOMB_MR2); older devices use getWidth and
	    // getHeight instead, which is why the NewApi lint check is suppressed.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        display.getSize(point);
	    } else {
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}

	public void hidePopup() {
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		// The reference is cleared, so later image callbacks find no dialog and do nothing.
		m_dialog = null;
	}

	private void addMessages(Dialog dialog, List<NotificationParser.Message> messages) {
		LinearLayout msgLayout = (LinearLayout) dialog.findViewById(R.id.ll_messages);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_notification_messages_title);
		// The message area and its title become visible only when there are messages; otherwise
		// they keep the visibility set in the layout.
		if (messages.size() > 0) {
			msgLayout.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
		}

		SimpleDateFormat sdfOut = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		// Input needs a date, a time and a zone suffix directly after the seconds. Non-lenient
		// parsing rejects out-of-range fields such as month 13. A failed parse leaves the date
		// line unset, but the text is still shown and the sender line is always hidden.
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
		sdfIn.setTimeZone(TimeZone.getDefault());
		sdfIn.setLenient(false);

		for (NotificationParser.Message message : messages) {
			LayoutInflater li = LayoutInflater.from(m_context);
			LinearLayout ll = (LinearLayout) li.inflate(R.layout.notification_message, null);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 0);
			ll.setLayoutParams(params);

			TextView tvDate = (TextView) ll.findViewById(R.id.tv_message_date);
			TextView tvFrom = (TextView) ll.findViewById(R.id.tv_message_from);
			tvFrom.setVisibility(View.GONE);
			TextView tvText = (TextView) ll.findViewById(R.id.tv_message_text);

			try {
				Date date = sdfIn.parse(message.date);
				tvDate.setText("Datum: " + sdfOut.format(date));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tvText.setText("Antwoord: " + message.text);
			msgLayout.addView(ll);
		}
	}

	@Override
	public void onImageDownloaded(String url, String filePath) {
		// Every finished download reaches this listener; only the one matching the open popup is
		// displayed.
		if (url.equals(m_currentURL)) {
			setImage(filePath);
		}
	}

	private void setImage(String filePath) {
		if (m_dialog != null) {

			ProgressBar pb = (ProgressBar) m_dialog.findViewById(R.id.pb_loading_picture);
			pb.setVisibility(View.GONE);

			ImageView iv = (ImageView) m_dialog.findViewById(R.id.iv_picture);
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);

			iv.setImageBitmap(bitmap);

			iv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onImageDownloadFailed(String url, String error) {
		// Failures are not matched against m_currentURL, so any failed download hides the picture
		// area and spinner of the open dialog.
		if (m_dialog != null) {
			ProgressBar pb = (ProgressBar) m_dialog.findViewById(R.id.pb_loading_picture);
			pb.setVisibility(View.GONE);

			ImageView iv = (ImageView) m_dialog.findViewById(R.id.iv_picture);
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Forgets the last marker, so the next click does not try to reset the icon of a marker from
	 * before the refresh.
	 */
	public void onLayerRefresh() {
		m_previousMarker = null;
		m_previousFeature = null;
		m_previousFeaturesLayer = null;
	}
}
