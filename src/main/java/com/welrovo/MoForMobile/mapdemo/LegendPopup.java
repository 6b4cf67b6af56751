/*
 * Shows the legend layout in a custom-themed dialog whose hide button cancels it. showPopup first
 * cancels any dialog it opened before, so one instance never shows two at once.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.welrovo.MobiMelder.Activity.R;

public class LegendPopup
{
	private Dialog m_dialog;

	public void showPopup(Context c)
	{
		try
		{
			if (m_dialog != null)
			{
				m_dialog.cancel();
			}

			m_dialog = new Dialog(c, R.style.Theme_CustomDialog);

			m_dialog.setContentView(R.layout.legendpopup);

			ImageButton hideButton = (ImageButton) m_dialog.findViewById(R.id.button_hide);
			hideButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					hidePopup();
				}
			});

			m_dialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing before the first showPopup.
	 */
	public void hidePopup()
	{
		if (m_dialog != null)
		{
			m_dialog.cancel();
		}
	}
}
