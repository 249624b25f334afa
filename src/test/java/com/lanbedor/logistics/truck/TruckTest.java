/*
 * Tests the truck screens: adding a truck in FillTruckInfoAty with its field checks and routes,
 * and viewing and editing one in TruckInfoAty, each checked against what the server stores. The
 * static helpers act as the user and the phone. pickModel and chooseArea tap through the model
 * dialog and the area popup, and pick finds a row by its shown text. addPhoto and photo answer the
 * camera, crop and gallery requests the screen starts by writing PNG where they are asked. api and
 * get read the results back over HTTP, and the helpers are package-visible so other tests, such as
 * OrderTest, can reuse them.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbedor.logistics.truck.activity.FillTruckInfoAty;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.TruckInfoAty;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.utils.SPUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a truck with its field checks, and the truck info view and edit. */
public class TruckTest extends AppTestCase {

	/** A 1x1 PNG: what the camera or gallery hands back. */
	static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	/** The session of the seed's driver without a truck, on the add-truck screen; its contact mobile is a 19x one. */
	private static FillTruckInfoAty startWithoutTruck() {
		// Writes the session directly instead of signing in: token, user 2002 and mobile, then
		// opens the add screen.
		Context ctx = RuntimeEnvironment.getApplication();
		SPUtils.saveToken(ctx, "t");
		SPUtils.saveUserId(ctx, 2002);
		SPUtils.saveMobile(ctx, "19800000002");
		return start(FillTruckInfoAty.class);
	}

	@Test
	public void addTruckWithPhotoAndRouteThenMain() throws Exception {
		FillTruckInfoAty a = startWithoutTruck();
		pickModel(a, "高栏车");
		type(a, R.id.etPlateNumber, "粤B88888");
		type(a, R.id.etTruckWeight, "10");
		type(a, R.id.etDriverName, "李四");
		type(a, R.id.etIdCard, "11010119900101123X");
		GridView gv = (GridView) a.findViewById(R.id.gv);
		// Adds a photo through the camera button; the tile's URL appears once the upload finishes.
		addPhoto(a, gv, R.id.photo);
		waitUntil(() -> ((ImageEntity) gv.getAdapter().getItem(0)).getUrl() != null);
		String url = ((ImageEntity) gv.getAdapter().getItem(0)).getUrl();
		// The first route row exists from the start, so it is filled without adding one.
		View route = ((LinearLayout) a.findViewById(R.id.ll_want2go)).getChildAt(0);
		chooseArea(route.findViewById(R.id.tvWant), "广东", "广州");
		chooseArea(route.findViewById(R.id.tvGo), "全国", "全国");
		click(a.findViewById(R.id.btn_next));

		assertEquals(MainAty.class.getName(), nextStarted(a).getComponent().getClassName());
		// The saved truck id is read from SPUtils, so the save stored it locally as well.
		JSONObject r = (JSONObject) api("/api/vehicle/getVehicle", "{\"id\":" + SPUtils.getTruckId(a) + "}");
		JSONObject v = r.getJSONObject("vehicle");
		// The typed weight of 10 is stored as 10000, and the escaped slashes in the imgs JSON are
		// removed so that the URL compares as plain text.
		assertEquals("粤B88888 402 高栏车 2002 10000 [\"" + url + "\"]", v.getString("plateNumber") + " "
				+ v.get("modelId") + " " + v.get("modelName") + " " + v.get("driverId") + " " + v.get("loadCapacity")
				+ " " + v.getJSONArray("imgs").toString().replace("\\/", "/"));
		assertEquals("李四 11010119900101123X", v.get("driverName") + " " + v.get("driverIdCard"));
		JSONArray routes = r.getJSONArray("transportDirections");
		assertEquals(1, routes.length());
		assertEquals("440100 广东广州 100000 全国全国", routes.getJSONObject(0).get("fromId") + " "
				+ routes.getJSONObject(0).get("fromName") + " " + routes.getJSONObject(0).get("toId") + " "
				+ routes.getJSONObject(0).get("toName"));
		// The bytes fetched back from the uploaded URL must equal the PNG that was written.
		assertArrayEquals(PNG, get(url));
	}

