/*
 * Exercises MyWebViewPageActivityV2 against the stub server's discover page, with the shadow
 * WebView playing the browser's part: it hands over the WebViewClient, the JavaScript interface,
 * the hit-test result and the history. Titles arrive through the bridge object registered as
 * andriod, called from a worker thread, and the action bar is polled until it shows them. The menu
 * tests open the popup, click items by position and check the clipboard, the started intents and
 * the shares recorded by ShareSDK's platforms, whose outcome here depends on whether the
 * platform's client package is installed.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.app.andriod.qrcode.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import cn.sharesdk.framework.ShareSDK;

public class WebPageTest extends AppTest {

	private static String page() {
		return SERVER.webRoot() + "/discover/index.html";
	}

	private static MyWebViewPageActivityV2 open(String from) {
		return Robolectric.buildActivity(MyWebViewPageActivityV2.class, new Intent().putExtra("url", page()).putExtra("from", from))
				.setup().get();
	}

	private static WebView webView(Activity page) {
		return (WebView) page.findViewById(R.id.my_webview);
	}

	/** Hands a title to the page's JavaScript bridge from another thread, as the WebView does. */
	private static void bridgeTitle(Activity page, final String title) throws Exception {
		// The bridge's type is unknown to the test, so its getTitle(String) is found by
		// reflection.
		final Object bridge = shadowOf(webView(page)).getJavascriptInterface("andriod");
		final Method getTitle = bridge.getClass().getMethod("getTitle", String.class);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getTitle.invoke(bridge, title);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		thread.start();
		// join makes the call complete before returning, but the title may reach the action bar
		// later, so callers poll with waitFor.
		thread.join();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.actionbar_title)).getText().toString();
	}

	@Test
	public void thePageLoadsAndShowsTheTitleTheBridgeGives() throws Exception {
		final MyWebViewPageActivityV2 page = open(null);
		assertEquals(page(), shadowOf(webView(page)).getLastLoadedUrl());
		shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), page());
		// Finishing the page must make the activity load a javascript: URL that calls back into
		// the bridge's getTitle.
		assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith("javascript:window.andriod.getTitle("));
		bridgeTitle(page, "发现");
		waitFor(() -> "发现".equals(title(page)));

		final MyWebViewPageActivityV2 untitled = open(null);
		bridgeTitle(untitled, " ");
		// A blank title falls back to the webview_title string.
		waitFor(() -> untitled.getString(R.string.webview_title).equals(title(untitled)));
	}

	@Test
	public void adHostsGetAnEmptyResponseAndInAppLinksStartTheirAction() {
		MyWebViewPageActivityV2 page = open(null);
		WebViewClient client = shadowOf(webView(page)).getWebViewClient();
		WebResourceResponse blocked = client.shouldInterceptRequest(webView(page), "http://ads.cmigate.com/banner.js");
		// An ad host gets a response whose data stream is null, so nothing is loaded; the page's
		// own URL gets null, leaving the WebView to fetch it itself.
		assertNull(blocked.getData());
		assertNull(client.shouldInterceptRequest(webView(page), page()));

		// The public SDK offers no way to build or type a HitTestResult, hence the reflection;
		// SRC_ANCHOR_TYPE makes the tap look like a plain link.
		WebView.HitTestResult hit = ReflectionHelpers.callConstructor(WebView.HitTestResult.class);
		ReflectionHelpers.callInstanceMethod(hit, "setType", ReflectionHelpers.ClassParameter.from(int.class, WebView.HitTestResult.SRC_ANCHOR_TYPE));
		shadowOf(webView(page)).setHitTestResult(hit);
		// An evderio link is handled by the client (true) and starts its action with this activity
		// named in from, while an http link under the web root returns false so the WebView loads
		// it.
		assertTrue(client.shouldOverrideUrlLoading(webView(page), "evderio://app/comment?userid=7"));
		Intent action = shadowOf(page).getNextStartedActivity();
		assertEquals("comment", action.getAction());
		assertEquals(MyWebViewPageActivityV2.class.getName(), action.getStringExtra("from"));
		assertFalse(client.shouldOverrideUrlLoading(webView(page), SERVER.webRoot() + "/discover/game.html"));
	}

	private static void menu(Activity page, int position) {
		page.findViewById(R.id.actionbar_imageview).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.nav_menu_listview);
		// The row view is taken from the adapter, and its position doubles as the item id.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	@Test
	public void theMenuCopiesOpensAndShares() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing this package makes the Wechat client count as present when the share checks
		// for it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		final MyWebViewPageActivityV2 page = open(null);

		// Item 2 copies the page URL and toasts; item 3 then opens the URL with ACTION_VIEW.
		menu(page, 2);
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(page(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(page.getString(R.string.text_copied_url), ShadowToast.getTextOfLatestToast());

		View first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu(page, 3);
		// each opening shows its own new menu
		assertNotSame(first, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page(), browser.getDataString());

		// Items 0 and 1 share to Wechat and Wechat Moments; after the reset the wait requires that
		// neither shows a toast and that the Moments share was recorded.
		ShadowToast.reset();
		menu(page, 0);
		menu(page, 1);
		waitFor(() -> ShadowToast.shownToastCount() == 0 && ShareSDK.getPlatform("WechatMoments").getLastShare() != null);
		assertEquals(page(), ShareSDK.getPlatform("Wechat").getLastShare().getUrl());
		assertEquals(page(), ShareSDK.getPlatform("WechatMoments").getLastShare().getUrl());
		// Item 4 shares to QQ; with only the Wechat package installed above, that share is
		// expected to end in the failure toast.
		menu(page, 4);
		assertEquals(page(), ShareSDK.getPlatform("QQ").getLastShare().getUrl());
		waitFor(() -> page.getString(R.string.text_share_failure).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backGoesBackInTheHistoryThenCloses() {
		MyWebViewPageActivityV2 page = open(null);
		// the shadow WebView keeps no history of its own: the visit to a second page is recorded
		shadowOf(webView(page)).pushEntryToHistory(page());
		shadowOf(webView(page)).pushEntryToHistory(SERVER.webRoot() + "/discover/game.html");
		// The first back steps back in the history to the discover page and keeps the activity;
		// the second, with nothing left, finishes it.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		assertEquals(page(), webView(page).getUrl());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());

		// Opened from the QR scanner, back returns to CaptureActivity and finishes this page even
		// without history.
		MyWebViewPageActivityV2 scanned = open(CaptureActivity.class.getName());
		scanned.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(CaptureActivity.class.getName(), shadowOf(scanned).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scanned.isFinishing());
	}
}
