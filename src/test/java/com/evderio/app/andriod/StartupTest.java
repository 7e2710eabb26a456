/*
 * Checks where StartupPageActivity and the welcome tour lead, by building each activity, clicking
 * through it and reading the intent it started from its shadow. The outcome depends on stored
 * state set before the launch: the startup count in the default configuration, whether a user is
 * saved, and that user's status. Login tests go to the stub server through LoginPageActivity and
 * poll with waitFor until it answers. The first test expects a first launch to be recorded, so a
 * second startApp in the same test already takes the later-start path.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import com.evderio.app.andriod.db.dao.UserDao;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.Configration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class StartupTest extends AppTest {

	private static Intent startApp() {
		Activity startup = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
		// The startup page moves on after a delay; 1.5 s of looper time must be enough for it to
		// start the next page and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(startup.isFinishing());
		return shadowOf(startup).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> page, Intent intent) {
		assertEquals(page.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstStartShowsTheTourOnceThenLogin() {
		Intent welcome = startApp();
		assertOpens(WelcomePageActivity.class, welcome);

		Activity tour = Robolectric.buildActivity(WelcomePageActivity.class, welcome).setup().get();
		tour.findViewById(R.id.begin_user_app).performClick();
		Intent login = shadowOf(tour).getNextStartedActivity();
		assertOpens(LoginPageActivity.class, login);
		// The login page learns through the from extra that it was opened from the startup flow.
		assertEquals(StartupPageActivity.class.getName(), login.getStringExtra("from"));

		// The second start in the same test skips the tour and, with no user logged in, opens
		// login.
		assertOpens(LoginPageActivity.class, startApp());
	}

	@Test
	public void tourMarksTheShownPageAndBeginsOnMainWhenLoggedIn() {
		loggedIn(7);
		Activity tour = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		ViewPager pager = (ViewPager) tour.findViewById(R.id.welcome_container);
		// Four tour pages; the dot of the current page (index 2, the third dot) must use icon_dot2
		// and every other dot icon_dot, checked by the drawable resource each was created from.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		int[] points = { R.id.welcome_point_1, R.id.welcome_point_2, R.id.welcome_point_3, R.id.welcome_point_4 };
		for (int i = 0; i < points.length; i++) {
			ImageView dot = (ImageView) tour.findViewById(points[i]);
			assertEquals(i == 2 ? R.drawable.icon_dot2 : R.drawable.icon_dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
		}

		// From the last page, with user 7 logged in, the begin button opens main instead of login.
		pager.setCurrentItem(3);
		tour.findViewById(R.id.begin_user_app).performClick();
		Intent main = shadowOf(tour).getNextStartedActivity();
		assertOpens(MainPageActivity.class, main);
		assertEquals(StartupPageActivity.class.getName(), main.getStringExtra("from"));
	}

	private static LoginPageActivity typeLogin(String uname, String passwd) throws Exception {
		final LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_uname)).setText(uname);
		((EditText) login.findViewById(R.id.login_passwd)).setText(passwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void loginSavesTheUserAsLoggedInAndOpensMain() throws Exception {
		final LoginPageActivity login = typeLogin("demo", "demo123");
		// The click starts a server request, so the test polls until the page finishes.
		waitFor(() -> login.isFinishing());
		assertOpens(MainPageActivity.class, shadowOf(login).getNextStartedActivity());
		// Status 1 marks the saved user as logged in; the exit test checks that it stays 1.
		UserDao dao = new UserDao(login, 1);
		assertEquals(1, dao.get().getStatus());
		assertEquals("demo", dao.get().getUname());
		assertEquals(7, dao.get().getId());
		dao.destroy();
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
		final LoginPageActivity login = typeLogin("demo", "wrong");
		// tipText (AppTest) is null until the page shows a tip, and the text shown must be the
		// server's message.
		waitFor(() -> tipText() != null);
		assertEquals("用户名或密码错误", tipText());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static void startedBefore() throws Exception {
		Configration config = SharePreferenceUtils.loadDefaultConfig(RuntimeEnvironment.getApplication());
		// A startup count of 1 makes the next launch a later start, which skips the tour.
		config.setStartupTimes(1);
		SharePreferenceUtils.saveDefaultConfig(RuntimeEnvironment.getApplication(), config);
	}

	@Test
	public void laterStartOpensMainForTheLoggedInUser() throws Exception {
		startedBefore();
		loggedIn(7);
		assertOpens(MainPageActivity.class, startApp());
	}

	@Test
	public void laterStartEmptiesTheTablesOfALoggedOutUserAndOpensLogin() throws Exception {
		startedBefore();
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication(), 0);
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", 7);
		user.put("uname", "demo");
		// Status 0 is a saved but logged-out user; the later start must empty the user table, so
		// get() returns null.
		user.put("status", 0);
		dao.saveOrReplace(user);
		assertOpens(LoginPageActivity.class, startApp());
		assertNull(dao.get());
		dao.destroy();
	}

	@Test
	public void deepLinkStartsTheNamedActionWithTheUserId() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evderio://app/comment?userid=7"));
		Activity startup = Robolectric.buildActivity(StartupPageActivity.class, link).setup().get();
		// Read without idling: the startup page starts this intent during setup.
		Intent action = shadowOf(startup).getNextStartedActivity();
		// The link path becomes the action, the userid query parameter becomes a string extra, and
		// the intent is limited to the app's own package.
		assertEquals("comment", action.getAction());
		assertEquals("7", action.getStringExtra("userid"));
		assertEquals(startup.getPackageName(), action.getPackage());
		assertTrue(startup.isFinishing());
	}

	@Test
	public void exitActionClosesEveryOpenScreenAndKeepsTheUser() throws Exception {
		startedBefore();
		loggedIn(7);
		ActivityController<LoginPageActivity> login = Robolectric.buildActivity(LoginPageActivity.class).setup();
		ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
		// Login and main are open beside the startup page when the shutdown action arrives; after
		// one idle all three must be finishing.
		Intent exit = new Intent().putExtra("action", StartupPageActivity.ACTION_SHUTDOWN_APPLICATION);
		ActivityController<StartupPageActivity> startup = Robolectric.buildActivity(StartupPageActivity.class, exit).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.get().isFinishing());
		assertTrue(main.get().isFinishing());
		assertTrue(startup.get().isFinishing());

		login.destroy();
		main.destroy();
		startup.destroy();
		// Drains every intent started so far, so the check after the 3 s idle sees only starts
		// delayed past the shutdown.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication(), 1);
		// Shutting down does not log the user out: the status stays 1.
		assertEquals(1, dao.get().getStatus());
		dao.destroy();
	}
}
