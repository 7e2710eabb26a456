/*
 * Drives the account tab of MainPageActivity under Robolectric against server rows that the tests
 * edit through AppTest's serverRows and read back with wallet. Each flow logs a user in, opens the
 * tab, and waits with waitFor until lists hold an expected number of rows. idle() runs posted
 * main-looper work before asserting. Pages opened from the tab are followed by reading the next
 * started intent, building that activity from it, and feeding its result back with receiveResult.
 * The assertions put user 7 at 23 extra accounts shown ten per page.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evderio.app.andriod.adapter.BaseAccountAdapter;
import com.evderio.app.andriod.adapter.ExtraAccountAdapter;
import com.evderio.app.andriod.adapter.SimpleAccountAdapter;
import com.evderio.app.andriod.db.dao.UserExtraAccountDao;
import com.evderio.app.andriod.fragment.ui.AccountExtraFragment;
import com.evderio.app.andriod.fragment.ui.AccountYJFragment;
import com.evderio.app.andriod.page.account.ExtraAccountDetailPageActivity;
import com.evderio.app.andriod.page.account.ExtraAccountPurchasePageActivity;
import com.evderio.app.andriod.page.account.YJAccountDetailPageActivity;
import com.evderio.app.andriod.page.account.YJAccountRelatedPageActivity;
import com.evderio.app.andriod.page.wallet.PaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.UIAssistant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccountsTest extends AppTest {

	private static void idle() {
		// Posted UI work, such as adapter updates from finished loads, runs only when the main
		// looper is idled, so skipping this leaves views showing the old state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainPageActivity accountTab(long userId) throws Exception {
		loggedIn(userId);
		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		// Clicking the account navigation item and idling leaves the account tab shown with its
		// first load started.
		main.findViewById(R.id.main_navigation_account_v2).performClick();
		idle();
		return main;
	}

	private static RecyclerView yjList(final Activity main, final int rows) throws Exception {
		final RecyclerView list = (RecyclerView) main.findViewById(R.id.account_yj_listview);
		// Waiting on both the adapter and its count covers the time before the fragment installs
		// an adapter and any page load in flight; e.g. yjList(main, 12) returns only once page 2
		// has added its two rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
		return list;
	}

	private static View yjRow(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for a position that is not laid out, so
		// the row is scrolled into view and the layout is run first.
		list.scrollToPosition(position);
		idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static ListView extraTab(final Activity main, final int rows) throws Exception {
		main.findViewById(R.id.account_navigation_multi).performClick();
		idle();
		final ListView list = (ListView) main.findViewById(R.id.account_extra_listview);
		// Footer views are subtracted so only account rows are counted.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		// the tab fades in once its loading dialog closes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return list;
	}

	/** Drags the list to its end and lets go, as a finger does. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
		// setSelection alone only places the last row. The synthesized down, two moves and up form
		// a 200 px upward drag that starts 10 px above the bottom and takes two seconds, ending in
		// a release.
		long t = SystemClock.uptimeMillis();
		float y = list.getHeight() - 10;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, y - 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y - 200, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, y - 200, 0));
		idle();
	}

	@Test
	public void yjTabLoadsPagesRefreshesAndOpensARow() throws Exception {
		MainPageActivity main = accountTab(7);
		RecyclerView list = yjList(main, 10);
		// User 7's first page holds ten rows, the first named demo_yj01.
		assertEquals("demo_yj01", text(yjRow(list, 0), R.id.account_name));

		// Renaming on the server and then refreshing shows whether refresh really reloads instead
		// of reusing the rows already shown.
		serverRows(7, "yjAccounts").get(0).put("uname", "renamed");
		final RecyclerView.Adapter<?> shown = list.getAdapter();
		((AccountYJFragment) main.getSupportFragmentManager().findFragmentByTag(AccountYJFragment.TAG)).refresh();
		final RecyclerView refreshed = list;
		// The refresh installs a new adapter, so waiting for a different instance keeps yjList
		// from counting the old rows.
		waitFor(() -> refreshed.getAdapter() != shown);
		list = yjList(main, 10);
		assertEquals("renamed", text(yjRow(list, 0), R.id.account_name));

		// the end of the list loads page 2 once, also after a refresh
		yjRow(list, 9);
		list = yjList(main, 12);
		// About 300 ms of sleeps and idles give any duplicate page-2 load time to land, and the
		// count must still be 12.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(12, list.getAdapter().getItemCount());
		for (int i = 1; i < 12; i++) {
			// Row i shows demo_yj with i + 1 in two digits, e.g. row 11 is demo_yj12, so page 2
			// follows page 1 in order without repeats.
			assertEquals(String.format("demo_yj%02d", i + 1), text(yjRow(list, i), R.id.account_name));
		}

		yjRow(list, 3).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(YJAccountDetailPageActivity.class.getName(), detail.getComponent().getClassName());
		// Row 3 carries id 104, name demo_yj04 and state 1 into the detail intent's extras.
		assertEquals(104L, detail.getLongExtra("id", 0));
		assertEquals("demo_yj04", detail.getStringExtra("uname"));
		assertEquals(1, detail.getIntExtra("state", 0));
	}

	@Test
	public void extraTabShowsTotalsPagesTheIndicatorRefreshesAndOpensARow() throws Exception {
		for (Map<String, Object> row : serverRows(7, "extraAccounts")) {
			// Every bonus is zeroed first so the total equals row 0's 1234567.891 alone.
			row.put("bonus", 0);
		}
		serverRows(7, "extraAccounts").get(0).put("bonus", 1234567.891);
		MainPageActivity main = accountTab(7);
		ListView list = extraTab(main, 10);
		waitFor(() -> "23".equals(text(main, R.id.account_cumulative_nums)));
		// 1234567.891 appears grouped by thousands with two decimals, 1,234,567.89, after a
		// currency sign.
		assertEquals("\uffe51,234,567.89", text(main, R.id.account_cumulative_bonus));

		// Page 2 of the extra list needs the drag, after which 20 rows are counted.
		scrollToEnd(list);
		list = extraTab(main, 20);
		// The top row moves down one step at a time until position 10, the first row of page 2, is
		// the last visible. With 23 rows at ten a page, the indicator must then read page 2 of 3.
		int first = 0;
		do {
			list.setSelection(first++);
			idle();
		} while (list.getLastVisiblePosition() < 10);
		assertEquals(10, list.getLastVisiblePosition());
		assertEquals("2/3", text(main, R.id.account_paging));

		// Removing row 0 on the server and refreshing takes the total from 23 to 22.
		serverRows(7, "extraAccounts").remove(0);
		((AccountExtraFragment) main.getSupportFragmentManager().findFragmentByTag(AccountExtraFragment.TAG)).refresh();
		waitFor(() -> "22".equals(text(main, R.id.account_cumulative_nums)));

		// The row view is built straight from the adapter, needing no on-screen layout; its name
		// and id texts must match the detail extras.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ExtraAccountDetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(text(row, R.id.account_name), detail.getStringExtra("name"));
		assertEquals(Long.parseLong(text(row, R.id.account_id)), detail.getLongExtra("id", 0));
	}

	private static void collect(MainPageActivity main, int position) throws Exception {
		// Opens the action-bar menu popup, picks the assistant item, then clicks the grid cell at
		// position in the dialog that opens.
		main.findViewById(R.id.actionbar_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.account_menu_assistant).performClick();
		GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.account_assistant_gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// Returning only after the success toast lets callers read the wallet straight afterwards.
		waitFor(() -> main.getString(R.string.text_collection_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void collectingCoinsMovesThemAndRefreshesTheTab() throws Exception {
		final MainPageActivity main = accountTab(7);
		RecyclerView list = yjList(main, 10);
		collect(main, 0);
		// 100 in the wallet, rewards 50 + 10 * (1..11) = 710, bonus 12.5 + 1.5 * (1..11) = 111.5
		assertEquals(921.5, wallet(7, "awardcoin"), 0.001);
		list = yjList(main, 10);
		// Once the tab reloads, collected rows show a bonus of 0.
		waitFor(() -> "0".equals(text(yjRow((RecyclerView) main.findViewById(R.id.account_yj_listview), 0), R.id.account_the_bonus)));

		extraTab(main, 10);
		waitFor(() -> "23".equals(text(main, R.id.account_cumulative_nums)));
		// Without this reset, collect's wait would match the first success toast at once, and the
		// wallet would be read before the second collection finished.
		ShadowToast.reset();
		collect(main, 0);
		// bonus 0.5 * (1..23) = 138
		assertEquals(1059.5, wallet(7, "awardcoin"), 0.001);
		waitFor(() -> "\uffe50".equals(text(main, R.id.account_cumulative_bonus)));
	}

	@Test
	public void listAdaptersLayOutRowsWithoutAStateAndTheLoadingRow() {
		Context app = RuntimeEnvironment.getApplication();
		RecyclerView recycler = new RecyclerView(app);
		recycler.setLayoutManager(new LinearLayoutManager(app));
		Map<String, Object> noState = new HashMap<String, Object>();
		noState.put("id", 1);
		noState.put("name", "no_state");
		Map<String, Object> doubleState = new HashMap<String, Object>(noState);
		doubleState.put("state", 2.0);
		// The first row has no "state" key and must still bind its name. The second row's state is
		// the double 2.0 rather than an int, and it must get view type TYPE_RESERVED_1.
		ExtraAccountAdapter extra = new ExtraAccountAdapter(recycler, new ArrayList<Map<String, Object>>(Arrays.asList(noState, doubleState)), 1, 1);
		RecyclerView.ViewHolder holder = extra.onCreateViewHolder(recycler, extra.getItemViewType(0));
		extra.onBindViewHolder(holder, 0);
		assertEquals("no_state", text(holder.itemView, R.id.account_name));
		assertEquals(BaseAccountAdapter.TYPE_RESERVED_1, extra.getItemViewType(1));

		// a null entry is a loading row among the account rows
		ListView list = new ListView(app);
		SimpleAccountAdapter simple = new SimpleAccountAdapter(list, new ArrayList<Map<String, Object>>(Arrays.asList(doubleState, null)), SimpleAccountAdapter.TYPE_ACCOUNT_EXTRA);
		list.setAdapter(simple);
		// Two passes, with notifyDataSetChanged between them, make the list build its children
		// both on first layout and again after a data change.
		for (int i = 0; i < 2; i++) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			simple.notifyDataSetChanged();
		}
		assertEquals(3, list.getChildCount());
	}

	@Test
	public void theLoadingWindowMadeAgainClosesTheFirst() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		UIAssistant loading = new UIAssistant(page, R.layout.app_loading_dialog3);
		loading.createShowLoadingDialog();
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(first.isShowing());
		// Showing again while the first window is up must create a new window and close the first,
		// so only one loading window stays open.
		loading.createShowLoadingDialog();
		assertNotSame(first, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(!first.isShowing());
		// Hiding at the end closes the second window too.
		loading.hideLoadingDialog();
	}

	/** Types the pay password on the page the intent opens and returns its result code. */
	private static int pay(Intent payment) throws Exception {
		// The intent must target the payment page. "123456" is the pay password these tests type,
		// and the tip that appears after the reply is confirmed with tipOk before the result code
		// is read.
		assertEquals(PaymentPasswordPageActivity.class.getName(), payment.getComponent().getClassName());
		final Activity page = Robolectric.buildActivity(PaymentPasswordPageActivity.class, payment).setup().get();
		typeKeys(page, "123456");
		waitFor(() -> tipText() != null);
		tipOk();
		return shadowOf(page).getResultCode();
	}

	@Test
	public void activatingAndDeletingGoThroughThePaymentPasswordPage() throws Exception {
		MainPageActivity main = accountTab(7);
		RecyclerView list = yjList(main, 10);
		yjRow(list, 3).performClick();
		Intent detailIntent = shadowOf(main).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(YJAccountDetailPageActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.account_detail_btn_activation).performClick();
		Intent payment = shadowOf(detail).getNextStartedActivity();
		// The row's id 104 reaches the payment page as the "userid" extra.
		assertEquals(104L, payment.getLongExtra("userid", 0));
		shadowOf(detail).receiveResult(payment, pay(payment), null);
		// Paying moves the server row's state from 1 to 2.
		assertEquals(2, serverRows(7, "yjAccounts").get(3).get("state"));
		// Even with RESULT_CANCELED from the detail page, row 3 must then show the activated mark.
		shadowOf(main).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
		assertNotNull(yjRow(list, 3).findViewById(R.id.account_activitied));

		ListView extras = extraTab(main, 10);
		// rows counts every adapter entry, so the later check needs only a drop of exactly one.
		int rows = extras.getAdapter().getCount();
		View row = extras.getAdapter().getView(0, null, extras);
		long id = Long.parseLong(text(row, R.id.account_id));
		extras.performItemClick(row, 0, 0);
		detailIntent = shadowOf(main).getNextStartedActivity();
		detail = Robolectric.buildActivity(ExtraAccountDetailPageActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.account_detail_btn_delete).performClick();
		payment = shadowOf(detail).getNextStartedActivity();
		shadowOf(detail).receiveResult(payment, pay(payment), null);
		assertTrue(detail.isFinishing());
		// Deleting finishes the detail page with DELETE_SUCCESS, which main then receives to drop
		// the row.
		assertEquals(PaymentPasswordPageActivity.DELETE_SUCCESS, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(detailIntent, PaymentPasswordPageActivity.DELETE_SUCCESS, null);
		assertEquals(rows - 1, extras.getAdapter().getCount());
		// The local UserExtraAccountDao must no longer return the deleted id, and the server rows
		// must not contain it either.
		UserExtraAccountDao cache = new UserExtraAccountDao(main, 1);
		assertNull(cache.fetch("" + id));
		cache.destroy();
		for (Map<String, Object> account : serverRows(7, "extraAccounts")) {
			assertTrue(((Number) account.get("id")).longValue() != id);
		}

		int inactive = 0;
		// Finds the first row showing the not-activated view; the same index is checked again
		// after activation.
		while (extras.getAdapter().getView(inactive, null, extras).findViewById(R.id.account_no_activity) == null) {
			inactive++;
		}
		extras.performItemClick(extras.getAdapter().getView(inactive, null, extras), inactive, inactive);
		detailIntent = shadowOf(main).getNextStartedActivity();
		detail = Robolectric.buildActivity(ExtraAccountDetailPageActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.account_detail_btn_activation).performClick();
		payment = shadowOf(detail).getNextStartedActivity();
		shadowOf(detail).receiveResult(payment, pay(payment), null);
		shadowOf(main).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
		// After activation the same position shows the activated view, and the server row with the
		// detail intent's id must have state 2.
		assertNotNull(extras.getAdapter().getView(inactive, null, extras).findViewById(R.id.account_activitied));
		int activated = 0;
		for (Map<String, Object> account : serverRows(7, "extraAccounts")) {
			if (((Number) account.get("id")).longValue() == detailIntent.getLongExtra("id", 0)) {
				activated = (Integer) account.get("state");
			}
		}
		assertEquals(2, activated);
	}

	@Test
	public void relatingAYjAccountShowsItAfterARefresh() throws Exception {
		MainPageActivity main = accountTab(8);
		// The related page is built without an intent and takes its user from the logged-in user
		// 8.
		Activity related = Robolectric.buildActivity(YJAccountRelatedPageActivity.class).setup().get();
		((EditText) related.findViewById(R.id.account_name)).setText("spare_yj01");
		((EditText) related.findViewById(R.id.account_passwd)).setText("spare123");
		related.findViewById(R.id.account_related_btn).performClick();
		// The page finishes only on a "SUCCESS" reply, so this waits for the server to accept the
		// link.
		waitFor(() -> related.isFinishing());
		assertEquals("spare_yj01", serverRows(8, "yjAccounts").get(0).get("uname"));

		((AccountYJFragment) main.getSupportFragmentManager().findFragmentByTag(AccountYJFragment.TAG)).refresh();
		// After the refresh the tab shows the new account as its single row.
		assertEquals("spare_yj01", text(yjRow(yjList(main, 1), 0), R.id.account_name));
	}

	@Test
	public void buyingExtraAccountsRefreshesTheExtraTab() throws Exception {
		final MainPageActivity main = accountTab(7);
		extraTab(main, 10);
		waitFor(() -> "23".equals(text(main, R.id.account_cumulative_nums)));
		main.findViewById(R.id.actionbar_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.account_menu_extra_purchase).performClick();
		Intent purchaseIntent = shadowOf(main).getNextStartedActivity();
		Activity purchase = Robolectric.buildActivity(ExtraAccountPurchasePageActivity.class, purchaseIntent).setup().get();
		((EditText) purchase.findViewById(R.id.account_extra_purchase_quantity)).setText("2");
		purchase.findViewById(R.id.account_extra_purchase_btn).performClick();
		Intent payment = shadowOf(purchase).getNextStartedActivity();
		// Quantity 2 reaches the payment page as the "quantity" extra.
		assertEquals(2, payment.getIntExtra("quantity", 0));
		shadowOf(purchase).receiveResult(payment, pay(payment), null);
		assertTrue(purchase.isFinishing());
		// yjcoin ends at 800 after paying for the two accounts.
		assertEquals(800, wallet(7, "yjcoin"), 0.001);
		// Passing the purchase page's own result code to main makes the tab reload, and the total
		// goes from 23 to 25.
		shadowOf(main).receiveResult(purchaseIntent, shadowOf(purchase).getResultCode(), null);
		waitFor(() -> "25".equals(text(main, R.id.account_cumulative_nums)));
	}
}
