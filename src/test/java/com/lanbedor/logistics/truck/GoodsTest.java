/*
 * Drives the goods lists on the main screen. The goods tab holds an inner ViewPager of two
 * BaseListPager lists: recommended goods at index 0 and all goods at index 1. The tests reach them
 * through the pager factories, read their adapters and fields directly, and wait on them because
 * the data arrives from the backend asynchronously. Helpers pick areas in the popup picker and
 * fake finger drags for pull to refresh.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanbedor.logistics.truck.activity.AgreementAty;
import com.lanbedor.logistics.truck.activity.GoodsDetailAty;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.TruckInfoAty;
import com.lanbedor.logistics.truck.entity.GoodsEntity;
import com.lanbedor.logistics.truck.pager.BaseListPager;
import com.lanbedor.logistics.truck.pager.PagerFactoryGoods;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Goods lists, paging, pull to refresh, search by area, the breach-of-contract panel. */
public class GoodsTest extends AppTestCase {

	@Test
	public void goods() {
		signIn();
		MainAty main = start(MainAty.class);
		BaseListPager<GoodsEntity> reco = list(main, 0), all = list(main, 1);
		// The adapter is created only when the first answer arrives, so its presence marks the
		// load.
		waitUntil(() -> reco.adapter != null);
		assertEquals(Arrays.asList(5102L, 5101L), ids(reco));
		// a row reused for goods without a pickup date shows no date
		reco.mDatas.get(1).pickupDate = null;
		// Row 0's view is passed as convertView for row 1, so this checks that a reused row clears
		// the date it showed before.
		assertEquals("", text(reco.adapter.getView(1, reco.adapter.getView(0, null, null), null).findViewById(R.id.tvDate)));

		// 全部货源, then search from 广东/广州
		View goodsTab = PagerFactoryMain.createPager(main, 0).getRootView();
		// On the recommended list this button opens all goods; after an area is chosen it starts a
		// search, as the later text check shows.
		click(goodsTab.findViewById(R.id.btn_titlebar_more));
		waitUntil(() -> all.adapter != null);
		assertEquals("全部货源", text(goodsTab.findViewById(R.id.tv_titlebar_title)));
		assertEquals(Arrays.asList(5105L, 5103L, 5102L, 5101L), ids(all));
		// Picks the province at position 19, then the first city; the button then shows the chosen
		// city.
		chooseArea(main, all, R.id.btnSrc, 19, 0);
		assertEquals("广州", text(all.$view.findViewById(R.id.btnSrc)));
		assertEquals("搜索", text(goodsTab.findViewById(R.id.btn_titlebar_more)));
		click(goodsTab.findViewById(R.id.btn_titlebar_more));
		// Waits on the count, since the adapter already exists from the first load.
		waitUntil(() -> all.adapter.getCount() == 1);
		assertEquals(Arrays.asList(5101L), ids(all));

		// a row opens the goods detail
		all.mListView.getRefreshableView().performItemClick(null, 1, 1);
		Intent detail = nextStarted(main);
		assertEquals(GoodsDetailAty.class.getName(), detail.getComponent().getClassName());
		assertEquals(5101L, detail.getExtras().get("order_id"));

		// back to the recommended goods
		click(goodsTab.findViewById(R.id.ib_titlebar_back));
		// The back button returns the inner pager to the recommended list and restores the title.
		assertEquals(0, ((ViewPager) goodsTab.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals("拉活", text(goodsTab.findViewById(R.id.tv_titlebar_title)));
	}

	/** checkCredit 201 (driver 2003, credit 40): no goods, the panel with the agreement and the orders. */
	@Test
	public void breachOfContract() {
		Context app = RuntimeEnvironment.getApplication();
		SPUtils.saveToken(app, "t");
		// Sets up a different driver by hand instead of through signIn.
		SPUtils.saveUserId(app, 2003);
		SPUtils.saveTruckId(app, 3002);
		MainAty main = start(MainAty.class);
		BaseListPager<GoodsEntity> reco = list(main, 0);
		View panel = reco.$view.findViewById(R.id.llBreakContract);
		waitUntil(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("您有违约记录,暂时不能查找货源", toast());
		// No list was loaded, so the adapter is still null.
		assertNull(reco.adapter);

		click(panel.findViewById(R.id.btnShowContact));
		Intent agreement = nextStarted(main);
		// The started intent is run as its own activity so the agreement screen's title can be
		// read.
		assertEquals("违约协议", text(start(AgreementAty.class, agreement).findViewById(R.id.tv_titlebar_title)));

		click(panel.findViewById(R.id.btnShowOrder));
		// The orders button moves the main pager to index 3, the orders tab.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
	}

	/** BaseListPager: pull down reloads page 1, pull up asks the next page, an empty answer shows the empty view. */
	@Test
	public void pagingAndEmptyList() {
		signIn();
		MainAty main = start(MainAty.class);
		BaseListPager<GoodsEntity> all = list(main, 1);
		View more = PagerFactoryMain.createPager(main, 0).getRootView().findViewById(R.id.btn_titlebar_more);
		click(more);
		waitUntil(() -> all.adapter != null);
		PullToRefreshListView lv = all.mListView;

		pull(lv, 600);
		// A 600-pixel downward drag starts a refresh at once; page 1 comes back with the same four
		// goods, replacing the rows rather than adding to them.
		assertTrue(lv.isRefreshing());
		waitUntil(() -> !lv.isRefreshing());
		assertEquals(4, all.adapter.getCount());

		pull(lv, -600); // scrolls to the end
		// The second upward drag, now at the end of the list, asks for the next page.
		pull(lv, -600);
		assertTrue(lv.isRefreshing());
		waitUntil(() -> !lv.isRefreshing());
		assertEquals("没有更多数据", toast());
		// After the empty next page, pageNumber reads 2 and the four rows remain.
		assertEquals(2, all.pageNumber);
		assertEquals(4, all.adapter.getCount());

		// a search with no goods: the empty view with this list's text
		chooseArea(main, all, R.id.btnDes, 31, 0);
		// The destination at position 31 has no goods, so this search comes back empty.
		click(more);
		waitUntil(() -> all.adapter.getCount() == 0);
		View empty = all.$view.findViewById(R.id.loadEmptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("还没有任何货源信息", text(empty.findViewById(R.id.loadEmptyMsg)));
	}

	/** No recommended goods (driver 2002 has no routes): the panel leads to all goods or the truck. */
	@Test
	public void noRecommendedGoods() {
		Context app = RuntimeEnvironment.getApplication();
		SPUtils.saveToken(app, "t");
		// No truck id is saved for this driver.
		SPUtils.saveUserId(app, 2002);
		MainAty main = start(MainAty.class);
		BaseListPager<GoodsEntity> reco = list(main, 0), all = list(main, 1);
		waitUntil(() -> reco.llGoodsEmpty.getVisibility() == View.VISIBLE);

		click(reco.$view.findViewById(R.id.btnShowAllGoods));
		waitUntil(() -> all.adapter != null);
		assertEquals(1, ((ViewPager) PagerFactoryMain.createPager(main, 0).getRootView().findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(5, all.adapter.getCount());

		click(reco.$view.findViewById(R.id.btnShowTruckInfo));
		assertEquals(TruckInfoAty.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	static BaseListPager<GoodsEntity> list(MainAty main, int i) {
		// The factory's return type is cast unchecked; index 0 gives the recommended list and
		// index 1 the all-goods list.
		return (BaseListPager<GoodsEntity>) PagerFactoryGoods.createPager(main, i);
	}

	static List<Long> ids(BaseListPager<GoodsEntity> p) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < p.adapter.getCount(); i++) {
			// Reads the ids through the adapter, so the list follows the displayed order.
			ids.add(((GoodsEntity) p.adapter.getItem(i)).id);
		}
		return ids;
	}

	/** Opens the area picker from the search bar button and taps a province, then a city. */
	static void chooseArea(MainAty main, BaseListPager<?> p, int button, int province, int city) {
		click(p.$view.findViewById(button));
		// The picker opens as a popup window, and the newest one is taken.
		PopupWindow pw = shadowOf(main.getApplication()).getLatestPopupWindow();
		((ListView) pw.getContentView().findViewById(R.id.lvProvince)).performItemClick(null, province, province);
		((ListView) pw.getContentView().findViewById(R.id.lvCity)).performItemClick(null, city, city);
		// Choosing a city closes the picker.
		assertFalse(pw.isShowing());
	}

	/** A finger drag over the list (down: dy > 0). */
	static void pull(PullToRefreshListView lv, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts from the list's centre; with dy 600, for example, the finger moves down in steps
		// of 60 until it reaches y + 600.
		float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
