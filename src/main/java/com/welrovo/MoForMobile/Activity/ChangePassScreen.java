/*
 * Collects an email address, checks it and starts a forgot-password request through the shared
 * ForgotPassManager, then reports the result in dialogs. onCreate fills the field from the
 * manager's stored m_email. Save runs onSave, which stores the email on the manager, registers
 * this activity as its listener, starts the request and shows a wait dialog. The result comes back
 * through onForgotPassSuccess or onForgotPassFailed. onForgotPassFailed is also called directly
 * when starting the request throws. onDestroy removes the listener registration.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Registration.AccountManager;
import com.welrovo.MoForMobile.Registration.ForgotPassManager;
import com.welrovo.MoForMobile.Registration.IForgotPassManagerListener;
import com.welrovo.MobiMelder.Activity.R;

public class ChangePassScreen extends Activity implements IForgotPassManagerListener
{
	// My class name
	private static String CLASSNAME = "ChangePassScreen";

	private EditText m_et_email;

	private Button m_cancel;
	private Button m_ok;

	private CustomAlertDialog m_invalid_input_dialog;
	/**
	 * Created in onSave only after startForgotPass returns, so it stays null until the first
	 * request has started.
	 */
	private CustomAlertDialog m_waiting_dialog;

	// ********************************************************************
	// Activity Life cycle methods
	// ********************************************************************
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.forgot_pass);

		m_et_email = (EditText) findViewById(R.id.etEmail);

		// Restore the forgot pass data fields.
		ForgotPassManager forgotPassMgr = AppManagerSingleton.getForgotPassManager();
		// m_email holds whatever the manager last stored, so a screen opened again after an
		// attempt shows that address.
		m_et_email.setText(forgotPassMgr.m_email);

		m_cancel = (Button) findViewById(R.id.bBack);
		m_ok = (Button) findViewById(R.id.bSave);

		m_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		m_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSave();
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		// Leaving the manager's listener list here keeps a late result from reaching a destroyed
		// screen.
		super.onDestroy();

		// Unsubscribe listener
		AppManagerSingleton.getForgotPassManager().unsubscribeListener(this);
	}

	// ********************************************************************
	// Click handlers
	// ********************************************************************

	public void onSave()
	{
		String email = m_et_email.getText().toString();
		boolean error = false;
		String errorTitle = "";
		String errorMessage = "";

		// An empty field and a malformed address both fail AccountManager.isEmailValid and get the
		// same empty-email message.
		if (email == null || !AccountManager.isEmailValid(email))
		{
			error = true;
			errorTitle = getString(R.string.forgot_pass_empty_email_title);
			errorMessage = getString(R.string.forgot_pass_empty_email_message);
		}

		// Check if we need to display an error message
		if (error)
		{
			// The alert cannot be cancelled, so only its OK button closes it, and the typed email
			// stays in the field for correction.
			final CustomAlertDialog alert = new CustomAlertDialog(ChangePassScreen.this);
			alert.setTitle(errorTitle).setMessage(errorMessage)

			// Text and action
			.setPositiveButton(getString(R.string.forgot_pass_alert_ok), new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					alert.dismiss();
				}
			});

			alert.setCancelable(false);
			alert.show();

		}
		else
		{
			ForgotPassManager forgotPassManager = AppManagerSingleton.getForgotPassManager();

			// Set the ForgotPass Data (to restore upon failed ForgotPass)
			forgotPassManager.setForgotPassData(email);

			// Make sure we won't have duplicate listeners
			forgotPassManager.unsubscribeListener(this);
			// The listener has to be registered before startForgotPass so that the manager's
			// result can reach this activity.
			forgotPassManager.subscribeListener(this);

			try
			{
				// The wait dialog is created only if startForgotPass returns without throwing; on
				// an exception the failure dialog is shown and the form stays editable.
				forgotPassManager.startForgotPass();

				// Display waiting ForgotPass dialog
				m_waiting_dialog = new CustomAlertDialog(ChangePassScreen.this);
				displayWaitDialog();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Exceptions from starting the request go down the same path as a failure reported
				// by the manager; onForgotPassFailed ignores the text passed to it.
				onForgotPassFailed(e.toString());
			}

		}// else - No errors
	}

	// *****************************************************************
	// Implementing the abstract methods from IForgotPassManagerListener
	// *****************************************************************

	@Override
	public void onForgotPassSuccess()
	{
		// Dismisses the wait dialog that onSave showed after the request started.
		m_waiting_dialog.dismiss();

		String message = getString(R.string.forgot_pass_success_message);

		final CustomAlertDialog alert = new CustomAlertDialog(ChangePassScreen.this);
		alert.setTitle(getString(R.string.forgot_pass_success_title)).setMessage(message)

		// Text and action
		.setPositiveButton(getString(R.string.forgot_pass_success_ok), new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				alert.dismiss();
				// Confirming success also closes this screen, returning to the previous activity.
				finish();
			}
		});

		alert.setCancelable(false);
		alert.show();

	}

	@Override
	public void onForgotPassFailed(String response)
	{
		// The null check covers a failure raised from onSave's catch block before any wait dialog
		// was created.
		if (m_waiting_dialog != null)
			m_waiting_dialog.dismiss();

		// Every failure gets the same general message, whatever the response text says.
		String message = getString(R.string.forgot_pass_failed_general_message);

		final CustomAlertDialog alert = new CustomAlertDialog(ChangePassScreen.this);
		alert.setTitle(getString(R.string.forgot_pass_failed_title)).setMessage(message)

		// Text and action
		.setPositiveButton(getString(R.string.forgot_pass_failed_ok), new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				alert.dismiss();
			}
		});

		alert.setCancelable(false);
		alert.show();
	}

	// Display the waiting for response from the server dialog box.
	private void displayWaitDialog()
	{
		m_waiting_dialog.setTitle(getString(R.string.forgot_pass_waiting_response_title)).setMessage(getString(R.string.forgot_pass_waiting_response_message));

		// Because it cannot be cancelled, the wait dialog stays up until a success or failure
		// callback dismisses it.
		m_waiting_dialog.setCancelable(false);
		m_waiting_dialog.show();
	}
}
