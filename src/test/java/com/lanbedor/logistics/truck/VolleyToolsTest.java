/*
 * Tests VolleyTools' callbacks against the backend. Every result callback appends its code to
 * calls, and the fail callback appends "fail". The list's order therefore shows which callbacks
 * ran and in what sequence.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.VolleyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules signing in and registering rest on: VolleyTools' error paths. */
public class VolleyToolsTest extends AppTestCase {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();
	private VolleyTools tools;

	/**
	 * Each call makes a fresh VolleyTools with the fail callback attached. It is kept in tools so
	 * that the later steps of a test reuse it.
	 */
	private VolleyTools tools() {
		tools = new VolleyTools(ctx, "test");
		tools.setFailCallback(() -> calls.add("fail"));
		return tools;
	}

	private VolleyTools.VolleyCallback record() {
		return (code, result) -> calls.add(String.valueOf(code));
	}

	/**
	 * Builds a map from alternating keys and values; map("mobile", "1", "code", "2") gives
	 * {mobile=1, code=2}. An odd count of arguments throws ArrayIndexOutOfBoundsException.
	 */
	private static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A non-200 code reaches the callback with the server's message toasted (except "already registered"); login's only toasts. */
	@Test
	public void nonOkCodes() {
		tools().submitData(Constant.CHECK_VERIFICATION_CODE, map("mobile", "13800000001", "code", "000000"), record());
		waitUntil(() -> calls.size() == 1);
		assertEquals("[400]", calls.toString());
		assertEquals("验证码错误", toast());

		ShadowToast.reset();
		// The backend answers code 0 for an already registered mobile. The callback gets 0, and no
		// toast is shown.
		tools.sendRequest(Constant.IS_MOBILE_USED, map("mobile", "13800000001"), record());
		waitUntil(() -> calls.size() == 2);
		assertEquals("[400, 0]", calls.toString());
		assertNull(toast());

		// A refused login only toasts, so calls stays at two entries.
		tools.loginRequest(Constant.LOGIN_URL, map("userName", "13800000001", "password", "password9"), record());
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		assertEquals(2, calls.size());
	}

	/** A network error or no network: a toast and the fail callback, never the result callback. */
	@Test
	public void networkErrors() {
		// Nothing is stored under this key, so the backend answers 404.
		String missing = "http://127.0.0.1:" + server.getPort() + "/wl/missing";
		tools().submitData(missing, map(), record());
		waitUntil(() -> calls.size() == 1);
		assertEquals("[fail]", calls.toString());
		assertEquals("网络错误,请稍后再试...", toast());

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the request is never sent. The fail callback runs before
		// sendRequest returns, which is why the next line asserts without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		tools.sendRequest(Constant.AUTO_LOGIN, map("token", "t"), record());
		assertEquals("[fail, fail]", calls.toString());
		assertEquals("网络连接不可用,请检查网络设置", toast());
	}
}