	@Test
	public void addTruckFieldChecks() throws Exception {
		FillTruckInfoAty a = startWithoutTruck();
		LinearLayout routes = (LinearLayout) a.findViewById(R.id.ll_want2go);
		// Adding a route while the first one is incomplete is refused and adds no row.
		click(a.findViewById(R.id.btn_want2go));
		assertEquals("请填写完整后再添加", toast());
		assertEquals(1, routes.getChildCount());
		// Each case gives a field, its text and the expected toast; every other field gets its
		// valid value, so only this field's check can fail.
		Object[][] cases = {
				{ R.id.etPlateNumber, "", "车牌号为空" },
				{ R.id.etPlateNumber, "粤A1234", "车牌号格式错误" },
				{ R.id.etPlateNumber, "粤B88888", "请选择车型" },
				{ R.id.etTruckLength, "1.25", "车长必须小于4位字符，最多只能有一位小数" },
				{ R.id.etTruckLength, "0", "车长必须大于0" },
				{ R.id.etTruckWidth, "2.55", "车宽必须小于4位字符，最多只能有一位小数" },
				{ R.id.etTruckHeight, "0.0", "车高必须大于0" },
				{ R.id.etTruckWeight, "", "载重为空" },
				{ R.id.etTruckWeight, "1.25", "载重必须小于4位字符，最多只能有一位小数" },
				{ R.id.etDriverName, "", "司机姓名为空" },
				{ R.id.etDriverName, "张3", "姓名格式错误" },
				{ R.id.etIdCard, "1101011990010112", "身份证号不合法" } };
		// Valid values in the order of ids; empty length, width, height and license fields pass
		// the checks.
		String[] valid = { "粤B88888", "", "", "", "10", "", "李四", "11010119900101123X" };
		int[] ids = { R.id.etPlateNumber, R.id.etTruckLength, R.id.etTruckWidth, R.id.etTruckHeight,
				R.id.etTruckWeight, R.id.etLicense, R.id.etDriverName, R.id.etIdCard };
		for (Object[] c : cases) {
			for (int i = 0; i < ids.length; i++) {
				type(a, ids[i], ids[i] == (Integer) c[0] ? (String) c[1] : valid[i]);
			}
			// The toast record is reset, so an earlier toast cannot satisfy the assertion.
			ShadowToast.reset();
			click(a.findViewById(R.id.btn_next));
			assertEquals(c[1] + "", c[2], toast());
			// The model check fails only when a model is missing, so one is picked here to let the
			// later cases reach their own fields.
			if ("请选择车型".equals(c[2])) {
				pickModel(a, "厢式货车");
			}
		}
		// Restores a valid id card after the last case left an invalid one.
		type(a, R.id.etIdCard, valid[7]);
		// a pick that repeats another route is refused and the route keeps its ends
		View first = routes.getChildAt(0);
		chooseArea(first.findViewById(R.id.tvWant), "北京", "北京");
		chooseArea(first.findViewById(R.id.tvGo), "全国", "全国");
		click(a.findViewById(R.id.btn_want2go));
		View second = routes.getChildAt(1);
		chooseArea(second.findViewById(R.id.tvWant), "上海", "上海");
		chooseArea(second.findViewById(R.id.tvGo), "全国", "全国");
		// Picking the first route's start again, with the same end, would repeat the first route.
		chooseArea(second.findViewById(R.id.tvWant), "北京", "北京");
		assertEquals("不能添加重复路线，请重新选择", toast());
		// The popup that the refused pick left open is dismissed before the test continues.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals("上海上海", text(second.findViewById(R.id.tvWant)));
		click(a.findViewById(R.id.btn_want2go));
		click(a.findViewById(R.id.btn_next));
		// The third, empty route blocks the save, and the server still has no vehicle for driver
		// 2002.
		assertEquals("请完善期望流向", toast());
		assertEquals(0, ((JSONArray) api("/api/vehicle/getDriverVehicle", "{\"driverId\":2002}")).length());
		// Deleting the empty third route lets the save go through, and both routes are stored in
		// the order they were added.
		click(routes.getChildAt(2).findViewById(R.id.ibDeleteW2g));
		click(a.findViewById(R.id.btn_next));
		nextStarted(a);
		JSONArray dirs = ((JSONObject) api("/api/vehicle/getVehicle",
				"{\"id\":" + SPUtils.getTruckId(a) + "}")).getJSONArray("transportDirections");
		assertEquals("110100-100000 310100-100000", dirs.getJSONObject(0).get("fromId") + "-"
				+ dirs.getJSONObject(0).get("toId") + " " + dirs.getJSONObject(1).get("fromId") + "-"
				+ dirs.getJSONObject(1).get("toId"));
	}

