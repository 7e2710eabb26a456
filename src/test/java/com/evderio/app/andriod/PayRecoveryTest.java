/*
 * Covers both ways to a new payment password for user 7, who is logged in before each test. Modify
 * opens the confirm page with type 1, which asks for the current password first. Recovery checks
 * the real name and ID card number, sends a code by SMS or mail, and verifies that code before
 * opening the confirm page with type 3. Both flows end in setNewPassword, which types the password
 * twice and checks that the server now stores it.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evderio.app.andriod.page.security.PayPasswdGet1PageActivity;
import com.evderio.app.andriod.page.security.PayPasswdGet2PageActivity;
import com.evderio.app.andriod.page.security.PayPasswdPageActivity;
import com.evderio.app.andriod.page.wallet.ConfirmPaymentPasswordPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PayRecoveryTest extends AppTest {

	@Before
	public void login() {
		loggedIn(7);
	}

	/**
	 * Reads the confirm page's prompt, which tells which step the page is on.
	 */
	private static String prompt(Activity page) {
		return ((TextView) page.findViewById(R.id.payment_text)).getText().toString();
	}

	/** Gives a confirm page the new password twice; the server then holds it. */
	private static void setNewPassword(final Activity confirm, String password) throws Exception {
		// Waits for the new-password prompt and types the password, expects the repeat prompt and
		// types it again, then waits for the page to finish before reading user 7's stored
		// paypassword.
		waitFor(() -> prompt(confirm).equals(confirm.getString(R.string.text_reset_password_prompt)));
		typeKeys(confirm, password);
		assertEquals(confirm.getString(R.string.text_reset_password_prompt2), prompt(confirm));
		typeKeys(confirm, password);
		waitFor(() -> confirm.isFinishing());
		assertEquals(password, SERVER.state.user(7).get("paypassword"));
	}

	@Test
	public void modifyChecksTheCurrentPasswordThenTakesTheNewOneTwice() throws Exception {
		Activity passwd = Robolectric.buildActivity(PayPasswdPageActivity.class).setup().get();
		passwd.findViewById(R.id.my_settings_account_security_paypasswd_modify).performClick();
		Intent modify = shadowOf(passwd).getNextStartedActivity();
		assertEquals(1, modify.getIntExtra("type", 0));
		Activity confirm = Robolectric.buildActivity(ConfirmPaymentPasswordPageActivity.class, modify).setup().get();
		assertEquals(confirm.getString(R.string.text_reset_old_password_prompt), prompt(confirm));
		// 123456 is accepted as the current password. The move to the new-password prompt is
		// waited for rather than asserted, since it may come later.
		typeKeys(confirm, "123456");
		waitFor(() -> prompt(confirm).equals(confirm.getString(R.string.text_reset_password_prompt)));

		// Two different entries must be refused with the no-match toast, and the page goes back to
		// asking for a new password, which setNewPassword then waits for.
		typeKeys(confirm, "111111");
		typeKeys(confirm, "222222");
		assertEquals(confirm.getString(R.string.text_password_no_match), ShadowToast.getTextOfLatestToast());
		setNewPassword(confirm, "654321");
	}

	/**
	 * Opens the first recovery page with a fixed name and the given ID card number; whether next
	 * is enabled shows whether the number is accepted.
	 */
	private static PayPasswdGet1PageActivity identify(String idcard) {
		PayPasswdGet1PageActivity get1 = Robolectric.buildActivity(PayPasswdGet1PageActivity.class).setup().get();
		((EditText) get1.findViewById(R.id.my_settings_account_security_name)).setText("张三");
		((EditText) get1.findViewById(R.id.my_settings_account_security_idcard)).setText(idcard);
		return get1;
	}

	/**
	 * Clicks next, waits for the dialog that offers this delivery method, picks it, and returns
	 * the intent the page starts as it finishes.
	 */
	private static Intent codeSentTo(final PayPasswdGet1PageActivity get1, int method) throws Exception {
		get1.findViewById(R.id.my_settings_account_security_next).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(method) != null);
		Dialog methods = ShadowAlertDialog.getLatestAlertDialog();
		methods.findViewById(method).performClick();
		waitFor(() -> get1.isFinishing());
		return shadowOf(get1).getNextStartedActivity();
	}

	@Test
	public void forgotPasswordGoesThroughRealNameAndACodeToANewPassword() throws Exception {
		// The two numbers differ only in their last digit and have the same length, yet only the
		// one ending 233 enables next.
		assertFalse(identify("110101199003071234").findViewById(R.id.my_settings_account_security_next).isEnabled());
		PayPasswdGet1PageActivity get1 = identify("110101199003071233");
		assertTrue(get1.findViewById(R.id.my_settings_account_security_next).isEnabled());

		// By SMS the receiver is the user's mobile number, and the server's last code for that
		// number has six characters.
		Intent bySms = codeSentTo(get1, R.id.validate_method_mobile);
		assertEquals("13800000000", bySms.getStringExtra(PayPasswdGet2PageActivity.FLAG_RECEIVER));
		assertEquals(6, SERVER.state.lastCode("13800000000").length());

		// A fresh first page is needed for the mail route, because the previous one has already
		// finished.
		Intent byMail = codeSentTo(identify("110101199003071233"), R.id.validate_method_email);
		assertEquals("demo@mail.example", byMail.getStringExtra(PayPasswdGet2PageActivity.FLAG_RECEIVER));
		final Activity get2 = Robolectric.buildActivity(PayPasswdGet2PageActivity.class, byMail).setup().get();
		EditText code = (EditText) get2.findViewById(R.id.my_settings_account_security_checkcode);
		// Picks a code that must differ from the one sent: 111111 if the real code is 000000,
		// otherwise 000000. This makes the first try fail with the wrong-code toast.
		code.setText("000000".equals(SERVER.state.lastCode("demo@mail.example")) ? "111111" : "000000");
		get2.findViewById(R.id.my_settings_account_security_next2).performClick();
		waitFor(() -> get2.getString(R.string.text_checkcode_error).equals(ShadowToast.getTextOfLatestToast()));
		// The real code then passes, and the page starts the confirm page with type 3.
		code.setText(SERVER.state.lastCode("demo@mail.example"));
		get2.findViewById(R.id.my_settings_account_security_next2).performClick();
		waitFor(() -> get2.isFinishing());
		Intent reset = shadowOf(get2).getNextStartedActivity();
		assertEquals(3, reset.getIntExtra("type", 0));
		setNewPassword(Robolectric.buildActivity(ConfirmPaymentPasswordPageActivity.class, reset).setup().get(), "246810");
	}
}
