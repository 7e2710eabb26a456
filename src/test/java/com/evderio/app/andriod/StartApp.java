package com.evderio.app.andriod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start example (README): does the host's part. It starts the stub server (AppTest),
 * launches StartupPageActivity, follows each activity that gets started and prints the screen's
 * class and its visible texts. Left out of the plain test run.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		Class<? extends Activity> page = StartupPageActivity.class;
		for (int screens = 0; page != null && screens < 10; screens++) {
			Activity activity = Robolectric.buildActivity(page, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("== " + activity.getClass().getName() + texts);
			intent = shadowOf(activity).getNextStartedActivity();
			page = null;
			if (intent != null && intent.getComponent() != null) {
				try {
					page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					System.out.println("not an activity of the app: " + intent);
				}
			}
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