	@Test
	public void truckInfoViewAndEdit() throws Exception {
		signIn();
		MainAty main = start(MainAty.class);
		click(main.findViewById(R.id.rbTabUserCenter));
		// TAB_USER_CENTER selects the user centre page, whose root view holds the driver's name.
		View uc = PagerFactoryMain.createPager(main, PagerFactoryMain.TAB_USER_CENTER).getRootView();
		waitUntil(() -> "张三".equals(text(uc.findViewById(R.id.tvName))));
		click(uc.findViewById(R.id.btnTruckInfo));
		TruckInfoAty a = start(TruckInfoAty.class, nextStarted(main));
		waitUntil(() -> "粤A12345".equals(text(a.findViewById(R.id.etPlateNumber))));
		LinearLayout routes = (LinearLayout) a.findViewById(R.id.ll_want2go);
		assertEquals("厢式货车 9.6 15 广东广州 全国", text(a.findViewById(R.id.tvTruckType)) + " "
				+ text(a.findViewById(R.id.etTruckLength)) + " " + text(a.findViewById(R.id.etTruckWeight)) + " "
				+ text(routes.getChildAt(0).findViewById(R.id.tvWant)) + " "
				+ text(routes.getChildAt(1).findViewById(R.id.tvGo)));
		// The weight field cannot be edited while viewing.
		assertTrue(!a.findViewById(R.id.etTruckWeight).isEnabled());
		// viewing, the hidden add tile's row reused for a picture shows it
		GridView gv = (GridView) a.findViewById(R.id.gv);
		View addTile = gv.getAdapter().getView(gv.getAdapter().getCount() - 1, null, gv);
		assertEquals(View.VISIBLE, gv.getAdapter().getView(0, addTile, gv).findViewById(R.id.cvPic).getVisibility());

		View edit = a.findViewById(R.id.btn_titlebar_more);
		click(edit);
		// The same title-bar button toggles between edit and save, and its text tells which mode
		// is active.
		assertEquals("保存", text(edit));
		pickModel(a, "高栏车");
		type(a, R.id.etTruckWeight, "20");
		addPhoto(a, gv, R.id.choice_photo);
		waitUntil(() -> ((ImageEntity) gv.getAdapter().getItem(1)).getUrl() != null);
		String url = ((ImageEntity) gv.getAdapter().getItem(1)).getUrl();
		// a photo whose upload is refused is told and leaves the grid
		expireUploadToken(a);
		addPhoto(a, gv, R.id.choice_photo);
		waitUntil(() -> "上传图片失败".equals(toast()));
		idle();
		// Three tiles remain: the stored picture, the new upload and the add tile.
		assertEquals(3, gv.getAdapter().getCount());
		click(a.findViewById(R.id.btn_want2go));
		View added = routes.getChildAt(2);
		chooseArea(added.findViewById(R.id.tvWant), "上海", "上海");
		chooseArea(added.findViewById(R.id.tvGo), "北京", "北京");
		// picks that repeat another route's start or end are refused and the route keeps its ends
		chooseArea(added.findViewById(R.id.tvWant), "广东", "广州");
		assertEquals("不能添加重复路线，请重新选择", toast());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		chooseArea(added.findViewById(R.id.tvGo), "全国", "全国");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		click(edit);
		// The save has finished when the button shows its view-mode text again.
		waitUntil(() -> "编辑".equals(text(edit)));

		JSONObject r = (JSONObject) api("/api/vehicle/getVehicle", "{\"id\":" + TRUCK + "}");
		JSONObject v = r.getJSONObject("vehicle");
		assertEquals("粤A12345 402 高栏车 20000", v.get("plateNumber") + " " + v.get("modelId") + " "
				+ v.get("modelName") + " " + v.get("loadCapacity"));
		JSONArray imgs = v.getJSONArray("imgs");
		assertEquals(2, imgs.length());
		// The stored picture keeps first place, and the new upload follows it.
		assertTrue(imgs.getString(0).endsWith("/wl/sample.png"));
		assertEquals(url, imgs.getString(1));
		JSONArray dirs = r.getJSONArray("transportDirections");
		// The two existing routes plus the new one at index 2.
		assertEquals(3, dirs.length());
		assertEquals("310100 上海上海 110100 北京北京", dirs.getJSONObject(2).get("fromId") + " "
				+ dirs.getJSONObject(2).get("fromName") + " " + dirs.getJSONObject(2).get("toId") + " "
				+ dirs.getJSONObject(2).get("toName"));
		assertTrue(!a.findViewById(R.id.etTruckWeight).isEnabled());
	}

