/*
 * Drives MainPageActivity and AboutPageActivity under Robolectric, with user 7 logged in before
 * each test. Tabs are clicked, then the main looper is idled so the posted fragment changes run
 * before anything is checked. The tests cover which fragment and icon show after each switch and
 * after recreation, which page each entry starts, how the saved language, font scale and push
 * setting are applied, the update offer and download, and the about page.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.evderio.app.andriod.fragment.ui.AccountFragment;
import com.evderio.app.andriod.fragment.ui.DiscoverFragment;
import com.evderio.app.andriod.fragment.ui.HomeFragment;
import com.evderio.app.andriod.fragment.ui.MeFragment;
import com.evderio.app.andriod.page.me.AboutPageActivity;
import com.evderio.app.andriod.page.me.ChooseCityPageActivity;
import com.evderio.app.andriod.page.me.MyCardPackagePageActivity;
import com.evderio.app.andriod.page.security.PayPasswdPageActivity;
import com.evderio.app.andriod.qrcode.CaptureActivity;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.Configration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class MainTest extends AppTest {

	/**
	 * Parallel arrays indexed by tab: 0 home, 1 account, 2 discover and 3 me. assertShownTab and
	 * tap rely on all four keeping this order.
	 */
	private static final String[] TAGS = { HomeFragment.TAG, AccountFragment.TAG, DiscoverFragment.TAG, MeFragment.TAG };
	private static final int[] TABS = { R.id.main_navigation_home_v2, R.id.main_navigation_account_v2,
			R.id.main_navigation_discover_v2, R.id.main_navigation_me_v2 };
	private static final int[] TAB_IMAGES = { R.id.main_navigation_home_image_v2, R.id.main_navigation_account_image_v2,
			R.id.main_navigation_discover_image_v2, R.id.main_navigation_me_image_v2 };
	private static final int[] PRESSED = { R.drawable.icon_home2, R.drawable.icon_account2, R.drawable.icon_discover2,
			R.drawable.icon_me2 };

	@Before
	public void login() {
		loggedIn(7);
	}

	/**
	 * setup takes the page through create, start and resume so that its views can be clicked; a
	 * null intent leaves the launch intent to Robolectric's default.
	 */
	private static MainPageActivity openMain(Intent intent) {
		return Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
	}

	/**
	 * A fragment that was never opened may not exist yet, so every tab other than the chosen one
	 * passes if its fragment is null or hidden, while the chosen tab's fragment must be visible.
	 */
	private static void assertShownTab(FragmentActivity main, int tab) {
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			if (i == tab) {
				assertTrue(TAGS[i], fragment.isVisible());
			} else {
				assertTrue(TAGS[i], fragment == null || fragment.isHidden());
			}
			ImageView icon = (ImageView) main.findViewById(TAB_IMAGES[i]);
			// Compares two booleans: the icon is built from its pressed drawable exactly when i is
			// the chosen tab, so a pressed icon left on the previous tab also fails.
			assertEquals(i == tab, shadowOf(icon.getDrawable()).getCreatedFromResId() == PRESSED[i]);
		}
	}

	@Test
	public void tabsSwitchTheShownFragmentAndMarkTheChosenTab() {
		MainPageActivity main = openMain(null);
		assertShownTab(main, 0);
		// Visits account, discover, me and then home again, idling the looper after each click so
		// that the fragment transaction has run before the check.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(TABS[tab]).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertShownTab(main, tab);
		}

		// recreated on another tab, the page starts again on home alone
		ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class).setup();
		// Switching to me before recreate makes the check meaningful, because a page that kept its
		// tab would show me rather than home.
		controller.get().findViewById(TABS[3]).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertShownTab(controller.get(), 0);
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each call sees only what its
	 * own click started, or null if the click started nothing.
	 */
	private static Intent tap(Activity main, int tab, int entry) {
		main.findViewById(TABS[tab]).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eachEntryStartsItsPage() {
		MainPageActivity main = openMain(null);
		Intent scan = tap(main, 0, R.id.home_scan);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(MainPageActivity.class.getName(), scan.getStringExtra("from"));

		// pages and entries are parallel. Entry i on the discover tab must open the web root
		// followed by /discover/, pages[i] and .html; for example, discover_game gives
		// /discover/game.html.
		String[] pages = { "company", "game", "love_events", "public_spirited", "shopping", "video" };
		int[] entries = { R.id.discover_company, R.id.discover_game, R.id.discover_love_events,
				R.id.discover_public_spirited, R.id.discover_shopping, R.id.discover_video };
		for (int i = 0; i < pages.length; i++) {
			Intent page = tap(main, 2, entries[i]);
			assertEquals(MyWebViewPageActivityV2.class.getName(), page.getComponent().getClassName());
			assertEquals(SERVER.webRoot() + "/discover/" + pages[i] + ".html", page.getStringExtra("url"));
		}

		assertEquals(MyCardPackagePageActivity.class.getName(), tap(main, 3, R.id.me_card_pack).getComponent().getClassName());
		assertEquals(PayPasswdPageActivity.class.getName(),
				tap(main, 3, R.id.my_settings_account_security_pay_password).getComponent().getClassName());
		assertEquals(AboutPageActivity.class.getName(), tap(main, 3, R.id.my_settings_about).getComponent().getClassName());

		Intent city = tap(main, 3, R.id.me_profile);
		assertEquals(ChooseCityPageActivity.class.getName(), city.getComponent().getClassName());
		// Feeds back the city picker's OK result, and the page must show the returned value
		// unchanged in its city text.
		shadowOf(main).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("value", "广东省 深圳市"));
		assertEquals("广东省 深圳市", ((TextView) main.findViewById(R.id.my_qrcode_city)).getText().toString());
	}

	/**
	 * Loads the saved default configuration, changes only these three fields and saves it back, so
	 * the other saved fields keep their values.
	 */
	private static void saveConfig(int language, float fontScale, int push) throws Exception {
		Configration config = SharePreferenceUtils.loadDefaultConfig(RuntimeEnvironment.getApplication());
		config.setLanguage(language);
		config.setFontScale(fontScale);
		config.setPush(push);
		SharePreferenceUtils.saveDefaultConfig(RuntimeEnvironment.getApplication(), config);
	}

	@Test
	public void changeConfigurationAppliesTheSavedLanguageFontAndPush() throws Exception {
		// With language 4 saved, the page opened with the change action must end up with an
		// English locale, a font scale of 1.3 within 0.001, and push turned off.
		saveConfig(4, 1.3f, Configration.PUSH_DISABLE);
		MainPageActivity main = openMain(new Intent().putExtra("action", MainPageActivity.ACTION_CHANGE_CONFIGURATION));
		Configuration config = main.getResources().getConfiguration();
		assertEquals(Locale.ENGLISH, config.locale);
		assertEquals(1.3f, config.fontScale, 0.001f);
		assertFalse(PushManager.isPushEnabled(main));

		// Push is checked on the first page's context after a plain open, so the saved enable
		// setting must also take effect on a page opened without the action.
		saveConfig(4, 1.3f, Configration.PUSH_ENABLE);
		openMain(null);
		assertTrue(PushManager.isPushEnabled(main));
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAndHandedToTheInstaller() throws Exception {
		// The server is given version 2 named 2.0, and opening main must show the update notice
		// with no tap needed.
		SERVER.publishVersion(2, "2.0");
		final MainPageActivity main = openMain(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.soft_update_info), shadowOf(notice).getMessage().toString());
		// Accepting the notice must download the package and start an ACTION_VIEW intent typed as
		// an Android package archive. The file at its path must hold 262144 bytes (256 × 1024).
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(256 * 1024, new java.io.File(install.getData().getPath()).length());
	}

	@Test
	public void aboutShowsTheVersionRatesAndSaysWhenNothingIsNewer() throws Exception {
		// The version line is the resource string formatted with 1.0.
		AboutPageActivity about = Robolectric.buildActivity(AboutPageActivity.class).setup().get();
		assertEquals(about.getString(R.string.my_settings_about_version, "1.0"),
				((TextView) about.findViewById(R.id.my_settings_about_version)).getText().toString());

		about.findViewById(R.id.my_settings_about_mark).performClick();
		assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
		// with no store app installed the tap does nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.my_settings_about_mark).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertFalse(about.isFinishing());

		// With nothing newer on the server, checking for updates ends in the no-update toast.
		about.findViewById(R.id.my_settings_about_checkforupdates).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(about.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
	}
}
