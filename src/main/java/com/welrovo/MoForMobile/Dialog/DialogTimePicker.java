/*
 * Shows a 24-hour time picker in a dialog and reports the chosen hour and minute to subscribed
 * handlers. build creates the dialog and wires up the picker and the Save and Cancel buttons, and
 * the picker's change listener keeps m_hourOfDay and m_minutes in step with the user. setTime
 * loads a date into the picker and keeps it, so getCurrentTimeSet can later return that same date
 * with the chosen time. Save calls onSave and Cancel calls onCancel on every handler in
 * subscription order, and both then dismiss the dialog.
 */
package com.welrovo.MoForMobile.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrovo.MoForMobileLib.Activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DialogTimePicker
{
	public interface Handler
	{
		public void onCancel();
		public void onSave(int hour, int minute);
	}
 
	private Dialog m_Dialog;
	private int m_hourOfDay;
	private int m_minutes;
	private TextView m_textDescription;
	private TimePicker m_timePicker;
	private Date m_originalDate;
	/**
	 * Handlers in subscription order; the list keeps duplicates, so a handler subscribed twice is
	 * notified twice.
	 */
	protected ArrayList<Handler> m_listeners = new ArrayList<Handler>();

	public DialogTimePicker(Context context) 
	{
		build(context);
	}

	private void build(Context context) 
	{
		m_Dialog = new Dialog(context);
		m_Dialog.setContentView(R.layout.popup_time_picker);
		m_timePicker = (TimePicker) m_Dialog.findViewById(R.id.timePicker);
		m_timePicker.setIs24HourView(true);
		// Starting from the picker's own initial time lets Save report a valid time even when
		// setTime is never called and the user changes nothing.
		m_hourOfDay = m_timePicker.getCurrentHour();
		m_minutes = m_timePicker.getCurrentMinute();
		m_timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() 
		{
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
			{
				m_hourOfDay = hourOfDay;
				m_minutes = minute;
			}
		});
		// Disable keyboard for timepicker
		m_timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		
		// Save button
		Button saveButton = (Button)m_Dialog.findViewById(R.id.bSave);
		saveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onSaveClicked();
			}
		});
		// Cancel button
		Button cancelButton = (Button)m_Dialog.findViewById(R.id.bCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onCancelClicked();
			}
		});
		m_textDescription = (TextView)m_Dialog.findViewById(R.id.tPopupTimeDescription);
	}
 
	/***********************************************************************************
	*  @description: Sets the description/header above the TimePicker
	*  @param: (String) header
	***********************************************************************************/
	public void setHeader(String header) {
		m_textDescription.setText(header);
	}
	
	/***********************************************************************************
	*  @description: Sets the TimePicker time.
	*  @param: (Date) day The episode date (containing the time)
	***********************************************************************************/
	public void setTime(Date day) 
	{
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		m_hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		m_minutes = c.get(Calendar.MINUTE);
		// Kept unchanged for getCurrentTimeSet, which takes its date part from this value, so
		// setTime must be called before getCurrentTimeSet.
		m_originalDate = day;
		
		Integer h = new Integer(m_hourOfDay);
		Integer m = new Integer(m_minutes);
		// Setting the picker can fire the change listener, which only writes back the values
		// already stored above.
		m_timePicker.setCurrentHour(h);
		m_timePicker.setCurrentMinute(m);
	}
	
	/***********************************************************************************
	*  @description: Updates the old date with the selected time of the TimePicker
	*  @return: (Date) Returns the original date with the selected time
	***********************************************************************************/
	public Date getCurrentTimeSet() 
	{
		Calendar c = Calendar.getInstance();
		c.setTime(m_originalDate);
		// Example: an original time of 08:15:42 with 14:30 chosen gives the same day at
		// 14:30:00.000, since seconds and milliseconds are cleared below.
		c.set(Calendar.HOUR_OF_DAY, m_hourOfDay);
		c.set(Calendar.MINUTE, m_minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/***********************************************************************************
	*  @description: Shows the dialog
	***********************************************************************************/
	public void showDialog() {
		m_Dialog.show();
	}

	/***********************************************************************************
	*  @description: Callback for Save button
	***********************************************************************************/
	private void onSaveClicked() {
		// Handlers run before the dialog is dismissed, each receiving the same hour and minute.
		for (Handler h : m_listeners) {
			h.onSave(m_hourOfDay, m_minutes);
		}
		m_Dialog.dismiss();
	}
  
	/***********************************************************************************
	*  @description: Callback for Cancel button
	***********************************************************************************/
	private void onCancelClicked() {
		for (Handler h : m_listeners) {
			h.onCancel();
		}
		m_Dialog.dismiss();
	}

	public void subscribeListener(Handler h) {
		m_listeners.add(h);
	}

	public void unsubscribeListener(Handler h) {
		// Removes only the first matching entry.
		m_listeners.remove(h);
	}

}
