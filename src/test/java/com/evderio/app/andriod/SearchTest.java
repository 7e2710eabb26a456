/*
 * Drives the account search page through Robolectric: each test builds SearchPageActivity with a
 * type extra, sets text in its search field and then reads the result sections, their rows and the
 * intents that clicks start. The helpers rely on the layout pairing each result row with a
 * divider, so row i sits at child 2i and the row count is half the child count. The last test
 * leaves the page aside and checks the DAO's query directly against the rows the stub server holds
 * for user 7.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.app.andriod.db.dao.UserYjAccountDao;
import com.evderio.app.andriod.page.account.ExtraAccountDetailPageActivity;
import com.evderio.app.andriod.page.account.YJAccountDetailPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchTest extends AppTest {

	/**
	 * Runs before each test: user 7 is set up through the AppTest helpers loggedIn and then
	 * cached, so every search below works on that user's data.
	 */
	@Before
	public void accountsCached() {
		loggedIn(7);
		cached(7);
	}

	private static Activity search(int type) {
		return Robolectric.buildActivity(SearchPageActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	/**
	 * No looper idling follows, so the assertions after each call expect the page to rebuild its
	 * sections synchronously from the text change.
	 */
	private static void type(Activity page, String keyword) {
		((EditText) page.findViewById(R.id.actionbar_search_name)).setText(keyword);
	}

	/** The result rows (each followed by a divider) of a section. */
	private static int rows(Activity page, int result) {
		// Integer division: 6 children give 3 rows, and a last row without its divider would be
		// dropped from the count.
		return ((LinearLayout) page.findViewById(result)).getChildCount() / 2;
	}

	private static boolean shown(Activity page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static View row(Activity page, int result, int i) {
		// Child 2*i skips the dividers, e.g. row 1 is child 2, and child 1 is the divider after
		// row 0.
		return ((LinearLayout) page.findViewById(result)).getChildAt(2 * i);
	}

	@Test
	public void typingShowsUpToThreeOfEachWithTheKeywordInRed() {
		Activity page = search(SearchPageActivity.FLAG_SEARCH_TYPE_ACCOUNT);
		type(page, "mo");
		// A short keyword matches more than three accounts in each list, so each section is capped
		// at three rows and shows its more button.
		assertEquals(3, rows(page, R.id.search_yj_account_result));
		assertEquals(3, rows(page, R.id.search_extra_account_result));
		assertTrue(shown(page, R.id.search_more_yj_account_btn) && shown(page, R.id.search_more_extra_account_btn));
		Spanned name = (Spanned) ((TextView) row(page, R.id.search_yj_account_result, 0).findViewById(R.id.account_name)).getText();
		// Only the first ForegroundColorSpan is read; it must be red and cover exactly the typed
		// keyword.
		ForegroundColorSpan red = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals("mo", name.subSequence(name.getSpanStart(red), name.getSpanEnd(red)).toString());

		type(page, "yj12");
		assertEquals(1, rows(page, R.id.search_yj_account_result));
		// A single match hides the more button, and no extra-account match hides the whole extra
		// section, not just its rows.
		assertTrue(!shown(page, R.id.search_more_yj_account_btn) && !shown(page, R.id.search_page_extra_account));

		type(page, "demo_yj1");
		assertEquals(3, rows(page, R.id.search_yj_account_result));
		assertTrue(!shown(page, R.id.search_page_extra_account));

		// An empty keyword hides both sections rather than listing every account.
		type(page, "");
		assertTrue(!shown(page, R.id.search_page_yj_account) && !shown(page, R.id.search_page_extra_account));
	}

	@Test
	public void aResultOpensItsDetailPage() {
		Activity page = search(SearchPageActivity.FLAG_SEARCH_TYPE_ACCOUNT);
		type(page, "yj04");
		row(page, R.id.search_yj_account_result, 0).performClick();
		Intent yj = shadowOf(page).getNextStartedActivity();
		assertEquals(YJAccountDetailPageActivity.class.getName(), yj.getComponent().getClassName());
		// getLongExtra falls back to 0, so a missing or differently typed id extra fails here; the
		// YJ page gets the name under uname, the extra-account page under name.
		assertEquals(104L, yj.getLongExtra("id", 0));
		assertEquals("demo_yj04", yj.getStringExtra("uname"));
		assertEquals(1, yj.getIntExtra("state", 0));

		type(page, "ex05");
		row(page, R.id.search_extra_account_result, 0).performClick();
		Intent extra = shadowOf(page).getNextStartedActivity();
		assertEquals(ExtraAccountDetailPageActivity.class.getName(), extra.getComponent().getClassName());
		assertEquals(1005L, extra.getLongExtra("id", 0));
		assertEquals("demo_ex05", extra.getStringExtra("name"));
		assertEquals(2, extra.getIntExtra("state", 0));
	}

	@Test
	public void theChooserOpensTheAccountSearch() {
		Activity page = search(SearchPageActivity.FLAG_SEARCH_TYPE_ALL);
		assertTrue(shown(page, R.id.search_page_type));
		page.findViewById(R.id.search_page_type_account).performClick();
		Intent account = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchPageActivity.class.getName(), account.getComponent().getClassName());
		assertEquals(SearchPageActivity.FLAG_SEARCH_TYPE_ACCOUNT, account.getIntExtra("type", 0));
		assertEquals(page.getString(R.string.account_menu_search), account.getStringExtra("hint"));
	}

	@Test
	public void aQueryJoinsItsLikeAndEqualConditions() {
		UserYjAccountDao dao = new UserYjAccountDao(RuntimeEnvironment.getApplication(), 0);
		// The first map is matched as a substring (LIKE) and the second as an equality, and a row
		// must meet both.
		List<Map<String, Object>> found = dao.fetch("user_yj_account", Collections.singletonMap("uname", "demo_yj"),
				Collections.singletonMap("state", "2"), null, 0, 0);
		dao.destroy();
		int expected = 0;
		for (Map<String, Object> row : serverRows(7, "yjAccounts")) {
			// The expected count applies the same two conditions to the server's rows for user 7.
			expected += row.get("uname").toString().contains("demo_yj") && ((Number) row.get("state")).intValue() == 2 ? 1 : 0;
		}
		// Keeps the test from passing when the server data hold no such row and the query also
		// returns none.
		assertTrue(expected > 0);
		assertEquals(expected, found.size());
		for (Map<String, Object> row : found) {
			// assertEquals(Object, Object) boxes 2 as an Integer, so the state column must come
			// back as an Integer, not a Long or a String.
			assertEquals(2, row.get("state"));
		}
	}
}
