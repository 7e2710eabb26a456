package com.evderio.app.andriod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evderio.app.andriod.db.dao.UserDao;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against one stub server on loopback, started before any app
 * class reads its settings, and reset to its seed data before each test.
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

	/** Stores the server's record of the user as the logged-in user, as a login does. */
	protected static void loggedIn(long userId) {
		Map<String, Object> user = SERVER.state.record(SERVER.state.user(userId));
		user.put("status", 1);
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication(), 0);
		dao.saveOrReplace(user);
		dao.destroy();
	}

	/** Runs the main looper until the condition holds, while background calls finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", condition.call());
	}
}
