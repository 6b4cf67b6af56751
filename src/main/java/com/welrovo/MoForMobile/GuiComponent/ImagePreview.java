/*
 * Shows one picture slot that switches between an empty state, with only the add button visible,
 * and a filled state, with the image and the close button visible. The constructor looks up the
 * three child views once and gives each a fixed click handler. Each handler forwards to whichever
 * outside listener was stored later through the setters, passing its own view, so listeners can be
 * set or replaced at any time after construction. setImage(String) decodes the file and hands the
 * bitmap to setImage(Bitmap), which sets all three visibilities.
 */
package com.welrovo.MoForMobile.GuiComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovo.MobiMelder.Activity.R;

public class ImagePreview {

	private ImageView m_imageView;
	private Button m_closeButton;
	private Button m_emptyButton;
	private OnClickListener m_imageClickListener;
	private OnClickListener m_imageAddClickListener;
	private OnClickListener m_deleteImageClickListener;
	
	public ImagePreview( LinearLayout imagePreviewLayout, Context context )
	{
		m_imageView = (ImageView) imagePreviewLayout.findViewById( R.id.iv_picture );
		m_closeButton = (Button) imagePreviewLayout.findViewById( R.id.b_close );
		m_emptyButton = (Button) imagePreviewLayout.findViewById( R.id.b_new_image );

		m_closeButton.setOnClickListener
		( new OnClickListener()
		{
			public void onClick( View v )
			{
				// Until a listener is set, the click is ignored rather than failing on a null
				// field.
				if( m_deleteImageClickListener != null )
					m_deleteImageClickListener.onClick( m_closeButton );
			}
		} );
		
		
		m_emptyButton.setOnClickListener
		( new OnClickListener()
		{
			public void onClick( View v )
			{
				if( m_imageAddClickListener != null )
					m_imageAddClickListener.onClick( m_emptyButton );
			}
		} );
		
		m_imageView.setOnClickListener
		( new OnClickListener()
		{
			public void onClick( View v )
			{
				if( m_imageClickListener != null )
					m_imageClickListener.onClick( m_imageView );
			}
		} );
	}

	public void setOnImageClickListener( OnClickListener listener )
	{
		m_imageClickListener = listener;
	}
	
	public void setOnImageAddClickListener( OnClickListener listener )
	{
		m_imageAddClickListener = listener;
	}
	
	public void setOnDeleteImageClickListener( OnClickListener listener )
	{
		m_deleteImageClickListener = listener;
	}
	
	public void setImage( Bitmap bm )
	{
		m_imageView.setImageBitmap( bm );
		m_imageView.setVisibility( View.VISIBLE );
		// GONE also removes the add button from the layout pass, so the image takes its place
		// instead of leaving a blank gap.
		m_emptyButton.setVisibility( View.GONE );
		m_closeButton.setVisibility( View.VISIBLE );
	}
	
	public void setImage( String filePath )
	{
		
		//Loading image:
		Bitmap bitmap = BitmapFactory.decodeFile( filePath );
		
		// BitmapFactory.decodeFile returns null for a file it cannot decode, and that null is
		// passed on unchanged, so the view still switches to the filled state.
		setImage( bitmap );
	}
	
	
}
