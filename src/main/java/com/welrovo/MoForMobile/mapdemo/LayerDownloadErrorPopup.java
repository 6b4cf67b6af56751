/*
 * Shows a dialog that reports a layer download error and has a hide button that cancels it.
 */
package com.welrovo.MoForMobile.mapdemo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.welrovo.MobiMelder.Activity.R;

public class LayerDownloadErrorPopup
{            	
    private Dialog m_dialog;
    
    public LayerDownloadErrorPopup()
    {
    }

    public void showPopup(Context c)
    {
    	try
    	{

    	  // A dialog from an earlier call is cancelled first, so repeated errors leave only one on
    	  // screen.
    	  if (m_dialog != null)
    		  m_dialog.cancel();

    	  m_dialog = new Dialog(c, R.style.Theme_CustomDialog);

    	  m_dialog.setContentView(R.layout.layerdownload_error);

    	  ImageButton hideButton = (ImageButton) m_dialog.findViewById(R.id.button_hide);

    	  hideButton.setOnClickListener( new View.OnClickListener() 
    	  {
	  			@Override
	  			public void onClick(View arg0)
	  			{
	  				hidePopup();
	  			}
    	  });

    	  m_dialog.show();

    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
     }
	
	public void hidePopup()
	{
		// Does nothing before the first showPopup.
		if (m_dialog != null)
		{
			m_dialog.cancel();
		}
	}

}
