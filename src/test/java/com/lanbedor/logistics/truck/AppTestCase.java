/*
 * Base class for the app's Robolectric tests. One BackendServer serves all of them; the static
 * block points the app's three server addresses at its loopback port. Each test starts from reset
 * backend data and emptied pager caches. The helpers drive screens step by step: click and
 * waitUntil run the main looper so that posted work and network callbacks land. Reflection reaches
 * private fields of the backend and of activities when a test must change state directly.
 */
package com.lanbedor.logistics.truck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;

import com.lanbedor.logistics.truck.pager.PagerFactoryGoods;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.pager.PagerFactoryMsgs;
import com.lanbedor.logistics.truck.pager.PagerFactoryOrders;
import com.lanbedor.logistics.truck.pager.PagerFactoryQuotation;
import com.lanbedor.logistics.truck.utils.SPUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in once on a free loopback port, points the app's server setting at it
 * and gives each test the seed's state and a fresh process-wide pager cache.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Seed: driver 2001 (13800000001 / password1) with truck 3001. */
	protected static final long DRIVER = 2001, TRUCK = 3001;

	/**
	 * Port 0 lets the system choose, and getPort reports the port actually bound. The field is
	 * static, so every subclass shares this one instance.
	 */
	protected static final BackendServer server = BackendServer.start(0);

	static {
		String base = "http://127.0.0.1:" + server.getPort();
		System.setProperty("truck.baseUrl", base);
		System.setProperty("truck.uploadUrl", base + "/upload");
		System.setProperty("truck.picUrl", base + "/wl/");
	}

	@Before
	public void resetState() throws Exception {
		server.reset();
		// Each factory keeps its pagers in a static map named mPagers; without clearing it, a test
		// would reuse pagers from an earlier test. If the field is renamed, getDeclaredField
		// throws and every test fails here.
		for (Class<?> c : new Class<?>[] { PagerFactoryMain.class, PagerFactoryGoods.class, PagerFactoryMsgs.class,
				PagerFactoryOrders.class, PagerFactoryQuotation.class }) {
			Field f = c.getDeclaredField("mPagers");
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		}
	}

	/** The session a login of driver 2001 leaves behind. */
	protected static void signIn() {
		// Writes the preferences directly, without any request.
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		SPUtils.saveToken(ctx, "t");
		SPUtils.saveUserId(ctx, DRIVER);
		SPUtils.saveTruckId(ctx, TRUCK);
		SPUtils.saveMobile(ctx, "13800000001");
	}

	/** Runs the main looper until the condition holds (Volley answers on other threads). */
	protected static void waitUntil(BooleanSupplier done) {
		// Each round runs the main looper's due tasks, then sleeps 20 ms so other threads can post
		// their answers; after 15 seconds it fails. A condition that is already true returns
		// before anything runs.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps it, and a
		// second call would wait for a later start.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(View v) {
		v.performClick();
		// Runs the work the click posted to the main looper; answers from the network still need
		// waitUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stand-in's stored order, to change what the shipper's side would. */
	@SuppressWarnings("unchecked")
	protected static JsonObject storedOrder(long id) throws Exception {
		Field f = BackendServer.class.getDeclaredField("orders");
		f.setAccessible(true);
		// Returns the map's own object, so edits to it show up in the backend's later answers.
		return ((Map<Long, JsonObject>) f.get(server)).get(id);
	}

	/**
	 * Once the screen has its upload token, swaps it for one the stand-in never gave, so its uploads are
	 * refused; setting the returned field to null makes it fetch a good one again.
	 */
	protected static Field expireUploadToken(Activity a) throws Exception {
		// getDeclaredField looks only at the activity's own class, not at its superclasses.
		Field f = a.getClass().getDeclaredField("token");
		f.setAccessible(true);
		waitUntil(() -> {
			try {
				return f.get(a) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		f.set(a, "expired");
		return f;
	}

	/** A plain POST of a JSON body to the stand-in; returns its whole answer. */
	protected static JSONObject post(String path, Object body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// For an error status getInputStream throws, so the test fails with an IOException instead
		// of reading a body.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
