/*
 * Collects a title, a description and an email-to-self choice for a picture, then hands them to
 * PictureSubmit together with the file name and location extras this screen itself received. The
 * back button finishes the screen, and the next button runs onNext, which will not continue while
 * the description is empty. The next button starts disabled and is enabled by checkEnableNext at
 * the end of onCreate.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MobiMelder.Activity.R;

public class PictureTitleDesc extends Activity {
	private static String CLASSNAME = "PictureTitleDesc";

	private EditText m_titleTextView;
	private EditText m_descriptionTextView;
	private CheckBox m_cbSendEmail;
	private Button m_back, m_next;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.picturetitledesc);

		m_titleTextView = (EditText) findViewById(R.id.etTitle);
		m_descriptionTextView = (EditText) findViewById(R.id.etDescription);
		m_cbSendEmail = (CheckBox) findViewById(R.id.cbEmail);

		m_back = (Button) findViewById(R.id.CamTerug);
		m_next = (Button) findViewById(R.id.CamOK);

		// De OK knop is eerst uitgeschakeld
		m_next.setEnabled(false);

		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		m_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});

		// Tot slot moet de controle altijd uitgevoerd worden
		checkEnableNext();
	}

	/**
	 * Only the description is required, so an empty title passes through unchanged. On success the
	 * next screen is started without finishing this one, so returning from it lands back here with
	 * the fields still filled in.
	 */
	private void onNext() {

		Intent intent = new Intent();

		String title = m_titleTextView.getText().toString();
		String description = m_descriptionTextView.getText().toString();
		Boolean sendEmail = m_cbSendEmail.isChecked();

		// A description made only of spaces is not empty by this test and is accepted.
		if ((description == null) || (description.equals(""))) {
			final CustomAlertDialog alert = new CustomAlertDialog(this);
			alert.setTitle(
					getString(R.string.picture_info_empty_titledescription_title))
					.setMessage(
							getString(R.string.picture_info_empty_titledescription_message))
					.setPositiveButton(
							getString(R.string.picture_info_empty_titledescription_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									alert.dismiss();
								}
							});
			alert.show();
		} else {
			// The file name and location are copied from this screen's own intent, so the previous
			// screen must supply both extras under the PictureSubmit keys.
			intent.putExtra(
					PictureSubmit.PICTURE_FILENAME,
					this.getIntent().getExtras()
							.getString(PictureSubmit.PICTURE_FILENAME));
			intent.putExtra(
					PictureSubmit.PICTURE_LOCATION,
					(Parcelable) this.getIntent().getExtras()
							.getParcelable(PictureSubmit.PICTURE_LOCATION));
			intent.putExtra(PictureSubmit.PICTURE_TITLE, title);
			intent.putExtra(PictureSubmit.PICTURE_DESCRIPTION, description);
			intent.putExtra(PictureSubmit.PICTURE_SENDEMAILTOSELF, sendEmail);

			intent.setClassName("com.welrovo.MobiMelder.Activity",
					"com.welrovo.MoForMobile.Activity.PictureSubmit");

			startActivity(intent);
		}
	}

	private void onBack() {

		finish();
	}

	/**
	 * Enables the next button without any condition, so it is usable as soon as the screen
	 * appears.
	 */
	private void checkEnableNext() {

		m_next.setEnabled(true);
	}
}
