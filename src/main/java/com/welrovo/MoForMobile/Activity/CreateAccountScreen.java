/*
 * Collects name, password, email and phone, validates them in a fixed order and submits an
 * account-creation request through the shared AccountManager, with results shown in dialogs.
 * onSave stops at the first failed check and shows its message. When every check passes, it stores
 * the data on the manager, registers this activity as its listener, starts the request and shows a
 * wait dialog. The outcome arrives through onAccountSuccess or onAccountFailed, and onDestroy
 * removes the registration.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Registration.AccountManager;
import com.welrovo.MoForMobile.Registration.IAccountManagerListener;
import com.welrovo.MobiMelder.Activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAccountScreen extends Activity implements IAccountManagerListener {
	// My class name
	private static String CLASSNAME = "CreateAccountScreen";

	private EditText m_et_firstname;
	private EditText m_et_lastname;
	private EditText m_et_password;
	private EditText m_et_email;
	private EditText m_et_phone;

	private CheckBox m_cbTermsOfUse;
	private TextView m_tvTermsofuse;
	
	private Button m_cancel;
	private Button m_save;

	private CustomAlertDialog m_invalid_input_dialog;
	/**
	 * Set only after startCreateAccount returns without throwing; it stays null when the first
	 * attempt fails in that call.
	 */
	private CustomAlertDialog m_waiting_dialog;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.create_account);

		m_et_firstname = (EditText) findViewById(R.id.etFirstname);
		m_et_lastname = (EditText) findViewById(R.id.etLastname);
		m_et_password = (EditText) findViewById(R.id.etPassword);
		m_et_phone = (EditText) findViewById(R.id.etPhone);
		m_et_email = (EditText) findViewById(R.id.etEmail);
		m_cancel = (Button) findViewById(R.id.bBack);
		m_save = (Button) findViewById(R.id.bSave);

		m_cbTermsOfUse = (CheckBox)findViewById(R.id.cb_termsofuse);
		m_tvTermsofuse = (TextView)findViewById(R.id.tv_termsofuse);
		// LinkMovementMethod makes the links inside the terms-of-use text clickable.
		m_tvTermsofuse.setMovementMethod(LinkMovementMethod.getInstance());
		
		m_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		m_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Unregistering here keeps a late account result from reaching a destroyed screen.
		super.onDestroy();

		// Unsubscribe listener
		AppManagerSingleton.getAccountManager().unsubscribeListener(
				CreateAccountScreen.this);
	}

	// ********************************************************************
	// Click handlers
	// ********************************************************************

	public void onSave() {
		String firstname = m_et_firstname.getText().toString();
		String lastname = m_et_lastname.getText().toString();
		String password = m_et_password.getText().toString();
		String email = m_et_email.getText().toString();
		String phone = m_et_phone.getText().toString();

		boolean is_termsofuse_ok = m_cbTermsOfUse.isChecked();

		boolean error = false;
		String errorTitle = "";
		String errorMessage = "";

		// The checks run in else-if order, so only the first failure is reported: last name, then
		// first name, password, email and terms of use.
		if (lastname == null || lastname.length() == 0) {
			error = true;
			errorTitle = getString(R.string.account_screen_empty_lastname_title);
			errorMessage = getString(R.string.account_screen_empty_lastname_message);
		}
		else if (firstname == null || firstname.length() == 0) {
			error = true;
			errorTitle = getString(R.string.account_screen_empty_firstname_title);
			errorMessage = getString(R.string.account_screen_empty_firstname_message);
		}

		else if (password == null || password.length() < 5) {
			error = true;
			errorTitle = getString(R.string.account_screen_empty_password_title);
			errorMessage = getString(R.string.account_screen_empty_password_message);
		}

		else if (email == null || !isEmailValid(email)) {
			error = true;
			errorTitle = getString(R.string.account_screen_empty_email_title);
			errorMessage = getString(R.string.account_screen_empty_email_message);
		}
		
		else if (!is_termsofuse_ok) {
			error = true;
			errorTitle = getString(R.string.account_screen_termsofuse_not_ok_title);
			errorMessage = getString(R.string.account_screen_termsofuse_not_ok_message);
		}
	
		// Check if we need to display an error message
		if (error) {
			final CustomAlertDialog alert = new CustomAlertDialog(
					CreateAccountScreen.this);
			alert.setTitle(errorTitle).setMessage(errorMessage)

			// Text and action
			.setPositiveButton(
					getString(R.string.account_screen_alert_ok),
					new View.OnClickListener() {
						public void onClick(View arg0) {
							alert.dismiss();
						}
					});

			// The user can only close the alert with OK; the fields stay as typed.
			alert.setCancelable(false);
			alert.show();

		} else {
			AccountManager accountManager = AppManagerSingleton
					.getAccountManager();

			// Set the Account Data (to restore upon failed Account)
			accountManager.setAccountData(firstname, lastname, password, email,
					phone);

			// Make sure we won't have duplicate listeners
			accountManager.unsubscribeListener(CreateAccountScreen.this);
			// Registration comes before startCreateAccount so that the manager's result can reach
			// this activity.
			accountManager.subscribeListener(CreateAccountScreen.this);

			try {
				accountManager.startCreateAccount();

				// Display waiting account dialog
				m_waiting_dialog = new CustomAlertDialog(
						CreateAccountScreen.this);
				displayWaitDialog();
			} catch (Exception e) {
				e.printStackTrace();
				// A thrown exception becomes a failure with e.toString() as the response, which is
				// never null.
				onAccountFailed(e.toString());
			}

		}// else - No errors
	}

	// *****************************************************************
	// Implementing the abstract methods from IAccountManagerListener
	// *****************************************************************
	@Override
	public void onAccountSuccess() {
		// Dismisses the wait dialog shown by onSave once the request had started.
		m_waiting_dialog.dismiss();

		String message = getString(R.string.account_created_success_message);

		final CustomAlertDialog alert = new CustomAlertDialog(
				CreateAccountScreen.this);
		alert.setTitle(
				getString(R.string.account_created_success_title))
				.setMessage(message)

				// Text and action
				.setPositiveButton(
						getString(R.string.account_created_success_ok),
						new View.OnClickListener() {
							public void onClick(View arg0) {
								alert.dismiss();
								// Confirming success closes the screen as well as the dialog.
								finish();
							}
						});

		alert.setCancelable(false);
		alert.show();

	}

	@Override
	public void onAccountFailed(String response) {
		// The null check handles a failure raised from onSave's catch block before any wait dialog
		// existed.
		if (m_waiting_dialog != null)
			m_waiting_dialog.dismiss();

		String message = getString(R.string.account_created_failed_general_message);

		// If it is because the user name is already taken
		if (response.contains("]]~Error 307")) {
			message = getString(R.string.account_created_failed_username_exists_message);
		}

		final CustomAlertDialog alert = new CustomAlertDialog(
				CreateAccountScreen.this);
		alert.setTitle(getString(R.string.account_created_failed_title))
				.setMessage(message)

				// Text and action
				.setPositiveButton(
						getString(R.string.account_created_failed_ok),
						new View.OnClickListener() {
							public void onClick(View arg0) {
								alert.dismiss();
							}
						});

		alert.setCancelable(false);
		alert.show();
	}

	// Display the waiting for response from the server dialog box.
	private void displayWaitDialog() {
		m_waiting_dialog
				.setTitle(
						getString(R.string.account_screen_creating_account_title))
				.setMessage(
						getString(R.string.account_screen_creating_account_message));

		m_waiting_dialog.setCancelable(false);
		// The wait dialog cannot be cancelled, so it stays until one of the listener callbacks
		// dismisses it.
		m_waiting_dialog.show();
	}

	// validating email id
	private static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;

		// The pattern is compiled again on every call.
		Pattern pattern = Pattern
				.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
