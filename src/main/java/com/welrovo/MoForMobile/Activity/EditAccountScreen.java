package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.Registration.AccountManager;
import com.welrovo.MoForMobile.Registration.IAccountManagerListener;
import com.welrovo.MobiMelder.Activity.R;

/**
 * This screen is displayed when the user is registered and want to edit the
 * account information.
 */
public class EditAccountScreen extends Activity implements
		IAccountManagerListener {
	// My class name
	private static String CLASSNAME = "EditAccountScreen";

	private EditText m_et_firstname;
	private EditText m_et_lastname;
	private EditText m_et_password;
	private EditText m_et_email;
	private EditText m_et_phone;

	private CheckBox m_cb_termsofuse;
	
	private LinearLayout m_ll_passwordView;
	
	private Button m_cancel;
	private Button m_save;

	private CustomAlertDialog m_invalid_input_dialog;
	private CustomAlertDialog m_waiting_dialog;
	
	/**
	 * Set when the entered email differs from the stored one; it is never reset after onCreate and
	 * is read only by onAccountSuccess to choose the message.
	 */
	private boolean m_email_changed;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.edit_account);

		m_email_changed = false;
		
		m_et_firstname = (EditText) findViewById(R.id.etFirstname);
		m_et_lastname = (EditText) findViewById(R.id.etLastname);
		m_et_password = (EditText) findViewById(R.id.etPassword);
		m_et_phone = (EditText) findViewById(R.id.etPhone);
		m_et_email = (EditText) findViewById(R.id.etEmail);
		m_cb_termsofuse = (CheckBox) findViewById(R.id.cb_termsofuse);
		// Panel holding the new-password field; its visibility, not the field's text, decides
		// whether a password is sent.
		m_ll_passwordView = (LinearLayout) findViewById(R.id.ll_new_password);
		
		// Restore the account data fields.
		AccountManager accountMgr = AppManagerSingleton.getAccountManager();
		m_et_firstname.setText(accountMgr.m_firstname);
		m_et_lastname.setText(accountMgr.m_lastname);
		m_et_phone.setText(accountMgr.m_phone);
		m_et_email.setText(accountMgr.m_email);
		// We don't allow the user to change his email.
		m_et_email.setEnabled(false);
		// We don't update the password in the password field. This field needs
		// to be used only when the user wants to update his password.

		m_cancel = (Button) findViewById(R.id.bBack);
		m_save = (Button) findViewById(R.id.bSave);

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
		
		// This checkbox shows the password panel when checked and hides it with GONE otherwise;
		// onSave reads the panel's visibility.
		m_cb_termsofuse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked)
					m_ll_passwordView.setVisibility(View.VISIBLE);
				else
					m_ll_passwordView.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The AccountManager is app-wide, so the listener is removed here to stop callbacks
		// reaching a destroyed activity.
		super.onDestroy();

		// Unsubscribe listener
		AppManagerSingleton.getAccountManager().unsubscribeListener(
				EditAccountScreen.this);
	}

	// ********************************************************************
	// Click handlers
	// ********************************************************************

	public void onSave() {
		String firstname = m_et_firstname.getText().toString();
		String lastname = m_et_lastname.getText().toString();
		String password = m_et_password.getText().toString();
		
		// Password is only relevant if the terms of use checkbox was checked (to 
		// indicate that the user wants to change password).
		if (m_ll_passwordView.getVisibility() != View.VISIBLE)
			password = null;
	
		String email = m_et_email.getText().toString();
		
		// Requires the stored m_email to be non-null. Since the email field is disabled, this
		// normally matches the stored value.
		if (!AppManagerSingleton.getAccountManager().m_email.equals(email))
			m_email_changed = true;

		String phone = m_et_phone.getText().toString();

		boolean error = false;
		String errorTitle = "";
		String errorMessage = "";

		// Checks stop at the first failure: last name, first name, email, then the password only
		// while its panel is visible.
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
		else if (email == null || !AccountManager.isEmailValid(email)) {
			error = true;
			errorTitle = getString(R.string.account_screen_empty_email_title);
			errorMessage = getString(R.string.account_screen_empty_email_message);
		}
		else if (m_ll_passwordView.getVisibility() == View.VISIBLE && // Only if password changed
				(password == null || password.length() < 5)) {
			// Reached for a visible panel with fewer than 5 characters, e.g. "abcd"; a hidden
			// panel skips this because password was set to null.
			error = true;
			errorTitle = getString(R.string.account_screen_empty_password_title);
			errorMessage = getString(R.string.account_screen_empty_password_message);
		}

		// Check if we need to display an error message
		if (error) {
			final CustomAlertDialog alert = new CustomAlertDialog(
					EditAccountScreen.this);
			alert.setTitle(errorTitle).setMessage(errorMessage)

			// Text and action
			.setPositiveButton(
					getString(R.string.account_screen_alert_ok),
					new View.OnClickListener() {
						public void onClick(View arg0) {
							alert.dismiss();
						}
					});

			// Not cancelable, so the alert closes only through its OK button.
			alert.setCancelable(false);
			alert.show();

		} else {
			// With the panel hidden, null is passed as the password rather than whatever text the
			// field holds.
			AccountManager accountManager = AppManagerSingleton
					.getAccountManager();

			// Set the Account Data (to restore upon failed Account)
			accountManager.setAccountData(firstname, lastname, password, email,
					phone);

			// Make sure we won't have duplicate listeners
			accountManager.unsubscribeListener(EditAccountScreen.this);
			// Removing first keeps this screen registered once if Save is pressed again after a
			// failure.
			accountManager.subscribeListener(EditAccountScreen.this);

			try {
				// The wait dialog is shown only if startEditAccount returns without throwing.
				accountManager.startEditAccount();

				// Display waiting account dialog
				m_waiting_dialog = new CustomAlertDialog(EditAccountScreen.this);
				displayWaitDialog();
			} catch (Exception e) {
				e.printStackTrace();
				onAccountFailed(e.toString());
			}

		}// else - No errors
	}

	// *****************************************************************
	// Implementing the abstract methods from IAccountManagerListener
	// *****************************************************************
	@Override
	public void onAccountSuccess() {
		// The wait dialog is closed before the result dialog is built so it does not remain on
		// screen.
		m_waiting_dialog.dismiss();

		String message = getString(R.string.account_edited_success_message);
		
		// A changed email replaces the normal success text with the new-email message.
		if (m_email_changed)
			message = getString(R.string.account_edited_success_message_new_email);

		final CustomAlertDialog alert = new CustomAlertDialog(
				EditAccountScreen.this);
		alert.setTitle(
				getString(R.string.account_edited_success_title))
				.setMessage(message)

				// Text and action
				.setPositiveButton(
						getString(R.string.account_edited_success_ok),
						new View.OnClickListener() {
							public void onClick(View arg0) {
								alert.dismiss();
								finish();
							}
						});

		alert.setCancelable(false);
		alert.show();

	}

	@Override
	public void onAccountFailed(String response) {
		if (m_waiting_dialog != null)
			m_waiting_dialog.dismiss();
		
		// The response is searched for the error code as a substring; any other content keeps the
		// general message.
		String message = getString(R.string.account_edited_failed_general_message);
		
		// If it is because the user name is already taken
		if (response.contains("]]~Error 307")) {
			message = getString(R.string.account_edited_failed_username_exists_message);
		}

		final CustomAlertDialog alert = new CustomAlertDialog(
				EditAccountScreen.this);
		alert.setTitle(getString(R.string.account_edited_failed_title))
				.setMessage(message)

				// Text and action
				.setPositiveButton(
						getString(R.string.account_edited_failed_ok),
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
						getString(R.string.account_screen_editing_account_title))
				.setMessage(
						getString(R.string.account_screen_editing_account_message));

		// The wait dialog cannot be cancelled by the user; it closes only in onAccountSuccess or
		// onAccountFailed.
		m_waiting_dialog.setCancelable(false);
		m_waiting_dialog.show();
	}
}
