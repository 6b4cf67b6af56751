/*
 * Screen for choosing a manual upload route, by PC or by phone network. It inflates the upload
 * layout, looks up the three buttons and wires cancel to close the screen. The alert helpers each
 * show one dialog with an OK button that also closes the screen, and startUploadService starts the
 * upload service by explicit class name.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

/**
 * This Activiy is used for selecting a manual upload option. (By PC/GSM)
*/
public class Uploadscherm extends Activity {

	/**
	 * Reused on every startUploadService call, which sets the component again each time.
	 */
	private Intent myIntent = new Intent();
	private Button m_bGSM;
	private Button m_bPC;
	private Button m_bAnnuleer;
	/**
	 * Holds the most recent alert; each helper builds a new dialog and overwrites this field.
	 */
	private AlertDialog m_alertDialog;
	private ConnectivityManager m_connectManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);

		initControls();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*****************************************************************************************
	 ** Event Handlers *
  ****************************************************************************************/

	private void initControls() {
		m_bGSM = (Button) findViewById(R.id.GSM);
		m_bPC = (Button) findViewById(R.id.PC);
		m_bAnnuleer = (Button) findViewById(R.id.Annuleer);

		// Cancel simply finishes, returning to the previous activity on the stack.
		m_bAnnuleer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/*****************************************************************************************
	 ** ALERTS *
	*****************************************************************************************/

	protected void showUploadBusyAlert() {

		// The dialog is created first and then titled, worded and given a positive button.
		// Pressing OK dismisses it and finishes the activity, and the helpers below follow the
		// same pattern.
		m_alertDialog = new AlertDialog.Builder(this).create();
		m_alertDialog.setTitle("Upload Cancelled!");
		m_alertDialog
				.setMessage("Automatic upload already started!");
		m_alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		m_alertDialog.show();
	}
	
	
	protected void showUploadCancelAlert() {

		m_alertDialog = new AlertDialog.Builder(this).create();
		m_alertDialog.setTitle("Upload Cancelled!");
		m_alertDialog
				.setMessage("You can not upload files when there is no internet connection!");
		m_alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		m_alertDialog.show();
	}

	protected void zipcreatealert() {

		m_alertDialog = new AlertDialog.Builder(this).create();
		// Only informs the user; this method starts no file work itself.
		m_alertDialog.setTitle("Creating files!");
		m_alertDialog
				.setMessage("Preparing files for upload via PC. This will be a zipfile.");
		m_alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		m_alertDialog.show();
	}
	
	protected void showUploadAlert() {

		m_alertDialog = new AlertDialog.Builder(this).create();
		m_alertDialog.setTitle("Upload");
		m_alertDialog
				.setMessage("De upload gaat nu starten. Je kan ondertussen verder data verzamelen..");
		m_alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		m_alertDialog.show();
	}
	
	// Start de service
	protected void startUploadService() {
		// The component is named by package and class. Calling startService on a running service
		// delivers another start request rather than a second instance.
		myIntent.setClassName("com.welrovo.MobiMelder.Activity",
				"com.welrovo.MoForMobile.Services.UploadService");
		startService(myIntent);
	}
}
