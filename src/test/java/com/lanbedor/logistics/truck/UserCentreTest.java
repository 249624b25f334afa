/*
 * Robolectric tests of the user centre screens, run against the backend through AppTestCase's
 * helpers. Each test signs in first, then drives the activities: click, type, start and
 * nextStarted follow the intents from screen to screen, and waitUntil polls until asynchronous
 * loads or toasts arrive. The profile test edits the avatar and name on the device, then reads
 * them back from the server with api and on the user-centre page. Other cases cover a password
 * change and its refusals, log-out through the confirm dialog, and a truck picture shown full
 * screen.
 */
package com.lanbedor.logistics.truck;

import static com.lanbedor.logistics.truck.TruckTest.api;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanbedor.logistics.truck.activity.ChangePwdAty;
import com.lanbedor.logistics.truck.activity.LoginAty;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.ShowPicAty;
import com.lanbedor.logistics.truck.activity.TruckInfoAty;
import com.lanbedor.logistics.truck.activity.UserInfoAty;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.entity.UserInfoEntity;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.utils.SPUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre (profile with avatar and name, change password, log out) and a picture full screen. */
public class UserCentreTest extends AppTestCase {

	/**
	 * The application context used to read the stored token through SPUtils and to build intents.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Signs in, opens the main screen's user centre and waits for the driver's name. */
	private View userCentre(MainAty main) {
		click(main.findViewById(R.id.rbTabUserCenter));
		// The user-centre page comes from PagerFactoryMain for TAB_USER_CENTER.
		// profileAvatarAndName keeps this same view and waits on it again after the save.
		View uc = PagerFactoryMain.createPager(main, PagerFactoryMain.TAB_USER_CENTER).getRootView();
		// Returns only after the profile load has filled in the seeded driver's name, so callers
		// always get a loaded page.
		waitUntil(() -> "张三".equals(text(uc.findViewById(R.id.tvName))));
		return uc;
	}

