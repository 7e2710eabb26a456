/*
 * Exercises the app's shared helpers under Robolectric, using the application context so saved
 * preferences and files stay inside the test sandbox. The first test round-trips an account record
 * through preferences, fills an int-typed bean from a map of longs, and checks that JSON built
 * from a map parses back equal. The second sends requests through HttpUtils.webGet, joins the
 * threads their factories ran on, and checks that an error dialog is attached to the page that
 * sent the failing request. The third covers saved files, the image cache and MD5 hex strings.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.evderio.app.andriod.utils.BeanUtils;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.MyFileLoader;
import com.evderio.app.andriod.utils.MyFileUtils;
import com.evderio.app.andriod.utils.MyImageLoader;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.Configration;
import com.evderio.app.andriod.vo.YJAccount;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The shared helpers under the pages: settings, records, requests, files and pictures. */
public class HelpersTest extends AppTest {

	@Test
	public void savedRecordsReadBackWithTheirTypes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		YJAccount account = new YJAccount();
		account.setId(5);
		account.setUname("demo_yj05");
		account.setMaster(1);
		account.setState(2);
		// Saving and then loading through the same context must give back the record, including
		// the state, which is compared as a boxed Integer.
		SharePreferenceUtils.saveYJAccount(app, account);
		YJAccount read = SharePreferenceUtils.loadYJAccount(app);
		assertEquals(5, read.getId());
		assertEquals("demo_yj05", read.getUname());
		assertEquals(Integer.valueOf(2), read.getState());

		// The values are Long while the bean's fields are read as ints, so populate must narrow
		// them: 4L gives language 4 and 3L gives startupTimes 3.
		Map<String, Object> stored = new HashMap<String, Object>();
		stored.put("language", 4L);
		stored.put("startupTimes", 3L);
		Configration config = BeanUtils.populate(stored, Configration.class);
		assertEquals(4, config.getLanguage());
		assertEquals(3, config.getStartupTimes());

		// The text holds a double quote, a backslash and a newline, so mapToJson must escape each
		// one for Jackson to parse the map back as equal.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("text", "say \"hi\" \\ then\nbye");
		values.put("n", 2);
		assertEquals(values, new ObjectMapper().readValue(Common.mapToJson(values), Map.class));
	}

	/**
	 * Follows ContextWrapper base contexts from the dialog's context until an Activity is reached,
	 * which is the page the dialog was built on.
	 */
	private static Context owner(Dialog dialog) {
		Context context = dialog.getContext();
		while (!(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	@Test
	public void eachRequestEndsItsThreadAndTellsItsOwnPage() throws Exception {
		// The factory lambda runs on the request's worker thread, so recording
		// Thread.currentThread() there lets the test join every worker afterwards.
		final List<Thread> threads = new ArrayList<Thread>();
		final List<Object> answers = new ArrayList<Object>();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// Three requests on one page each answer state 1 with data 1, and the callback collects
		// getData, so a count of three means every answer was delivered.
		for (int i = 0; i < 3; i++) {
			HttpUtils.webGet(page, factory -> {
				threads.add(Thread.currentThread());
				return "{\"state\":1,\"data\":1}";
			}, json -> answers.add(json.getData()));
		}
		waitFor(() -> answers.size() == 3);
		// Each worker gets up to two seconds to end after its answer; a thread that is still alive
		// means the request left its thread running.
		for (Thread thread : threads) {
			thread.join(2000);
			assertFalse(thread.isAlive());
		}

		// Both pages get a failing request in turn, and the first page is destroyed once its tip
		// shows. The second page's dialog must then belong to the second page, not to the
		// destroyed one.
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		HttpUtils.webGet(first.get(), factory -> {
			throw new Exception("first");
		}, json -> {});
		waitFor(() -> "first".equals(tipText()));
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		HttpUtils.webGet(second, factory -> {
			throw new Exception("second");
		}, json -> {});
		waitFor(() -> "second".equals(tipText()));
		assertSame(second, owner(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void filesLoadWholeAgainPicturesAreReplacedAndHashesKeepTheirZeros() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Saves five bytes under the name note and loads them twice; the second stream must still
		// hold the whole text.
		MyFileUtils.saveFile(app, "note", new ByteArrayInputStream("hello".getBytes("UTF-8")));
		for (int i = 0; i < 2; i++) {
			FileInputStream in = MyFileLoader.getInstance(app, false).loadFile("note", null);
			assertEquals("hello", new String(in.readAllBytes(), "UTF-8"));
			in.close();
		}

		// A 1x1 bitmap is pushed into the cache for the URL first. Loading through the instance
		// obtained with true must replace it, so the entry cached afterwards is a different
		// object.
		String url = Common.getUrl("banks/ccb.png");
		Bitmap stale = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		MyImageLoader.getInstance(app, false).push(url, stale);
		final Bitmap[] loaded = new Bitmap[1];
		MyImageLoader.getInstance(app, true).loadImage(url, (bitmap, u) -> loaded[0] = bitmap);
		waitFor(() -> loaded[0] != null);
		assertNotSame(stale, MyImageLoader.getInstance(app, false).get(url));

		// Tries "file 0", "file 1" and so on until the digest's top four bits are zero, so its hex
		// form starts with 0; about one input in sixteen qualifies. %032x pads to 32 digits, and
		// getMd5ByFile must keep that leading zero too.
		byte[] data;
		byte[] digest;
		int i = 0;
		do {
			data = ("file " + i++).getBytes("UTF-8");
			digest = MessageDigest.getInstance("MD5").digest(data);
		} while ((digest[0] & 0xf0) != 0);
		File file = File.createTempFile("md5", ".txt", app.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		assertEquals(String.format("%032x", new BigInteger(1, digest)), MyFileUtils.getMd5ByFile(file));
	}
}
