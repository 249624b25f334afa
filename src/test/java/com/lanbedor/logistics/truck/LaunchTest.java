/*
 * Runs the splash screen and reports the screen it hands over to, with preferences and tokens set
 * up beforehand. Tokens come from a plain login POST to the backend, so the splash's auto-login
 * sees a session the backend knows. Preferences start empty in each test. The guide test drags its
 * pager page by page and checks that finishing the guide is remembered for the next splash.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.lanbedor.logistics.truck.activity.FillTruckInfoAty;
import com.lanbedor.logistics.truck.activity.GuideAty;
import com.lanbedor.logistics.truck.activity.LoginAty;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.WelcomeAty;
import com.lanbedor.logistics.truck.utils.SPUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The splash with auto-login and the guide. */
public class LaunchTest extends AppTestCase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A saved token of driver 2001 leads past the splash to the main screen. */
	@Test
	public void savedTokenOpensMain() throws Exception {
		// Marks the guide as seen; otherwise the splash would go to it first.
		SPUtils.putBoolean(ctx, "isFirstUse", false);
		SPUtils.saveToken(ctx, token("13800000001", "password1"));
		assertEquals(MainAty.class.getName(), splash().getComponent().getClassName());
		assertEquals(DRIVER, SPUtils.getUserId(ctx));
		assertEquals(TRUCK, SPUtils.getTruckId(ctx));
		assertEquals("13800000001", SPUtils.getMobile(ctx));
		// Auto-login also sets the has-message flag.
		assertTrue(SPUtils.getIsHaveMsg(ctx));
	}

	/** The splash's other ends: guide on first use, login without a good token, add-truck without a truck. */
	@Test
	public void splashBranches() throws Exception {
		// With nothing saved, the splash goes to the guide.
		assertEquals(GuideAty.class.getName(), splash().getComponent().getClassName());
		SPUtils.putBoolean(ctx, "isFirstUse", false);
		assertEquals(LoginAty.class.getName(), splash().getComponent().getClassName());
		// A token the backend never issued.
		SPUtils.saveToken(ctx, "stale");
		assertEquals(LoginAty.class.getName(), splash().getComponent().getClassName());
		// A valid token of a shipper account is refused with the account-type toast.
		SPUtils.saveToken(ctx, token("13900000000", "password0"));
		assertEquals(LoginAty.class.getName(), splash().getComponent().getClassName());
		assertEquals("账户类型错误", toast());
		// A driver without a truck is sent to add one.
		SPUtils.saveToken(ctx, token("13800000002", "password2"));
		assertEquals(FillTruckInfoAty.class.getName(), splash().getComponent().getClassName());
	}

	/** Dragging on past the last guide page opens login, and the next start skips the guide. */
	@Test
	public void guideRemembered() throws Exception {
		GuideAty guide = start(GuideAty.class);
		ViewPager vp = (ViewPager) guide.findViewById(R.id.viewpager_guide);
		assertEquals(3, vp.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			assertEquals(page, vp.getCurrentItem());
			swipeLeft(vp);
		}
		// The third drag, made on the last page, keeps index 2 and starts login instead.
		assertEquals(2, vp.getCurrentItem());
		assertEquals(LoginAty.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The test never set isFirstUse, so going to login shows that the guide stored it.
		assertEquals(LoginAty.class.getName(), splash().getComponent().getClassName());
	}

	/** Starts the splash and returns the screen it goes on to. */
	private Intent splash() {
		Activity a = start(WelcomeAty.class);
		Intent[] next = new Intent[1];
		waitUntil(() -> {
			// Advances the looper clock 100 ms per round so the splash's delayed work can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		// The splash closes itself after starting the next screen.
		assertTrue(a.isFinishing());
		return next[0];
	}

	private static void swipeLeft(ViewPager vp) {
		int w = vp.getWidth(), y = vp.getHeight() / 2;
		// A pager that has not been laid out would give only zero coordinates and no drag.
		assertFalse(w == 0);
		long t = SystemClock.uptimeMillis();
		// Drags from 90% to 10% of the width in eight 10% steps 10 ms apart; a width of 1000, for
		// example, goes 900, 800, ..., 100.
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		}
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Lets the page-settling animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A token the stand-in issued for this account (a plain POST to its login API). */
	static String token(String mobile, String password) throws Exception {
		JSONObject body = new JSONObject().put("userName", mobile).put("password", password);
		return post("/api/user/login", body).getString("token");
	}
}
