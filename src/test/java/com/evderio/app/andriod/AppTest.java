package com.evderio.app.andriod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evderio.app.andriod.db.SqliteDBHelper;
import com.evderio.app.andriod.db.dao.UserDao;
import com.evderio.app.andriod.db.dao.UserExtraAccountDao;
import com.evderio.app.andriod.db.dao.UserYjAccountDao;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against one stub server on loopback, started before any app
 * class reads its settings, and reset to its seed data before each test. All tests share one
 * Robolectric sandbox (robolectric.properties: native graphics, which real pictures need), so
 * the server and the settings are the same for all.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final StubServer SERVER;

	static {
		try {
			SERVER = StubServer.start(0, 0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Before
	public void resetServer() {
		SERVER.state.reset();
	}

	/** Empties the tables and stores the server's record of the user as the logged-in user, as a login does. */
	protected static void loggedIn(long userId) {
		Map<String, Object> user = SERVER.state.record(SERVER.state.user(userId));
		user.put("status", 1);
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication(), 0);
		new SqliteDBHelper(RuntimeEnvironment.getApplication()).deleteTables(dao.getSQLiteDatabase());
		dao.saveOrReplace(user);
		dao.destroy();
	}

	/** The server's rows of a kind (yjAccounts, extraAccounts, cards) for the user. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> serverRows(long userId, String kind) {
		return (List<Map<String, Object>>) SERVER.state.user(userId).get(kind);
	}

	@SuppressWarnings("unchecked")
	protected static double wallet(long userId, String coin) {
		return ((Number) ((Map<String, Object>) SERVER.state.user(userId).get("wallet")).get(coin)).doubleValue();
	}

	/** Caches the server's account rows as the account tabs do. */
	protected static void cached(long userId) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		UserYjAccountDao yj = new UserYjAccountDao(app, 0);
		for (Map<String, Object> row : serverRows(userId, "yjAccounts")) {
			Map<String, Object> copy = new HashMap<String, Object>(row);
			copy.remove("password");
			yj.saveOrReplace(copy);
		}
		yj.destroy();
		UserExtraAccountDao extra = new UserExtraAccountDao(app, 0);
		extra.saveOrReplace(serverRows(userId, "extraAccounts"));
		extra.destroy();
	}

	/** Taps the keys of a number pad: digits, and '<' for delete. */
	protected static void typeKeys(Activity page, String keys) {
		for (char key : keys.toCharArray()) {
			int id = key == '<' ? R.id.number_del : page.getResources().getIdentifier("number_" + key, "id", page.getPackageName());
			page.findViewById(id).performClick();
		}
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the app's latest tip dialog, or null when none shows. */
	protected static String tipText() {
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.btn_ok) == null ? null
				: ((TextView) dialog.findViewById(R.id.text)).getText().toString();
	}

	protected static void tipOk() {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock going on, until the condition holds while background calls finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", condition.call());
	}
}
