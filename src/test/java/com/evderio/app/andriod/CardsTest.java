/*
 * Exercises the card wallet page of a logged-in user under Robolectric against the shared stub
 * server: listing cards, setting a default or deleting by long press, and adding a card through
 * the payment password check and the bank picker, with or without real-name status first.
 * cardPackage logs the user in and waits for both the user info and the list adapter before any
 * test reads rows; row and longPressAndChoose then act on adapter views directly. Assertions check
 * the page and the server's rows together, so each test relies on the per-test server reset. A
 * last test checks that a recycled row keeps the logo of the card it now shows.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.app.andriod.adapter.SimpleCardAdapter;
import com.evderio.app.andriod.db.dao.UserInfoDao;
import com.evderio.app.andriod.page.me.MyCardPackageAddCardPageActivity;
import com.evderio.app.andriod.page.me.MyCardPackagePageActivity;
import com.evderio.app.andriod.page.security.SecurityRealNamePageActivity;
import com.evderio.app.andriod.page.wallet.ConfirmPaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.MyImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;


public class CardsTest extends AppTest {

	/**
	 * Returns the controller rather than the activity so tests can pause and resume the page to
	 * make it reload. Both the cached user info and the list adapter arrive later, so reading rows
	 * before this wait would meet a null adapter.
	 */
	private static ActivityController<MyCardPackagePageActivity> cardPackage(long userId) throws Exception {
		loggedIn(userId);
		final ActivityController<MyCardPackagePageActivity> controller = Robolectric.buildActivity(MyCardPackagePageActivity.class)
				.setup();
		final UserInfoDao info = new UserInfoDao(controller.get(), 1);
		waitFor(() -> info.get() != null
				&& ((ListView) controller.get().findViewById(R.id.my_card_package_account_listview)).getAdapter() != null);
		info.destroy();
		return controller;
	}

	/**
	 * Builds a fresh view for the position from the adapter, with nothing to recycle, so it shows
	 * the adapter's data at call time instead of whatever child the list has laid out.
	 */
	private static View row(Activity page, int position) {
		ListView list = (ListView) page.findViewById(R.id.my_card_package_account_listview);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theCardsShowWithBankTypeDefaultMarkAndLogo() throws Exception {
		// User 7 has two cards, the first one marked default; user 8, checked at the end, gets a
		// hidden list area.
		Activity page = cardPackage(7).get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.my_card_package_list_account).getVisibility());
		final View first = row(page, 0);
		assertEquals("工商银行", text(first, R.id.my_card_package_account_bank_name));
		assertEquals("储蓄卡", text(first, R.id.my_card_package_card_type));
		assertEquals("6222020200112233445", text(first, R.id.my_card_package_account_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.my_card_package_default).getVisibility());
		assertEquals(View.GONE, row(page, 1).findViewById(R.id.my_card_package_default).getVisibility());
		// The bank logo loads in the background, so the test polls this same row view until the
		// loader sets its drawable.
		waitFor(() -> ((ImageView) first.findViewById(R.id.my_card_package_account_bank_logo)).getDrawable() != null);

		assertEquals(View.GONE, cardPackage(8).get().findViewById(R.id.my_card_package_list_account).getVisibility());
	}

	/**
	 * Calls the long-click listener directly to open the context menu for that row, then picks a
	 * menu item by id: as the test below shows, 2 makes the card the default and 1 deletes it.
	 */
	private static void longPressAndChoose(Activity page, int position, int item) {
		ListView list = (ListView) page.findViewById(R.id.my_card_package_account_listview);
		list.getOnItemLongClickListener().onItemLongClick(list, row(page, position), position, position);
		page.onContextItemSelected(new RoboMenuItem(item));
	}

	@Test
	public void longPressSetsTheDefaultOrDeletesACard() throws Exception {
		final Activity page = cardPackage(7).get();
		// Making the second card default must clear the mark on the first, on the page and on the
		// server, where defaulted becomes 0 for row 0 and 1 for row 1.
		longPressAndChoose(page, 1, 2);
		waitFor(() -> row(page, 1).findViewById(R.id.my_card_package_default).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(page, 0).findViewById(R.id.my_card_package_default).getVisibility());
		assertEquals(1, serverRows(7, "cards").get(1).get("defaulted"));
		assertEquals(0, serverRows(7, "cards").get(0).get("defaulted"));

		// Deleting row 0 twice empties the list; after the second delete the list area hides and
		// the server holds no cards.
		longPressAndChoose(page, 0, 1);
		final ListView list = (ListView) page.findViewById(R.id.my_card_package_account_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, serverRows(7, "cards").size());
		longPressAndChoose(page, 0, 1);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.GONE, page.findViewById(R.id.my_card_package_list_account).getVisibility());
		assertTrue(serverRows(7, "cards").isEmpty());
	}

	@Test
	public void addGoesThroughThePasswordCheckAndTheBankPicker() throws Exception {
		ActivityController<MyCardPackagePageActivity> controller = cardPackage(7);
		final MyCardPackagePageActivity page = controller.get();
		// Add first opens the payment password check with type 2; typing 123456 on its number pad
		// passes it, and that page finishes after starting the add-card page.
		page.findViewById(R.id.my_card_package_add_btn).performClick();
		Intent check = shadowOf(page).getNextStartedActivity();
		assertEquals(ConfirmPaymentPasswordPageActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(2, check.getIntExtra("type", 0));
		final Activity confirm = Robolectric.buildActivity(ConfirmPaymentPasswordPageActivity.class, check).setup().get();
		typeKeys(confirm, "123456");
		waitFor(() -> confirm.isFinishing());
		Intent add = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MyCardPackageAddCardPageActivity.class.getName(), add.getComponent().getClassName());

		final Activity addCard = Robolectric.buildActivity(MyCardPackageAddCardPageActivity.class, add).setup().get();
		// The add-card page shows the holder name from the user's record.
		assertEquals("张三", text(addCard.getWindow().getDecorView(), R.id.my_card_package_rname));
		addCard.findViewById(R.id.my_card_package_add_cardtype_layout).performClick();
		// The bank picker is the latest alert dialog; its list adapter arrives later, hence the
		// wait before tapping position 1, which fills in the bank name, its id 2 and, once loaded,
		// its logo.
		final Dialog banks = ShadowAlertDialog.getLatestAlertDialog();
		final ListView bankList = (ListView) banks.findViewById(R.id.select_bank_listview);
		waitFor(() -> bankList.getAdapter() != null);
		bankList.performItemClick(bankList.getAdapter().getView(1, null, bankList), 1, 1);
		assertEquals("建设银行", text(addCard.getWindow().getDecorView(), R.id.my_card_package_add_cardtype));
		assertEquals("2", text(addCard.getWindow().getDecorView(), R.id.my_card_package_bankid));
		waitFor(() -> ((ImageView) addCard.findViewById(R.id.my_card_package_add_logo)).getDrawable() != null);

		EditText account = (EditText) addCard.findViewById(R.id.my_card_package_account);
		// A 15-digit number is refused with the account_null toast and the page stays open; the
		// 19-digit one is sent, and the server appends it as the third card.
		account.setText("123456789012345");
		addCard.findViewById(R.id.add_card_package_btn).performClick();
		assertEquals(addCard.getString(R.string.account_null), ShadowToast.getTextOfLatestToast());
		account.setText("6217000099998888777");
		addCard.findViewById(R.id.add_card_package_btn).performClick();
		waitFor(() -> addCard.isFinishing());
		assertEquals("6217000099998888777", serverRows(7, "cards").get(2).get("account"));

		// Pausing and resuming makes the card package page read its list again, now three rows
		// with the new card last.
		controller.pause().resume();
		final ListView list = (ListView) page.findViewById(R.id.my_card_package_account_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("6217000099998888777", text(row(page, 2), R.id.my_card_package_account_name));
	}

	@Test
	public void withoutRealNameTheTipLeadsThereAndThenAddGoesToThePasswordCheck() throws Exception {
		// User 8 has no real name, so add shows a tip instead of the password check; its OK button
		// opens the real-name page.
		ActivityController<MyCardPackagePageActivity> controller = cardPackage(8);
		final MyCardPackagePageActivity page = controller.get();
		page.findViewById(R.id.my_card_package_add_btn).performClick();
		Dialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", ((TextView) tip.findViewById(R.id.title)).getText().toString());
		tip.findViewById(R.id.btn_ok).performClick();
		Intent realName = shadowOf(page).getNextStartedActivity();
		assertEquals(SecurityRealNamePageActivity.class.getName(), realName.getComponent().getClassName());

		final Activity auth = Robolectric.buildActivity(SecurityRealNamePageActivity.class, realName).setup().get();
		((EditText) auth.findViewById(R.id.my_settings_account_security_realname_auth_name)).setText("李四");
		((EditText) auth.findViewById(R.id.my_settings_account_security_realname_auth_id)).setText("44030419880812450");
		auth.findViewById(R.id.my_settings_account_security_realname_auth_submit).performClick();
		// A 17-character ID number is refused with the failure toast; the 18-character one is
		// accepted, the page finishes and the server sets authstate to 1.
		assertEquals(auth.getString(R.string.realname_auth_failure_prompt), ShadowToast.getTextOfLatestToast());
		((EditText) auth.findViewById(R.id.my_settings_account_security_realname_auth_id)).setText("440304198808124568");
		auth.findViewById(R.id.my_settings_account_security_realname_auth_submit).performClick();
		waitFor(() -> auth.isFinishing());
		assertEquals(1, SERVER.state.user(8).get("authstate"));

		ShadowAlertDialog.reset();
		controller.pause().resume();
		// the page reads the user info from the server again on resume
		waitFor(() -> {
			// Each poll taps add again, since taps made before the fresh user info arrives may not
			// start an activity; peek leaves the started intent in place for the assertion below.
			page.findViewById(R.id.my_card_package_add_btn).performClick();
			return shadowOf(page).peekNextStartedActivity() != null;
		});
		assertEquals(ConfirmPaymentPasswordPageActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRecycledRowKeepsTheLogoOfItsNewCard() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both logo URLs carry a unique query so neither can already sit in the image cache; only
		// shown is pushed into it, while late must be fetched.
		final String late = Common.getUrl("banks/icbc.png?row=" + System.nanoTime());
		String shown = Common.getUrl("banks/alipay.png?row=" + System.nanoTime());
		Bitmap logo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		MyImageLoader.getInstance(app, false).push(shown, logo);
		Map<String, Object> first = new HashMap<String, Object>();
		// Card rows hold the logo path relative to the base URL, so the prefix that
		// Common.getUrl("") returns is cut off.
		first.put("bank_logo", late.substring(Common.getUrl("").length()));
		Map<String, Object> second = new HashMap<String, Object>();
		second.put("bank_logo", shown.substring(Common.getUrl("").length()));
		ListView list = new ListView(app);
		SimpleCardAdapter adapter = new SimpleCardAdapter(list, Arrays.asList(first, second));
		// The row is made for the first card, which starts fetching late, then recycled for the
		// second card, whose logo comes straight from the cache.
		View row = adapter.getView(0, null, list);
		adapter.getView(1, row, list);
		// Once late has loaded and the main looper has run any pending posts, the row must still
		// show its new card's logo; assertSame checks it is the very bitmap pushed above, not the
		// late one.
		waitFor(() -> MyImageLoader.getInstance(app, false).get(late) != null);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView shownLogo = (ImageView) row.findViewById(R.id.my_card_package_account_bank_logo);
		assertSame(logo, ((BitmapDrawable) shownLogo.getDrawable()).getBitmap());
	}
}
