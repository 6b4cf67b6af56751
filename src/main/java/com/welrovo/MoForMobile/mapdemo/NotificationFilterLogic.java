/*
 * Binds the filter popup's checkboxes to a NotificationFilter. Each click copies the box's state
 * into the filter and asks the NotificationManager to rebuild the notification layer. init
 * attaches a listener to all nine boxes, so every box must be set first. The listeners use the
 * filter and the manager, so both must be set before the first click. init copies the filter's
 * selection flags back into the boxes only if a filter is already set.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.view.View;
import android.widget.CheckBox;

public class NotificationFilterLogic {
	private CheckBox m_cbAll;
	private CheckBox m_cbRecent;
	private CheckBox m_cbMy;
	private CheckBox m_cbFollowUp;
	private CheckBox m_cbCloseBy;
	private CheckBox m_cbNewNotification;
	private CheckBox m_cbWorkingNotification;
	private CheckBox m_cbSolvedNotification;
	private CheckBox m_cbgoodProjectNotification;
	
	
	/**
	 * Seconds, because the filter adds it to a Unix timestamp in seconds; 604800 s is seven days.
	 */
	private long m_maxAge = 604800; //represents max. age for recent notifications 
	/**
	 * Meters, because the filter compares it with Location.distanceTo.
	 */
	private int m_closeByLimit = 200; //represents limit for distance, normally closer than this, if closer-by checkbox enabled
	
	
	private NotificationFilter m_filter;
	private NotificationManager m_notificationManager; 
	
	public void setCheckBoxAll( CheckBox all ){
		m_cbAll = all;
	}
	
	public void setCheckBoxRecent( CheckBox recent ){
		m_cbRecent = recent;
	}
	
	public void setCheckBoxMy( CheckBox my ){
		m_cbMy = my;
	}
	
	public void setCheckBoxFollowUp( CheckBox followUp ){
		m_cbFollowUp = followUp;
	}
	
	public void setCheckBoxCloseBy( CheckBox closeBy ){
		m_cbCloseBy = closeBy;
	}
	
	public void setCheckBoxNewNotification( CheckBox newNotification ){
		m_cbNewNotification = newNotification;
	}
	
	public void setCheckBoxWorkingNotification( CheckBox workingNotification ){
		m_cbWorkingNotification = workingNotification;
	}
	
	public void setCheckBoxSolvedNotification( CheckBox solvedNotification ){
		m_cbSolvedNotification = solvedNotification;
	}
	
	public void setCheckBoxGoodProjectNotification( CheckBox goodProjectNotification ){
		m_cbgoodProjectNotification = goodProjectNotification;
	}
	
	
	public void setFilter( NotificationFilter filter ){
		m_filter = filter;
	}
	
	public void setNotificationManager( NotificationManager manager ){
		m_notificationManager = manager; 
	}
	
	/**
	 * Every listener goes through here, so each toggle rebuilds the layer once.
	 */
	public void updateFilter(){
		m_notificationManager.updateFilter();
	}
	
	public void init(){
		m_cbAll.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				
				// Unchecking all enables the selection boxes and checking it greys them out,
				// before the filter flag changes.
				if ( !m_cbAll.isChecked() ){ 
					enableFilters();
				} 
				else {
					disableAllFilters();
				}
				// Sets only the show-all flag. The selection flags keep their values and count
				// again once show-all is off.
				m_filter.setDisplayAll( m_cbAll.isChecked() );
				updateFilter();
			}
		});
		
		m_cbRecent.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				// Passes the fixed m_maxAge on every toggle, so the filter's age always follows
				// this object's value.
				m_filter.setDisplayRecentNotifications( m_cbRecent.isChecked(), m_maxAge );
				updateFilter();
			}
		});
		
		m_cbMy.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				// The filter also clears its show-all flag on this call, even when the box is
				// being unchecked.
				m_filter.setDisplayMyNotifications( m_cbMy.isChecked() );
				updateFilter();
			}
		});
		
		m_cbFollowUp.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				m_filter.setDisplayMyFollowUps( m_cbFollowUp.isChecked() );
				updateFilter();
			}
		});
		
		m_cbCloseBy.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				// In the filter this leaves show-all alone, so while all is checked close-by
				// doesn't change which features show.
				m_filter.setDisplayNearestNotifications( m_cbCloseBy.isChecked(), m_closeByLimit );
				updateFilter();
			}
		});
		
		m_cbNewNotification.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				// The status boxes are never greyed out; they apply whether or not all is checked.
				m_filter.setDisplayNew( m_cbNewNotification.isChecked() );
				updateFilter(); 
			}
		});
		
		m_cbWorkingNotification.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				m_filter.setDisplayWorking( m_cbWorkingNotification.isChecked() );
				updateFilter();
			}
		});
		
		m_cbSolvedNotification.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				m_filter.setDisplaySolved( m_cbSolvedNotification.isChecked() );
				updateFilter();
			}
		});
		
		m_cbgoodProjectNotification.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				m_filter.setDisplayGoodProject( m_cbgoodProjectNotification.isChecked() );
				updateFilter();
			}
		});
		
		
		//load the settings from the filter
		if( m_filter != null ){
			m_cbAll.setChecked( m_filter.getDisplayAll() );
			m_cbRecent.setChecked( m_filter.getDisplayRecentNotifications() );
			m_cbMy.setChecked( m_filter.getDisplayMyNotifications() );
			m_cbFollowUp.setChecked( m_filter.getDisplayMyFollowUps() );
			m_cbCloseBy.setChecked( m_filter.getDisplayNearestNotifications() );
			
			if( m_filter.getDisplayAll() ){
				// Greys out the selection boxes to match a checked all box, as a click on it
				// would.
				disableAllFilters();
			} 
		}
		
	}
	
	/**
	 * Recent, my and follow-up are the options the filter ignores while show-all is set.
	 */
	public void disableAllFilters(){
		m_cbRecent.setEnabled( false );
		m_cbMy.setEnabled( false );
		m_cbFollowUp.setEnabled( false );
		m_cbCloseBy.setEnabled( true ); //the close-by filter stays enabled
	}
	
	/**
	 * Used when the all box is unchecked; reverses disableAllFilters.
	 */
	public void enableFilters(){
		m_cbRecent.setEnabled( true );
		m_cbMy.setEnabled( true );
		m_cbFollowUp.setEnabled( true );
		m_cbCloseBy.setEnabled( true );
	}
}
