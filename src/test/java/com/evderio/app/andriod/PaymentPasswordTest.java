/*
 * Drives PaymentPasswordPageActivity, which takes a password in six boxes on a number keyboard and
 * then runs the server action chosen by FLAG_TYPE. loggedIn(7) and cached(7) run before each test.
 * open builds the intent with the type, serverAccount looks up a row on the server, and
 * finishWithOk waits for the tip, presses its OK and returns the result code. Other tests cover
 * correcting typed digits, a pause before typing, closing by a tap outside, and an RSA round trip.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evderio.app.andriod.db.dao.UserYjAccountDao;
import com.evderio.app.andriod.open.keyboard.NumberKeyBoard2;
import com.evderio.app.andriod.page.me.ResultPageActivity;
import com.evderio.app.andriod.page.wallet.PaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.Base64;
import com.evderio.app.andriod.utils.RSA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

public class PaymentPasswordTest extends AppTest {

	@Before
	public void login() {
		loggedIn(7);
		cached(7);
	}

	private static ActivityController<PaymentPasswordPageActivity> open(int type, Intent extras) {
		// extras may be null. The type is added to whichever intent is used, and setup leaves the
		// page resumed and ready for keys.
		Intent intent = (extras == null ? new Intent() : extras).putExtra(PaymentPasswordPageActivity.FLAG_TYPE, type);
		return Robolectric.buildActivity(PaymentPasswordPageActivity.class, intent).setup();
	}

	/**
	 * Scans user 7's rows of the given kind and compares ids as long, since each id is read as any
	 * Number; returns null when no row matches.
	 */
	private static Map<String, Object> serverAccount(String kind, long id) {
		for (Map<String, Object> row : serverRows(7, kind)) {
			if (((Number) row.get("id")).longValue() == id) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void wrongPasswordIsToldAndTheBoxesCanBeCorrectedAndTypedAgain() throws Exception {
		final PaymentPasswordPageActivity page = open(PaymentPasswordPageActivity.TYPE_YJ_ACCOUNT_ACTIVATE,
				new Intent().putExtra("userid", 104L)).get();
		// 111111 is not user 7's password, so the activation ends in the incorrect-password toast.
		typeKeys(page, "111111");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(page.getString(R.string.text_incorrect_password), ShadowToast.getTextOfLatestToast());

		// Six '<' keys empty all six boxes, and the first and last are checked.
		typeKeys(page, "<<<<<<");
		for (int box : new int[] { R.id.pay_password_1, R.id.pay_password_6 }) {
			assertEquals("", ((TextView) page.findViewById(box)).getText().toString());
		}
		// 12<23456 types 1 and 2, removes the 2, then types 2 to 6, so the boxes hold 123456 and
		// box two shows 2. The correct password then activates account 104, which the server shows
		// as state 2.
		typeKeys(page, "12<23456");
		assertEquals("2", ((TextView) page.findViewById(R.id.pay_password_2)).getText().toString());
		waitFor(() -> page.getString(R.string.text_activited_success).equals(tipText()));
		assertEquals(2, serverAccount("yjAccounts", 104).get("state"));

		// A keyboard built straight on the page's layout can be hidden and shown again, and
		// isShowing follows each call.
		NumberKeyBoard2 board = new NumberKeyBoard2(page, page.findViewById(R.id.keyboard_number_layout), false,
				(TextView) page.findViewById(R.id.pay_password_1));
		board.hide();
		assertFalse(board.isShowing());
		board.show();
		assertTrue(board.isShowing());
	}

	@Test
	public void keysTheAppMakesAreFullStrengthAndReadBackWhatTheySealed() throws Exception {
		// The generated public key decodes from its Base64 X.509 form to a 2048-bit modulus, and
		// encrypting and then decrypting must return the text unchanged, Chinese characters
		// included.
		RSA.KeyHolder keys = RSA.generateKeyPair();
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(keys.getPublicKey())));
		assertEquals(2048, key.getModulus().bitLength());
		String text = "支付密码 123456, longer than one block of the cipher: 0123456789abcdefghijklmnopqrstuvwxyz 0123456789abcdefghijklmnopqrstuvwxyz";
		assertEquals(text, RSA.decrypt(RSA.encrypt(text, keys.getPublicKey()), keys.getPrivateKey()));
	}

	/**
	 * Waits for the expected tip, presses its OK, then checks that the page finished and returns
	 * its result code.
	 */
	private static int finishWithOk(final PaymentPasswordPageActivity page, final String tip) throws Exception {
		waitFor(() -> tip.equals(tipText()));
		tipOk();
		assertTrue(page.isFinishing());
		return shadowOf(page).getResultCode();
	}

	@Test
	public void eachTypeRunsItsActionOnTheServer() throws Exception {
		// Each block opens a fresh page of one type and types the correct password 123456, then
		// checks the change on the server.
		PaymentPasswordPageActivity page = open(PaymentPasswordPageActivity.TYPE_YJ_ACCOUNT_ACTIVATE,
				new Intent().putExtra("userid", 104L)).get();
		typeKeys(page, "123456");
		assertEquals(PaymentPasswordPageActivity.EXECUTE_SUCCESS, finishWithOk(page, page.getString(R.string.text_activited_success)));
		assertEquals(2, serverAccount("yjAccounts", 104).get("state"));
		// The local account table must also show state 2 for account 104; destroy releases the
		// DAO.
		UserYjAccountDao cache = new UserYjAccountDao(page, 1);
		assertEquals(2, cache.fetch("104").get("state"));
		cache.destroy();

		page = open(PaymentPasswordPageActivity.TYPE_EXTRA_ACCOUNT_ACTIVATE, new Intent().putExtra("userid", 1004L)).get();
		typeKeys(page, "123456");
		assertEquals(PaymentPasswordPageActivity.EXECUTE_SUCCESS, finishWithOk(page, page.getString(R.string.text_activited_success)));
		assertEquals(2, serverAccount("extraAccounts", 1004).get("state"));

		// Withdrawing 40 must leave user 7 with 60 award coins, which is 100 minus the 40
		// withdrawn.
		page = open(PaymentPasswordPageActivity.TYPE_WITHDRAWAL,
				new Intent().putExtra("quantity", 40).putExtra("accountid", 1L)).get();
		typeKeys(page, "123456");
		assertEquals(PaymentPasswordPageActivity.EXECUTE_SUCCESS,
				finishWithOk(page, page.getString(R.string.text_withdrawal_has_applied)));
		assertEquals(60, wallet(7, "awardcoin"), 0.001);

		page = open(PaymentPasswordPageActivity.TYPE_DELETE_EXTRA_ACCOUNT, new Intent().putExtra("userid", 1001L)).get();
		typeKeys(page, "123456");
		assertEquals(PaymentPasswordPageActivity.EXECUTE_SUCCESS, finishWithOk(page, "倍投账号已删除"));
		assertNull(serverAccount("extraAccounts", 1001));

		// Buying two leaves 800 yjcoin, while buying one in afterAPauseTheSixthDigitStillActsOnce
		// leaves 900. This fits 100 per account from 1000.
		page = open(PaymentPasswordPageActivity.TYPE_EXTRA_ACCOUNT_PURCHASE, new Intent().putExtra("quantity", 2)).get();
		typeKeys(page, "123456");
		finishWithOk(page, page.getString(R.string.text_purchase_successful));
		assertEquals(800, wallet(7, "yjcoin"), 0.001);

		// A transfer of 10 to account 8 starts the result page instead of showing a tip. extra4
		// "fresh " keeps its trailing space, so result4 reads "fresh 转账成功", and account 8 then
		// holds 10 yjcoin.
		final PaymentPasswordPageActivity transfer = open(PaymentPasswordPageActivity.TYPE_TRANSFER,
				new Intent().putExtra("accountid", 8L).putExtra("quantity", 10).putExtra("extra1", "thanks")
						.putExtra("extra2", "fresh").putExtra("extra3", "10").putExtra("extra4", "fresh ")).get();
		typeKeys(transfer, "123456");
		waitFor(() -> transfer.isFinishing());
		Intent result = shadowOf(transfer).getNextStartedActivity();
		assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("fresh 转账成功", result.getStringExtra("result4"));
		assertEquals(10, wallet(8, "yjcoin"), 0.001);
		Activity shown = Robolectric.buildActivity(ResultPageActivity.class, result).setup().get();
		assertEquals("转账结果", ((TextView) shown.findViewById(R.id.result_text_1)).getText().toString());
		assertEquals("fresh", ((TextView) shown.findViewById(R.id.result_text_3)).getText().toString());
	}

	@Test
	public void afterAPauseTheSixthDigitStillActsOnce() throws Exception {
		// Pausing and resuming before typing must not make the sixth digit act twice. One purchase
		// leaves 900, whereas two would leave 800.
		ActivityController<PaymentPasswordPageActivity> controller = open(PaymentPasswordPageActivity.TYPE_EXTRA_ACCOUNT_PURCHASE,
				new Intent().putExtra("quantity", 1));
		controller.pause().resume();
		typeKeys(controller.get(), "123456");
		finishWithOk(controller.get(), controller.get().getString(R.string.text_purchase_successful));
		assertEquals(900, wallet(7, "yjcoin"), 0.001);
	}

	@Test
	public void tappingOutsideClosesWithNoResult() {
		PaymentPasswordPageActivity page = open(PaymentPasswordPageActivity.TYPE_YJ_ACCOUNT_ACTIVATE, null).get();
		// An ACTION_UP at (-100, -100), outside the page, must finish it with RESULT_CANCELED.
		long now = SystemClock.uptimeMillis();
		assertFalse(page.isFinishing());
		page.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -100, -100, 0));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}
}
