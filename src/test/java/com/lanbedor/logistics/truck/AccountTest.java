/*
 * Drives the login, register and forgot-password screens against the shared test backend from
 * AppTestCase. It types into fields, clicks buttons found by their text and reads the latest
 * toast. Success cases check the next screen, the session values SPUtils stored and, through plain
 * POSTs, that the backend agrees. Check cases walk tables of inputs and expected toasts: a message
 * that appears at once is asserted directly, and one that needs a server answer is awaited with
 * waitUntil.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbedor.logistics.truck.activity.FillTruckInfoAty;
import com.lanbedor.logistics.truck.activity.ForgetPasswordAty;
import com.lanbedor.logistics.truck.activity.LoginAty;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.RegisterAty;
import com.lanbedor.logistics.truck.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, register and forgot password, with their field checks. */
public class AccountTest extends AppTestCase {

	/**
	 * The application context whose preferences the screens write and SPUtils reads.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Driver 2001 signs in and reaches the main screen with a session the server knows. */
	@Test
	public void loginOpensMain() throws Exception {
		LoginAty login = start(LoginAty.class);
		type(login, R.id.etPhone, "13800000001");
		type(login, R.id.etPassWord, "password1");
		click(button(login, "登录"));
		// Waited for, because the screen moves on only after the login answer arrives on the main
		// looper.
		assertEquals(MainAty.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(DRIVER, SPUtils.getUserId(ctx));
		assertEquals(TRUCK, SPUtils.getTruckId(ctx));
		assertNotNull(SPUtils.getMark(ctx));
		// Calling autoLogin with the stored token shows that the token is one the backend issued
		// for this driver.
		JSONObject me = post("/api/user/autoLogin", new JSONObject().put("token", SPUtils.getToken(ctx)));
		assertEquals(DRIVER, me.getJSONObject("result").getLong("id"));
	}

	/** Login's checks: fields before any request, then the server's answer, account type and truck. */
	@Test
	public void loginChecks() {
		LoginAty login = start(LoginAty.class);
		// Each row is phone, password and expected toast. Neighbouring rows never share a message,
		// so the previous toast can never satisfy the next wait. A phone starting with 166 is not
		// refused by the format check; its message is the wrong-credentials one.
		String[][] cases = { { "", "password1", "手机号为空" }, { "13800000001", "", "密码为空" },
				{ "13800000001", "pass1", "密码长度小于8位" }, { "12800000001", "password1", "手机号码格式错误" },
				{ "16600000001", "password1", "用户名或密码错误" }, { "1|800000001", "password1", "手机号码格式错误" },
				{ "13800000001", "password9", "用户名或密码错误" },
				{ "13900000000", "password0", "此账号为货主类型，不能登陆司机端" } };
		for (String[] c : cases) {
			type(login, R.id.etPhone, c[0]);
			type(login, R.id.etPassWord, c[1]);
			click(button(login, "登录"));
			waitUntil(() -> c[2].equals(toast()));
			// No failed case may start another screen.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		// A driver account without a truck is sent to add one.
		type(login, R.id.etPhone, "13800000002");
		type(login, R.id.etPassWord, "password2");
		click(button(login, "登录"));
		assertEquals(FillTruckInfoAty.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	/** Register: a new mobile gets a code, registers, is signed in and sent to add a truck. */
	@Test
	public void registerOpensAddTruck() throws Exception {
		RegisterAty reg = start(RegisterAty.class);
		String mobile = "13700000009";
		type(reg, R.id.etMobile, mobile);
		click(reg.findViewById(R.id.tv_getCode));
		// The code is requested from the server, so its success toast arrives later.
		waitUntil(() -> "验证码发送成功".equals(toast()));
		// lastSmsCode gives the code the backend generated for this mobile.
		type(reg, R.id.etCode, server.lastSmsCode(mobile));
		type(reg, R.id.etPassword, "newpass123");
		type(reg, R.id.etRePassword, "newpass123");
		click(button(reg, "注册"));
		assertEquals(FillTruckInfoAty.class.getName(), nextStarted(reg).getComponent().getClassName());
		JSONObject me = post("/api/user/autoLogin", new JSONObject().put("token", SPUtils.getToken(ctx)));
		assertEquals(mobile, me.getJSONObject("result").getString("mobile"));
		assertEquals(me.getJSONObject("result").getLong("id"), SPUtils.getUserId(ctx));
		assertEquals(mobile, SPUtils.getMobile(ctx));
	}

	/** Register's checks: the mobile before a code is sent, then each field before registering. */
	@Test
	public void registerChecks() {
		RegisterAty reg = start(RegisterAty.class);
		// Rows are mobile and expected toast; the last one is refused because the mobile is
		// already registered.
		String[][] getCode = { { "", "手机号码为空" }, { "1380000000", "手机号码格式错误" }, { "13800000001", "该手机号已注册" } };
		for (String[] c : getCode) {
			type(reg, R.id.etMobile, c[0]);
			click(reg.findViewById(R.id.tv_getCode));
			waitUntil(() -> c[1].equals(toast()));
		}
		// The refused request for a registered mobile left no code behind.
		assertNull(server.lastSmsCode("13800000001"));
		// Rows are mobile, code, password, repeat and toast, and each row fails one field check.
		// The toast is asserted right after the click with no wait, which shows these checks run
		// before any request.
		String[][] fields = { { "", "123456", "newpass123", "newpass123", "手机号码为空" },
				{ "23700000009", "123456", "newpass123", "newpass123", "手机号码格式错误" },
				{ "13700000009", "12345", "newpass123", "newpass123", "验证码错误" },
				{ "13700000009", "123456", "", "", "密码为空" },
				{ "13700000009", "123456", "pass1", "pass1", "密码由8-20位字母、数字或特殊符号组成" },
				{ "13700000009", "123456", "newpass123", "newpass124", "两次输入的密码不一致" } };
		for (String[] c : fields) {
			type(reg, R.id.etMobile, c[0]);
			type(reg, R.id.etCode, c[1]);
			type(reg, R.id.etPassword, c[2]);
			type(reg, R.id.etRePassword, c[3]);
			click(button(reg, "注册"));
			assertEquals(c[4], toast());
		}
	}

	/** Forgot password: a registered mobile gets a code and sets a new password that then signs in. */
	@Test
	public void forgotPasswordSetsNew() throws Exception {
		ForgetPasswordAty fp = start(ForgetPasswordAty.class);
		type(fp, R.id.etMobile, "13800000001");
		click(fp.findViewById(R.id.tv_getCode));
		waitUntil(() -> "验证码发送成功".equals(toast()));
		type(fp, R.id.etCode, server.lastSmsCode("13800000001"));
		type(fp, R.id.etPassword, "newpass123");
		type(fp, R.id.etRePassword, "newpass123");
		click(button(fp, "确定"));
		waitUntil(() -> "重置密码成功".equals(toast()));
		assertTrue(fp.isFinishing());
		assertEquals(200, post("/api/user/login",
				new JSONObject().put("userName", "13800000001").put("password", "newpass123")).getInt("code"));
	}

	/** Forgot password's checks: an unknown mobile gets no code; a code that is not six digits or not sent is refused. */
	@Test
	public void forgotPasswordChecks() throws Exception {
		ForgetPasswordAty fp = start(ForgetPasswordAty.class);
		type(fp, R.id.etMobile, "13700000009");
		click(fp.findViewById(R.id.tv_getCode));
		waitUntil(() -> "该手机号未注册".equals(toast()));
		assertNull(server.lastSmsCode("13700000009"));
		type(fp, R.id.etMobile, "13800000001");
		click(fp.findViewById(R.id.tv_getCode));
		waitUntil(() -> "验证码发送成功".equals(toast()));
		type(fp, R.id.etPassword, "newpass123");
		type(fp, R.id.etRePassword, "newpass123");
		type(fp, R.id.etCode, "12345");
		click(button(fp, "确定"));
		assertEquals("验证码错误", toast());
		// Picks a six-digit code that surely differs from the one sent: 000001 if the backend sent
		// 000000, otherwise 000000.
		String wrong = server.lastSmsCode("13800000001").equals("000000") ? "000001" : "000000";
		type(fp, R.id.etCode, wrong);
		// Clears the toast left by the five-digit case, which has the same text, so the wait sees
		// only the server's refusal.
		ShadowToast.reset();
		click(button(fp, "确定"));
		waitUntil(() -> "验证码错误".equals(toast()));
		assertFalse(fp.isFinishing());
		// The old password still signs in, so the refused code changed nothing.
		assertEquals(200, post("/api/user/login",
				new JSONObject().put("userName", "13800000001").put("password", "password1")).getInt("code"));
	}

	/** The button showing this text. */
	static Button button(Activity a, String text) {
		// Searching from the decor view finds the button anywhere in the window.
		Button b = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, b);
		return b;
	}

	/**
	 * Searches the view tree depth first and returns the first button in child order whose text
	 * equals the given one, or null if none does.
	 */
	private static Button find(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
