/*
 * Shows a dialog listing each notification held by the NotificationManager, one row per
 * notification with a status icon and a button carrying its name. Clicking a row looks the
 * notification up by its button in m_notificationList. It then hands the notification, with this
 * list dialog, to the manager's popup manager, whose zoom button can close the list.
 * setNotificationManager must be called before showPopup; otherwise getList fails and the
 * exception is only logged.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovo.MobiMelder.Activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationPopupList {
	private Dialog m_dialog;
	private NotificationManager m_notificationManager;
	/**
	 * Maps each row button to its notification, so a click listener can tell which row was tapped.
	 * It is cleared on each showPopup.
	 */
	private Map<Button, NotificationParser.Notification> m_notificationList = new HashMap<Button, NotificationParser.Notification>();
	private NotificationMarkerOptionsCreator markerCreator;
	
	public NotificationPopupList(){
		markerCreator = new NotificationMarkerOptionsCreator();
	}
	
	public void showPopup(Context c) {
		try{
			// this is to prevent that you can open another popup, without closing the current one
			if (m_dialog != null) {
				m_dialog.cancel();
			}
			m_dialog = new Dialog(c, R.style.Theme_CustomDialog);
			m_dialog.setContentView(R.layout.notification_list);
			
			// hide button closes the list
			ImageButton hideButton = (ImageButton) m_dialog.findViewById(R.id.button_hide);
			hideButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePopup();
				}
			}); 
	        
	        LinearLayout listLayout = (LinearLayout) m_dialog.findViewById(R.id.ll_list);
	        // add items to the list
	        List<NotificationParser.Notification> list = m_notificationManager.getList();
	        // Clearing drops the buttons of the previous dialog, so the map holds only the rows of
	        // the dialog now being built.
	        m_notificationList.clear();
	        for(NotificationParser.Notification notification : list){
		     	LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     	// Each row is inflated without a parent and then appended to the vertical list
		     	// layout. Rows follow the order of the manager's list.
		     	View v = inflater.inflate(R.layout.notification_list_item, null);
		     	Button b = (Button) v.findViewById(R.id.button_notification_list_item);
		     	ImageView statusImage = (ImageView) v.findViewById(R.id.iv_status);
				statusImage.setImageDrawable(markerCreator.getDrawable(notification, c));
		     	b.setText(notification.name);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button b = (Button)v;
						NotificationParser.Notification notification = m_notificationList.get(b);
						m_notificationManager.getNotificationPopupManager().showPopup(notification, m_dialog);
					}
				});
		     	listLayout.addView(v);
		     	m_notificationList.put(b, notification);
	        }
	
			m_dialog.show();
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void setNotificationManager(NotificationManager manager){
		this.m_notificationManager = manager;
	}
	
	/**
	 * Cancels the dialog but keeps the reference, so the next showPopup cancels it again before
	 * building a new one.
	 */
	public void hidePopup() {
		if (m_dialog != null) {
			m_dialog.cancel();
		}
	}
	
}
