/*
 * Collects the street, house number, description and e-mail-to-self choice for a picture and
 * passes them on to PictureSubmit. onCreate wires up the layout and puts a digit-only filter on
 * the house number. onNext joins the street and number into a title and refuses an empty
 * description with a dialog. Otherwise it forwards the picture file name and location from its own
 * intent, together with the new fields.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MobiMelder.Activity.R;

public class PictureStreetDesc extends Activity {

	private EditText m_descriptionTextView;
	private EditText m_homeNumberEditText;
	private TextView m_streetTextView;
	private CheckBox m_cbSendEmail;
	
	private Button m_back;
	private Button m_next;
	
	private static String CLASSNAME = "PictureStreetDesc";
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.pictureinfo);
        
        m_streetTextView = (TextView) findViewById(R.id.acStreet);
        m_homeNumberEditText = (EditText) findViewById(R.id.etHomeNumber);
        
        // Keeps only digits in text inserted into the house number. The span-builder branch edits
        // the source in place; the other branch builds a new string.
        InputFilter filter = new InputFilter() {
        	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {        		
        		if (source instanceof SpannableStringBuilder) {
        	           SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;        	          
        	            
        	           // Walks backwards so each delete leaves the indexes still to be checked
        	           // unchanged. Characters past source index 2 are removed too, so a source of
        	           // "12a45" becomes "12".
        	           for (int i = end - 1; i >= start; i--) { 
        	               char currentChar = source.charAt(i);     	
        	               
        	               if (!Character.isDigit(currentChar) || i > 2) {
        	            	   sourceAsSpannableBuilder.delete(i, i+1);
        	               }    
        	           }     
        	           return source;
        	      } else {
        	           StringBuilder filteredStringBuilder = new StringBuilder();
        	           
        	           // Example: a plain "1a2" source becomes "12".
        	           for (int i = 0; i < end; i++) {
        	               char currentChar = source.charAt(i);               
        	               if (Character.isDigit(currentChar)) {
        	                  filteredStringBuilder.append(currentChar);
        	               }
        	           }              
        	           source = filteredStringBuilder.toString();
        	      }   
        		
                return source;
        	}
        };
        m_homeNumberEditText.setFilters(new InputFilter[] {filter});
                
        m_descriptionTextView = (EditText) findViewById(R.id.etDescription);
        m_cbSendEmail = (CheckBox) findViewById(R.id.cbEmail);
        
        m_back = (Button) findViewById(R.id.CamTerug);
        m_next = (Button) findViewById(R.id.CamOK);

        // Next starts disabled, and checkEnableNext, run at the end of onCreate, switches it back
        // on.
        m_next.setEnabled(false);
        
        m_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });
        m_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNext();
            }
        });
        
        checkEnableNext();
	}
	
	private void onNext() {
		
		Intent intent = new Intent();
		
		String title = m_streetTextView.getText().toString();
		String description = m_descriptionTextView.getText().toString();
		
		String homeNumber = m_homeNumberEditText.getText().toString();
		// Example: street "Station Road" and number "12" give the title "Station Road 12"; an
		// empty number leaves the street alone.
		if (homeNumber.length() > 0) {
			title = title + " " + homeNumber;
		}
		
		Boolean sendEmail = m_cbSendEmail.isChecked();
		
		// Only the description is required; the street and number may be empty.
		if (description == null || description.equals("")) {
			
			final CustomAlertDialog alert = new CustomAlertDialog(PictureStreetDesc.this);
    		alert.setTitle(PictureStreetDesc.this.getString(R.string.picture_info_empty_titledescription_title))
    		.setMessage(PictureStreetDesc.this.getString(R.string.picture_info_empty_titledescription_message))
            .setPositiveButton(PictureStreetDesc.this.getString(R.string.picture_info_empty_titledescription_ok), new View.OnClickListener() {
            	public void onClick(View arg0) {
            		alert.dismiss();
            	}
            });
    		alert.show();
		} else {
		
			// The file name and location are read from this activity's own extras under the same
			// keys and handed on unchanged.
			intent.putExtra(PictureSubmit.PICTURE_FILENAME, getIntent().getExtras().getString(PictureSubmit.PICTURE_FILENAME));
			// The cast selects the Parcelable overload of putExtra for the generic getParcelable
			// result.
			intent.putExtra(PictureSubmit.PICTURE_LOCATION, (Parcelable)getIntent().getExtras().getParcelable(PictureSubmit.PICTURE_LOCATION));
			
			intent.putExtra(PictureSubmit.PICTURE_TITLE, title);
			intent.putExtra(PictureSubmit.PICTURE_DESCRIPTION, description);
			intent.putExtra(PictureSubmit.PICTURE_SENDEMAILTOSELF, sendEmail);
			
			intent.setClassName("com.welrovo.MobiMelder.Activity", "com.welrovo.MoForMobile.Activity.PictureSubmit");
			
			startActivity(intent);
		}
	}
	
	private void onBack() {
		// Back only closes this screen, leaving the picture file on disk.
		finish();
	}
	
	private void checkEnableNext() {

		// Enables Next without checking any field.
		m_next.setEnabled(true);
	}
}
