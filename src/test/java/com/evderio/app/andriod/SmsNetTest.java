/*
 * Tests the app's SMS and connectivity receivers by feeding them hand-built broadcasts under
 * Robolectric. A login sends an SMS to the service number and marks the phone info as sending; a
 * received SMS-DELIVER PDU, built here byte by byte, is then broadcast, and the saved PhoneInfo is
 * read back to see whether the own number was taken from it. The connectivity test sets the shadow
 * ConnectivityManager's mobile and Wi-Fi states, broadcasts the change and reads the toast it
 * produces. Every broadcast is followed by idling the main looper so the receivers have run before
 * the assertions.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.PhoneInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

public class SmsNetTest extends AppTest {

	/** An SMS-DELIVER PDU from the sender, its text in the GSM 7-bit alphabet (digits and letters). */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		// The sender address length is counted in digits, not in bytes.
		out.write(from.length());
		out.write(0x81);
		// Digits are packed two per byte with the second digit in the high nibble; an odd count
		// pads the last high nibble with 0xF, e.g. "137" gives 0x31 then 0xF7.
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
			out.write(high << 4 | (from.charAt(i) - '0'));
		}
		out.write(0x00);
		out.write(0x00);
		out.write(new byte[] { 0x52, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		// The user data length is the number of septets, that is, of characters.
		out.write(text.length());
		int bits = 0, septets = 0;
		for (char c : text.toCharArray()) {
			// Each character adds 7 bits above the bits still pending, and whole bytes are written
			// from the low end once 8 or more are pending; for "AB", 0x41 waits with 7 bits, then
			// 0x42 << 7 makes 0x2141, so 0x41 is written and 0x21 stays with 6 bits.
			septets |= (c & 0x7F) << bits;
			for (bits += 7; bits >= 8; bits -= 8, septets >>= 8) {
				out.write(septets & 0xFF);
			}
		}
		// Leftover bits go out as a final partial byte, e.g. the 0x21 of "AB".
		if (bits > 0) {
			out.write(septets & 0xFF);
		}
		return out.toByteArray();
	}

	private static void receiveSms(String from, String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu(from, text) });
		// The null permission lets any registered receiver get it; idling afterwards runs the
		// receivers on the main looper before this returns.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PhoneInfo phone() throws Exception {
		// Read anew on each call, so every assertion sees the latest saved PhoneInfo.
		return SharePreferenceUtils.loadPhoneinfo(RuntimeEnvironment.getApplication());
	}

	private static ShadowSmsManager.TextSmsParams logInAndAskForTheNumber() throws Exception {
		final LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_uname)).setText("demo");
		((EditText) login.findViewById(R.id.login_passwd)).setText("demo123");
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes only after the server answers, so it is polled; the request SMS is
		// expected to have been sent by then.
		waitFor(() -> login.isFinishing());
		ShadowSmsManager.TextSmsParams request = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(Global.SMS_SERVICE_NUMBER, request.getDestinationAddress());
		return request;
	}

	@Test
	public void theServicesAnswerSavesTheOwnNumberAndOthersDoNot() throws Exception {
		logInAndAskForTheNumber();
		// A number from another sender is ignored, and a service message without a number saves
		// nothing, so the local mobile stays the empty string, not null.
		receiveSms("13700000000", "Your number 13912345678");
		receiveSms(Global.SMS_SERVICE_NUMBER, "No number here");
		assertEquals("", phone().getLocalMobile());

		receiveSms(Global.SMS_SERVICE_NUMBER, "Your number 13912345678");
		assertEquals("13912345678", phone().getLocalMobile());
		// Saving the number resets the sending flag to 0.
		assertEquals(0, phone().getSending());
		assertEquals("本机号码校对成功，为：13912345678", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedSendIsNoted() throws Exception {
		ShadowSmsManager.TextSmsParams request = logInAndAskForTheNumber();
		// The flag is 1 while the request is out; firing its sent intent with a failure code must
		// turn it into -1.
		assertEquals(1, phone().getSending());
		request.getSentIntent().send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, phone().getSending());
	}

	private static String toastOnChange(boolean mobile, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the latest toast of the whole run, so a change that shows no toast would return
		// the previous one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aConnectivityChangeToastsTheNetwork() {
		assertEquals("正在使用移动网络！", toastOnChange(true, false));
		assertEquals("正在使用WIFI网络。", toastOnChange(false, true));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_disconnected), toastOnChange(false, false));

		// a Wi-Fi-only device has no mobile network info
		toastOnChange(false, true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the mobile entry null the receiver must still report Wi-Fi; the reset clears the
		// toast left by the call above so that it cannot satisfy the assertion.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShadowToast.reset();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在使用WIFI网络。", ShadowToast.getTextOfLatestToast());
	}
}
