/*
 * Drives the account screens end to end through the inherited m_host, and checks both the dialog
 * each save answers with and what m_server stores. Each click is followed by m_host.settle(),
 * whose result the tests take as the screen now in front. filledInAccountForm gives a create form
 * that passes every check, and the field test breaks one field at a time from it. The
 * forgotten-password tests reach ChangePassScreen through the login screen, and the edit test
 * starts from a registered install at Main.
 */
package com.welrovo.MoForMobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welrovo.MobiMelder.Activity.Host;
import com.welrovo.MobiMelder.Activity.R;

import org.json.JSONObject;
import org.junit.Test;

/** J4, J5 and J6: create an account, ask for a new password, edit the account. */
public class AccountTest extends ServerTest {

	/** From a new install's start, the screen that this button of LoginStartScreen opens. */
	private Activity fromLoginStart(int button) {
		// A new install starts at LoginStartScreen, so the settled screen is the one whose button
		// gets clicked.
		m_host.launch();
		m_host.settle().findViewById(button).performClick();
		return m_host.settle();
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Saves and returns the message of the dialog that answers, closing it with its OK. */
	private String save(Activity activity) {
		activity.findViewById(R.id.bSave).performClick();
		// The dialog is only looked up after the click's work has settled.
		m_host.settle();
		Dialog dialog = Host.dialog();
		// The message is read before OK closes the dialog.
		String message = Host.message(dialog);
		dialog.findViewById(R.id.bCustomAlertDialogOK).performClick();
		// Settling after OK lets any screen change that follows a save, such as the return to
		// LoginStartScreen, take effect before the caller checks m_host.front().
		m_host.settle();
		return message;
	}

	private Activity filledInAccountForm(String email) {
		Activity create = fromLoginStart(R.id.bStartRegister);
		assertTrue(create instanceof CreateAccountScreen);
		type(create, R.id.etFirstname, "Lotte");
		type(create, R.id.etLastname, "Claes");
		type(create, R.id.etEmail, email);
		type(create, R.id.etPhone, "014400402");
		type(create, R.id.etPassword, "zebrapad9");
		((CheckBox) create.findViewById(R.id.cb_termsofuse)).setChecked(true);
		return create;
	}

	@Test
	public void newAccountIsCreatedOnTheServer() throws Exception {
		Activity create = filledInAccountForm("lotte.claes@turnhout.be");
		assertEquals(create.getString(R.string.account_created_success_message), save(create));
		JSONObject account = m_server.account("lotte.claes@turnhout.be");
		assertEquals("Claes", account.getString("lastname"));
		// The server holds the password exactly as it was typed.
		assertEquals("zebrapad9", account.getString("password"));
		// A created account sends the user back to the start screen.
		assertTrue(m_host.front() instanceof LoginStartScreen);
	}

	@Test
	public void emailWithALongTopLevelDomainIsAccepted() throws Exception {
		Activity create = filledInAccountForm("lotte.claes@turnhout.vlaanderen");
		assertEquals(create.getString(R.string.account_created_success_message), save(create));
		assertEquals("Claes", m_server.account("lotte.claes@turnhout.vlaanderen").getString("lastname"));
	}

	@Test
	public void eachFieldCheckShowsItsDialog() throws Exception {
		Activity create = filledInAccountForm("lotte.claes@turnhout.be");
		// Each broken field is put right before the next one is broken, so every save fails on
		// exactly one check and shows that check's own message.
		type(create, R.id.etLastname, "");
		assertEquals(create.getString(R.string.account_screen_empty_lastname_message), save(create));
		type(create, R.id.etLastname, "Claes");
		type(create, R.id.etFirstname, "");
		assertEquals(create.getString(R.string.account_screen_empty_firstname_message), save(create));
		type(create, R.id.etFirstname, "Lotte");
		// A four-character password is not empty, yet it gets the empty-password message, so that
		// check also refuses short passwords.
		type(create, R.id.etPassword, "zebr");
		assertEquals(create.getString(R.string.account_screen_empty_password_message), save(create));
		type(create, R.id.etPassword, "zebrapad9");
		// An address with no dot after the @ is refused with the email message.
		type(create, R.id.etEmail, "lotte.claes@turnhout");
		assertEquals(create.getString(R.string.account_screen_empty_email_message), save(create));
		type(create, R.id.etEmail, "lotte.claes@turnhout.be");
		((CheckBox) create.findViewById(R.id.cb_termsofuse)).setChecked(false);
		assertEquals(create.getString(R.string.account_screen_termsofuse_not_ok_message), save(create));
		// None of the refused saves reached the server.
		assertNull(m_server.account("lotte.claes@turnhout.be"));
	}

	@Test
	public void knownEmailIsRefusedAsExisting() throws Exception {
		// This email already has an account on the test server.
		Activity create = filledInAccountForm("jan.peeters@turnhout.be");
		assertEquals(create.getString(R.string.account_created_failed_username_exists_message), save(create));
		// The existing account keeps its last name, and the form stays in front.
		assertEquals("Peeters", m_server.account("jan.peeters@turnhout.be").getString("lastname"));
		assertTrue(m_host.front() instanceof CreateAccountScreen);
	}

	private Activity forgotPassword() {
		// The lost-password button sits on the login screen that the start screen's login button
		// opens.
		fromLoginStart(R.id.bStartLogin).findViewById(R.id.bLostPass).performClick();
		Activity change = m_host.settle();
		assertTrue(change instanceof ChangePassScreen);
		return change;
	}

	@Test
	public void forgottenPasswordIsAnsweredForAKnownEmail() {
		Activity change = forgotPassword();
		type(change, R.id.etEmail, "an.janssens@turnhout.be");
		assertEquals(change.getString(R.string.forgot_pass_success_message), save(change));
	}

	@Test
	public void forgottenPasswordAfterAFirstStartWithoutServer() throws Exception {
		firstStartWithoutServer();
		Activity change = forgotPassword();
		type(change, R.id.etEmail, "an.janssens@turnhout.be");
		assertEquals(change.getString(R.string.forgot_pass_success_message), save(change));
	}

	@Test
	public void forgottenPasswordNeedsAnEmailTheServerKnows() {
		Activity change = forgotPassword();
		type(change, R.id.etEmail, "");
		assertEquals(change.getString(R.string.forgot_pass_empty_email_message), save(change));
		// An address the server does not know gets the general failure message rather than the
		// empty-email one.
		type(change, R.id.etEmail, "piet.smets@turnhout.be");
		assertEquals(change.getString(R.string.forgot_pass_failed_general_message), save(change));
	}

	@Test
	public void editedAccountChangesOnTheServer() throws Exception {
		startRegistered();
		m_host.front().findViewById(R.id.Account).performClick();
		Activity edit = m_host.settle();
		assertTrue(edit instanceof EditAccountScreen);
		// The edit form opens already filled with the account's current values.
		assertEquals("Peeters", ((EditText) edit.findViewById(R.id.etLastname)).getText().toString());
		type(edit, R.id.etLastname, "Peeters-Wouters");
		((CheckBox) edit.findViewById(R.id.cb_termsofuse)).setChecked(true);
		type(edit, R.id.etPassword, "kasseien7");
		assertEquals(edit.getString(R.string.account_edited_success_message), save(edit));
		JSONObject account = m_server.account("jan.peeters@turnhout.be");
		assertEquals("Peeters-Wouters", account.getString("lastname"));
		assertEquals("kasseien7", account.getString("password"));
		// After a successful edit the user is back at Main.
		assertTrue(m_host.front() instanceof Main);
	}
}
