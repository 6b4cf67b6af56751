/*
 * Shows the info layout with clickable terms-of-use links and a version line.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.welrovo.MobiMelder.Activity.R;

public class InfoScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// Terms of use
		TextView tvTermsOfUse = (TextView) findViewById(R.id.tv_info_termsofuse);
		tvTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());

		// Application version
		TextView tvVersion = (TextView) findViewById(R.id.tv_info_version);

		// The config_app_version string is inserted into the format placeholders of info_version.
		String text = String.format(
				getString(R.string.info_version),
				getString(R.string.config_app_version));

		tvVersion.setText(text);
	}

}
