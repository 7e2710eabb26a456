/*
 * Covers the QR flow, with user 7 logged in before each test. A content provider registered under
 * test.pictures stands in for the album: picture() writes a PNG to the cache directory and returns
 * a Uri whose path parameter the provider hands back in the DATA column. scan drives the scanner,
 * the gallery result and the handler page in that order, and returns the intent the handler
 * starts. handled and loginPage start the handler directly with decoded text, so URL, app-scheme
 * and QR-login codes can be checked without pictures.
 */
package com.evderio.app.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.evderio.app.andriod.qrcode.CaptureActivity;
import com.evderio.app.andriod.qrcode.CapturedHandlePageActivity;
import com.evderio.app.andriod.qrcode.ScanQRcodeLoginPageActivity;
import com.evderio.app.andriod.qrcode.ScanQRcodeResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

public class QrCodeTest extends AppTest {

	/**
	 * Authority of the test provider, which picture Uris use as their host.
	 */
	private static final String PICTURES = "test.pictures";

	/** Stands in for the album: a picture's Uri gives its file path, as MediaStore does. */
	public static class Pictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query gets one row holding the Uri's path parameter in the DATA column, whatever
		 * projection, selection or order is asked for.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getQueryParameter("path") });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert gives null, and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void album() {
		loggedIn(7);
		ProviderInfo info = new ProviderInfo();
		info.authority = PICTURES;
		Robolectric.buildContentProvider(Pictures.class).create(info);
	}

	/** A picture of a QR code holding the text, or a blank picture for null; returns its album Uri. */
	private static Uri picture(String text) throws Exception {
		// A white 300x300 canvas. With text, each cell of the 300x300 matrix becomes a black or
		// white pixel, and the text is encoded as UTF-8 so that Chinese text decodes back
		// unchanged.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (text != null) {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		File file = File.createTempFile("qrcode", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The file's absolute path travels in the path query parameter, which Pictures returns as
		// the picture's data.
		return Uri.parse("content://" + PICTURES + "/image?path=" + file.getAbsolutePath());
	}

	/** Picks the picture on the scanner and returns the page it leads to. */
	private static Intent scan(Uri picture) throws Exception {
		// The from extra set to home must be handed on to the handler page.
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("from", "home")).setup().get();
		capture.findViewById(R.id.photo_gallery).performClick();
		Intent pick = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the picture Uri as the gallery result, after which the scanner must start the
		// handler page.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent handle = shadowOf(capture).getNextStartedActivity();
		assertEquals(CapturedHandlePageActivity.class.getName(), handle.getComponent().getClassName());
		assertEquals("home", handle.getStringExtra("from"));
		final Activity handler = Robolectric.buildActivity(CapturedHandlePageActivity.class, handle).setup().get();
		// The handler finishes once it has decoded the picture and started the next page, so its
		// next started intent is the outcome.
		waitFor(() -> handler.isFinishing());
		return shadowOf(handler).getNextStartedActivity();
	}

	@Test
	public void aPictureOpensItsWebPageItsTextOrNothing() throws Exception {
		// A URL code opens the web page with that URL and names the scanner as its origin. Plain
		// text, whether Chinese or ASCII with punctuation, goes to the result page and is shown as
		// is.
		Intent web = scan(picture("https://vip.example/discover/game.html"));
		assertEquals(MyWebViewPageActivityV2.class.getName(), web.getComponent().getClassName());
		assertEquals("https://vip.example/discover/game.html", web.getStringExtra("url"));
		assertEquals(CaptureActivity.class.getName(), web.getStringExtra("from"));

		Intent text = scan(picture("你好 QR"));
		assertEquals(ScanQRcodeResultActivity.class.getName(), text.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(ScanQRcodeResultActivity.class, text).setup().get();
		assertEquals("你好 QR", ((TextView) result.findViewById(R.id.scan_result)).getText().toString());

		text = scan(picture("Pickup at 18:30, gate B"));
		assertEquals(ScanQRcodeResultActivity.class.getName(), text.getComponent().getClassName());
		result = Robolectric.buildActivity(ScanQRcodeResultActivity.class, text).setup().get();
		assertEquals("Pickup at 18:30, gate B", ((TextView) result.findViewById(R.id.scan_result)).getText().toString());

		// A blank picture holds no code, so the handler goes back to the scanner with the no-code
		// toast.
		Intent back = scan(picture(null));
		assertEquals(CaptureActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_exist_qrcode), ShadowToast.getTextOfLatestToast());

		// a picture whose album gives no cursor
		ShadowToast.reset();
		// The toasts were reset first, so the no-code toast seen here must come from this scan and
		// not from the blank picture's scan. The no.album authority has no provider behind it.
		back = scan(Uri.parse("content://no.album/image"));
		assertEquals(CaptureActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_exist_qrcode), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts the handler with already decoded content in DisplayContents, and returns the first
	 * page it starts.
	 */
	private static Intent handled(String code) throws Exception {
		final Activity handler = Robolectric.buildActivity(CapturedHandlePageActivity.class,
				new Intent().putExtra("DisplayContents", code)).setup().get();
		waitFor(() -> shadowOf(handler).peekNextStartedActivity() != null);
		return shadowOf(handler).getNextStartedActivity();
	}

	@Test
	public void anAppCodeStartsItsActionAndALoginCodeElsewhereIsAWebPage() throws Exception {
		// An evderio-scheme code becomes an intent whose action is the host and whose extras come
		// from the query, so comment?userid=7 gives action comment with userid 7.
		Intent action = handled("evderio://comment?userid=7");
		assertEquals("comment", action.getAction());
		assertEquals("7", action.getStringExtra("userid"));

		// the user's name goes only to the app's own QR-login host
		String elsewhere = SERVER.newQrLogin(60000).replace("127.0.0.1", "localhost");
		Intent web = handled(elsewhere);
		assertEquals(MyWebViewPageActivityV2.class.getName(), web.getComponent().getClassName());
		assertEquals(elsewhere, web.getStringExtra("url"));
	}

	/**
	 * Same as handled, but it expects the QR-login page and opens it with the intent it was given.
	 */
	private static Activity loginPage(String code) throws Exception {
		final Activity handler = Robolectric.buildActivity(CapturedHandlePageActivity.class,
				new Intent().putExtra("DisplayContents", code)).setup().get();
		waitFor(() -> shadowOf(handler).peekNextStartedActivity() != null);
		Intent page = shadowOf(handler).getNextStartedActivity();
		assertEquals(ScanQRcodeLoginPageActivity.class.getName(), page.getComponent().getClassName());
		return Robolectric.buildActivity(ScanQRcodeLoginPageActivity.class, page).setup().get();
	}

	@Test
	public void aLoginCodeIsConfirmedOverTheSocket() throws Exception {
		// The uuid query parameter is what the server marks as confirmed. newQrLogin(60000) gives
		// a live code, while newQrLogin(0) gives one the page shows as expired.
		String code = SERVER.newQrLogin(60000);
		final String uuid = Uri.parse(code).getQueryParameter("uuid");
		Activity confirm = loginPage(code);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.qrcode_login_confirm).getVisibility());
		confirm.findViewById(R.id.qrcode_login_confirm_btn).performClick();
		waitFor(() -> SERVER.isQrLoginConfirmed(uuid));
		assertTrue(confirm.isFinishing());

		Activity expired = loginPage(SERVER.newQrLogin(0));
		assertEquals(View.VISIBLE, expired.findViewById(R.id.qrcode_login_expire).getVisibility());
		expired.findViewById(R.id.qrcode_expire_return_btn).performClick();
		assertTrue(expired.isFinishing());

		// the upload fails off the UI thread and says so
		java.net.ServerSocket probe = new java.net.ServerSocket(0);
		int closed = probe.getLocalPort();
		probe.close();
		ShadowToast.reset();
		Robolectric.buildActivity(CapturedHandlePageActivity.class, new Intent().putExtra("DisplayContents",
				SERVER.newQrLogin(60000).replace(":" + Uri.parse(code).getPort() + "/", ":" + closed + "/"))).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connecting_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theResultPagesReturnGoesBackToTheScanner() {
		// The custom action bar's return button must start the scanner again and finish the result
		// page.
		Activity result = Robolectric.buildActivity(ScanQRcodeResultActivity.class, new Intent().putExtra("res", "x")).setup().get();
		result.getActionBar().getCustomView().findViewById(R.id.actionbar_return).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}
}
