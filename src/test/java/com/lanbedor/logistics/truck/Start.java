/*
 * Follows the app from WelcomeAty through each screen it starts until one starts nothing within
 * three seconds, then prints that screen's visible text. Each next intent is turned back into its
 * activity class and started, and the final screen's view tree is walked depth-first.
 */
package com.lanbedor.logistics.truck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbedor.logistics.truck.activity.WelcomeAty;

import org.junit.Test;

/**
 * The start: the launcher activity under Robolectric against the backend stand-in, following each
 * screen it opens until one stays, then printing that screen. Run it with the README's command.
 */
public class Start extends AppTestCase {

	@Test
	public void launch() {
		Activity screen = start(WelcomeAty.class);
		Intent next;
		// The loop ends when waitForNext returns null, which happens once a screen starts nothing
		// within its time limit.
		while ((next = waitForNext(screen)) != null) {
			screen = start(classOf(next), next);
		}
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(Intent intent) {
		try {
			// Loads the activity class named in the intent's component; an unknown name fails the
			// run.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Intent waitForNext(Activity from) {
		// Polls for three seconds of wall time, advancing the main looper 100 ms per try so that
		// delayed starts, such as timers, fire.
		long end = System.currentTimeMillis() + 3000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			// A waitUntil that is already true lets AppTestCase's pending work run before each
			// check.
			waitUntil(() -> true);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			next = shadowOf(from).getNextStartedActivity();
		}
		return next;
	}

	private static void print(View v) {
		// Hidden views and everything under them are skipped, and empty texts are not printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  [" + ((TextView) v).getText() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
