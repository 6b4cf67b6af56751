/*
 * Builds and shows the notification filter dialog, passing each checkbox from its layout into a
 * new NotificationFilterLogic. Every showPopup call creates a new dialog and a new logic object.
 * setFilter and setNotificationManager forward to the current logic, so they work only after
 * showPopup and must be repeated after each call.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.welrovo.MobiMelder.Activity.R;

public class NotificationFilterPopup {
	
	private Dialog m_dialog;
	private NotificationFilterLogic m_logic;
	
	
	public void showPopup( Context c ){
		try{
			if( m_dialog != null ){
				// Cancels an earlier dialog so only one is open at a time.
				m_dialog.cancel();
			}
			
			m_dialog = new Dialog( c, R.style.Theme_CustomDialog );
			m_dialog.setContentView(R.layout.notification_filterpopup);
			
			//hide button
			ImageButton hideButton = (ImageButton ) m_dialog.findViewById(R.id.button_hide );
			hideButton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick( View v ){
					hidePopup();
				}
			});
			
			// The logic is new here, so init runs with no filter set and skips loading the boxes
			// from it.
			m_logic = new NotificationFilterLogic();
			m_logic.setCheckBoxAll( (CheckBox) m_dialog.findViewById( R.id.cb_allNotifications ) );
			m_logic.setCheckBoxRecent( (CheckBox) m_dialog.findViewById( R.id.cb_recentNotifications ) );
			m_logic.setCheckBoxMy( (CheckBox) m_dialog.findViewById( R.id.cb_myNotifications ) );
			m_logic.setCheckBoxFollowUp( (CheckBox) m_dialog.findViewById( R.id.cb_myFollowUpNotifications ) );
			m_logic.setCheckBoxCloseBy( (CheckBox) m_dialog.findViewById( R.id.cb_closeNotifications ) );
			m_logic.setCheckBoxNewNotification( (CheckBox) m_dialog.findViewById( R.id.cb_newNotification ) );
			m_logic.setCheckBoxWorkingNotification( (CheckBox) m_dialog.findViewById( R.id.cb_workingNotification ) );
			m_logic.setCheckBoxSolvedNotification( (CheckBox) m_dialog.findViewById( R.id.cb_solvedNotification ) );
			m_logic.setCheckBoxGoodProjectNotification( (CheckBox) m_dialog.findViewById( R.id.cb_goodProjectNotification ) );
			m_logic.init();
			
			
			m_dialog.show();
		
		} catch( Exception e ){ 
			// Any failure while building the dialog is printed and the dialog is not shown.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * m_logic exists only after showPopup has run.
	 */
	public void setFilter( NotificationFilter filter ){
		m_logic.setFilter( filter );
	}
	
	
	public void setNotificationManager( NotificationManager manager ){
		m_logic.setNotificationManager( manager );
	}
	
	
	/**
	 * Leaves m_dialog set; the next showPopup cancels it again before replacing it.
	 */
	public void hidePopup(){
		if( m_dialog != null ){
			m_dialog.cancel();
		}
	}
	
}