	// ------------------------------------------------------------------ helpers (also used by UserCentreTest)

	static void idle() {
		// Runs everything queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the model field until the models have come, then the model in the dialog. */
	static void pickModel(Activity a, String name) {
		// The model field is tapped repeatedly until a dialog shows, because the models load
		// asynchronously.
		waitUntil(() -> {
			a.findViewById(R.id.tvTruckType).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvTruckType), name);
		assertEquals(name, text(a.findViewById(R.id.tvTruckType)));
	}

	/** Taps a route end and picks the province, then the city, in the area popup. */
	static void chooseArea(View end, String province, String city) {
		click(end);
		// The latest popup is the area picker opened by the tap; its city list is picked only
		// after the province.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pick((ListView) popup.findViewById(R.id.lvProvince), province);
		pick((ListView) popup.findViewById(R.id.lvCity), city);
	}

	/** Taps the row that shows this text. */
	static void pick(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh, with no convertView, and searched for a TextView with
			// exactly this text.
			View row = lv.getAdapter().getView(i, null, lv);
			if (shows(row, text)) {
				lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
				// Idles after the click so that the pick's effect is in place before returning.
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Depth-first search: true if v, or any view under it, is a TextView showing exactly text.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView) {
			return text.equals(text(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the add tile (the last one) and takes a photo with the dialog's button. */
	static void addPhoto(Activity a, GridView gv, int button) throws Exception {
		// The last tile in the grid is the add tile.
		click(gv.getAdapter().getView(gv.getAdapter().getCount() - 1, null, gv).findViewById(R.id.cvPic));
		photo(a, button);
	}

	/**
	 * Taps the photo dialog's button and plays the other apps as a phone would: the camera saves the shot
	 * where it is asked and the crop app crops it in place; a gallery that can't crop hands back the
	 * picked picture's uri.
	 */
	static void photo(Activity a, int button) throws Exception {
		if (button == R.id.photo) {
			// The camera path registers MediaScanner under MediaStore's authority for the scan of
			// the shot's file.
			Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		}
		click(ShadowDialog.getLatestDialog().findViewById(button));
		ShadowActivity s = shadowOf(a);
		ShadowActivity.IntentForResult asked = s.getNextStartedActivityForResult();
		// The requesting screen's output uri, into which the camera path writes the PNG.
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (button == R.id.photo) {
			Files.write(new File(out.getPath()).toPath(), PNG);
			s.receiveResult(asked.intent, Activity.RESULT_OK, null);
			asked = s.getNextStartedActivityForResult();
			// After the shot the screen asks for a crop, which is answered OK with the file left
			// as it is.
			assertEquals("com.android.camera.action.CROP", asked.intent.getAction());
			s.receiveResult(asked.intent, Activity.RESULT_OK, null);
		} else {
			// The gallery path returns a file uri to a PNG in the cache.
			File picked = new File(a.getCacheDir(), "picked.png");
			Files.write(picked.toPath(), PNG);
			s.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		}
		// Drains the started-activity queue, so later getNextStartedActivity calls do not see
		// these requests.
		while (s.getNextStartedActivity() != null) {
			// the other apps have answered
		}
		idle();
	}

	/** The phone's media scanner, which the system asks about a camera's output file; it keeps the file's uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Returns the scanned path as a file uri under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public boolean onCreate() {
			// The remaining members exist because ContentProvider requires them, and they do
			// nothing.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** A plain POST to the stand-in's API; returns the result. */
	static Object api(String path, String body) throws Exception {
		JSONObject res = post(path, body);
		// Fails with the whole response as the message unless the code is 200.
		assertEquals(res.toString(), 200, res.getInt("code"));
		return res.get("result");
	}

	static byte[] get(String url) throws Exception {
		// Reads the whole body at the URL; the add test uses it to compare the uploaded bytes.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
