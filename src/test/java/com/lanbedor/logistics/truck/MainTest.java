/*
 * Exercises MainAty with a signed-in session. It covers the unread badge, the five bottom tabs and
 * the double back press to exit. It also checks that a new activity gets pagers of its own, and
 * that the update dialog downloads a release file for the installer. Pagers are looked up through
 * the factories, and views through find, a depth-first search by class.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jauker.widget.BadgeView;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.pager.BaseListPager;
import com.lanbedor.logistics.truck.pager.GoodsPager;
import com.lanbedor.logistics.truck.pager.PagerFactoryGoods;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.utils.SPUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen. */
public class MainTest extends AppTestCase {

	@Test
	public void mainScreen() {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		// The unread flag makes the badge show.
		SPUtils.saveIsHaveMsg(app, true);
		MainAty main = start(MainAty.class);
		ViewPager vp = (ViewPager) main.findViewById(R.id.vpMain);
		BaseListPager<?> reco = (BaseListPager<?>) PagerFactoryGoods.createPager(main, 0);
		waitUntil(() -> reco.adapter != null);

		// unread badge: a plain dot, its digit in the dot's own colour
		BadgeView badge = find(main.getWindow().getDecorView(), BadgeView.class);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// A text colour equal to the background colour keeps the digit from showing on the dot.
		assertEquals(((GradientDrawable) badge.getBackground()).getColor().getDefaultColor(), badge.getCurrentTextColor());

		// five tabs, each showing its own pager
		int[] tabs = { R.id.rbTabGoods, R.id.rbTabMsgCenter, R.id.rbTabQuotation, R.id.rbTabOrders, R.id.rbTabUserCenter };
		// Clicking from the last tab back to the first makes every click change the page, since
		// the pager starts at 0.
		for (int i = tabs.length - 1; i >= 0; i--) {
			click(main.findViewById(tabs[i]));
			assertEquals(i, vp.getCurrentItem());
			// Each tab's pager root sits directly in the main ViewPager.
			assertSame(vp, PagerFactoryMain.createPager(main, i).getRootView().getParent());
		}

		// back once warns, back again within two seconds leaves
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Both presses come with no clock advance, well inside two seconds.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		// Leaving also stores isExit as true.
		assertTrue(SPUtils.getBoolean(app, "isExit", false));

		// a main screen made again (e.g. turned) shows pagers of its own, not the old screen's
		MainAty again = start(MainAty.class);
		GoodsPager goods = (GoodsPager) PagerFactoryMain.createPager(again, 0);
		// The first child of the new screen's inner pager was built with the new activity as its
		// context.
		assertSame(again, goods.viewPager.getChildAt(0).getContext());
	}

	@Test
	public void updatePrompt() {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		// an older installed version: the stand-in's verifyVersion answers with its release url
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// The version is set before the screen starts, so its version check sees 0.9.
		MainAty main = start(MainAty.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本,是否立即更新?", shadowOf(dialog).getMessage().toString());

		// 立即更新 downloads the release file and hands it to the installer
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// The installer intent is awaited; by the time it arrives, its file already holds the
		// download.
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's file path holds the downloaded bytes.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	static <V> V find(View v, Class<V> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		// The loop condition also stops the search at views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V r = find(((ViewGroup) v).getChildAt(i), cls);
			if (r != null) {
				return r;
			}
		}
		return null;
	}
}