	@Test
	public void profileAvatarAndName() throws Exception {
		signIn();
		MainAty main = start(MainAty.class);
		View uc = userCentre(main);
		click(uc.findViewById(R.id.btnUserInfo));
		// The intent that the profile button started is used to start UserInfoAty itself.
		UserInfoAty a = start(UserInfoAty.class, nextStarted(main));
		assertEquals("张三 司机 13800000001", text(a.findViewById(R.id.etName)) + " "
				+ text(a.findViewById(R.id.tvUserType)) + " " + text(a.findViewById(R.id.tvMobile)));
		// The title bar's more button toggles edit mode. It is clicked once to enter edit mode and
		// once more to save. Its label going back to the edit text marks that the save has
		// finished.
		View edit = a.findViewById(R.id.btn_titlebar_more);
		click(edit);
		// an avatar whose upload is refused is told; a new upload token lets the next one through
		Field token = expireUploadToken(a);
		click(a.findViewById(R.id.ivHeadView));
		TruckTest.photo(a, R.id.choice_photo);
		waitUntil(() -> "上传图片失败".equals(toast()));
		token.set(a, null);
		click(a.findViewById(R.id.ivHeadView));
		TruckTest.photo(a, R.id.choice_photo);
		// UserInfoAty's private entity field is read by reflection. The wait ends once the
		// accepted upload has set the image URL on it.
		Field f = UserInfoAty.class.getDeclaredField("entity");
		f.setAccessible(true);
		waitUntil(() -> {
			try {
				return ((ImageEntity) f.get(a)).getUrl() != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		type(a, R.id.etName, "李四");
		click(edit);
		waitUntil(() -> "编辑".equals(text(edit)));

		// The server's own copy must hold the new name. Its img URL must download to exactly the
		// PNG bytes that were picked.
		JSONObject u = (JSONObject) api("/api/user/getDriverInfo", "{\"id\":" + DRIVER + "}");
		assertEquals("李四", u.getString("name"));
		assertArrayEquals(TruckTest.PNG, TruckTest.get(u.getString("img")));
		a.onBackPressed();// the user centre reloads
		waitUntil(() -> "李四".equals(text(uc.findViewById(R.id.tvName))));
	}

	@Test
	public void changePasswordThenLogin() throws Exception {
		signIn();
		ChangePwdAty a = start(ChangePwdAty.class);
		type(a, R.id.etOldPwd, "password1");
		type(a, R.id.etNewPwd, "newpass99");
		type(a, R.id.etRePwd, "newpass99");
		click(a.findViewById(R.id.btnChangePwd));
		// A successful change goes straight to LoginAty, with a success toast.
		assertEquals(LoginAty.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("修改密码成功", toast());
		// The stored token is cleared, so the user has to sign in again.
		assertNull(SPUtils.getToken(ctx));
		// Logging in through the API with the new password shows that the server stored it.
		api("/api/user/login", "{\"userName\":\"13800000001\",\"password\":\"newpass99\"}");
	}

	@Test
	public void changePasswordChecks() {
		signIn();
		ChangePwdAty a = start(ChangePwdAty.class);
		// Each row holds the old password, the new one, the repeat and the expected toast. "pass1"
		// is too short and "new pass9" contains a space, so both fail the 8-20 character rule.
		// Only the last row passes every client check; the server then refuses it because the old
		// password does not match.
		String[][] cases = { { "pass1", "newpass99", "newpass99", "旧密码由8-20位字母、数字或特殊符号组成" },
				{ "password1", "new pass9", "new pass9", "新密码由8-20位字母、数字或特殊符号组成" },
				{ "password1", "newpass99", "newpass98", "两次输入的新密码不一致" },
				{ "password1", "password1", "password1", "旧密码和新密码不能相同" },
				{ "password0", "newpass99", "newpass99", "原密码错误" } };
		for (String[] c : cases) {
			type(a, R.id.etOldPwd, c[0]);
			type(a, R.id.etNewPwd, c[1]);
			type(a, R.id.etRePwd, c[2]);
			// Clears the previous row's toast so that the wait sees only this click's toast.
			ShadowToast.reset();
			click(a.findViewById(R.id.btnChangePwd));
			waitUntil(() -> toast() != null);
			// The old password is the assertion message, which names the failing row.
			assertEquals(c[0], c[3], toast());
		}
		assertEquals("", text(a.findViewById(R.id.etOldPwd)));// the server refused the old password
		// No row succeeded, so no screen (such as LoginAty) was started.
		assertNull(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logout() {
		signIn();
		MainAty main = start(MainAty.class);
		click(userCentre(main).findViewById(R.id.btnLogout));
		// Log-out asks for confirmation; the dialog's positive button confirms it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
		assertEquals(LoginAty.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(SPUtils.getToken(ctx));
		assertTrue(main.isFinishing());
	}

	@Test
	public void showPictureFullScreen() {
		signIn();
		TruckInfoAty t = start(TruckInfoAty.class,
				new Intent(ctx, TruckInfoAty.class).putExtra("user", new UserInfoEntity()));
		GridView gv = (GridView) t.findViewById(R.id.gv);
		waitUntil(() -> gv.getAdapter() != null);
		// The first grid cell's view is built straight from the adapter rather than taken from a
		// laid-out child. Clicking its picture starts ShowPicAty.
		click(gv.getAdapter().getView(0, null, gv).findViewById(R.id.cvPic));
		ShowPicAty a = start(ShowPicAty.class, nextStarted(t));
		ImageView iv = (ImageView) a.findViewById(R.id.mPhotoView);
		waitUntil(() -> {
			Drawable d = iv.getDrawable();
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			return b != null && b.getWidth() == 16 && b.getHeight() == 16;// the seed's sample.png
		});
		// Tapping the full-screen picture closes the screen.
		click(iv);
		assertTrue(a.isFinishing());
	}
}
