/*
 * Tests the carrier's order flow. It covers the order tabs on the main screen, what OrderDetailAty
 * shows for each order status, the action each button sends, and refusing a refund with a reason
 * and photos. Helpers start a detail screen and wait until its order number is filled, press the
 * positive button of the latest dialog, and read an order back from the server through detailOf.
 * Every button's effect is thus checked against the stored status. The status numbers in the test
 * comments are the values that status() reads from the server.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.lanbedor.logistics.truck.activity.BaseAty;
import com.lanbedor.logistics.truck.activity.DisagreeRefundAty;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.OrderDetailAty;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.entity.OrderEntity;
import com.lanbedor.logistics.truck.pager.BaseListPager;
import com.lanbedor.logistics.truck.pager.OrdersPager;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The order lists and the order detail's actions, and the detail's rules by status. */
public class OrderTest extends AppTestCase {

	@Test
	public void listsOpenDetailAndDepart() throws Exception {
		signIn();
		MainAty main = start(MainAty.class);
		click(main.findViewById(R.id.rbTabOrders));
		// Index 3 of PagerFactoryMain is the orders pager; it is fetched after the tab click so
		// that its tabs exist.
		OrdersPager orders = (OrdersPager) PagerFactoryMain.createPager(main, 3);
		// 全部 holds statuses 2..8; the other four tabs one status each
		assertEquals(Arrays.asList(5201L, 5202L, 5203L, 5204L, 5205L, 5206L), ids(orders, 0));
		// ids sorts the ids ascending, so these comparisons do not depend on the order the server
		// returns.
		assertEquals(Arrays.asList(5201L), ids(orders, 1));
		assertEquals(Arrays.asList(5202L), ids(orders, 2));
		assertEquals(Arrays.asList(5206L), ids(orders, 4));
		// Tab 3 is read last, so it stays selected when its first row is tapped next.
		assertEquals(Arrays.asList(5203L), ids(orders, 3));

		// Position 1 is the first order, because row 0 of the pull-to-refresh list is its header.
		list(orders, 3).mListView.getRefreshableView().performItemClick(null, 1, 0);
		// Built with a controller rather than start, so the detail can later be paused, stopped
		// and destroyed as if the user left it.
		ActivityController<OrderDetailAty> c = Robolectric.buildActivity(OrderDetailAty.class, nextStarted(main)).setup();
		OrderDetailAty detail = c.get();
		waitUntil(() -> title(detail).equals("待发车"));
		click(detail.findViewById(R.id.btnRight));
		// Departing asks for confirmation; the action is sent only after the dialog's positive
		// button is pressed.
		confirm();
		waitUntil(() -> title(detail).equals("运输中"));
		// The server now holds status 5 for the order, and the detail hides its action buttons for
		// that status.
		assertEquals(5, status(5203));
		assertEquals(View.GONE, detail.findViewById(R.id.llbtnOrder).getVisibility());
		// leaving the detail reloads the list it came from
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// After the reload the tab is empty, because it held only 5203 and that order has changed
		// status.
		assertTrue(list(orders, 3).mDatas.isEmpty());
		assertSame(main, BaseAty.getCurrentActivity());
	}

	/** What the detail shows for each status: title, the two buttons, the agreed price. */
	@Test
	public void detailShowsButtonsByStatus() throws Exception {
		signIn();
		storedOrder(5205).add("items", new JsonArray());// a finished order listing no goods still opens
		// Each row holds the order id, the expected title, and the left and right button texts, or
		// null where the button bar is hidden.
		Object[][] cases = { { 5201L, "待报价", "不拉", "成交" }, { 5202L, "待付款", "不拉了", "提醒给钱" },
				{ 5203L, "待发车", "不拉了", "出发" }, { 5204L, "运输中", null, null }, { 5205L, "交易结束", null, null },
				{ 5206L, "待退款", "拒绝", "同意退款" }, { 5207L, "交易关闭", null, null } };
		for (Object[] c : cases) {
			OrderDetailAty d = detail((Long) c[0]);
			assertEquals(c[1], title(d));
			boolean buttons = c[2] != null;
			// The title is passed as the assertion message, so a failing case names its status.
			assertEquals(c[1] + "", buttons ? View.VISIBLE : View.GONE, d.findViewById(R.id.llbtnOrder).getVisibility());
			if (buttons) {
				assertEquals(c[2], text(d.findViewById(R.id.btnLeft)));
				assertEquals(c[3], text(d.findViewById(R.id.btnRight)));
			}
			// Only the quoting order, 5201, leaves the price field editable.
			assertEquals(c[0].equals(5201L), d.findViewById(R.id.etQuote).isEnabled());
		}
		// The agreed price is shown as a decimal number followed by the yuan sign.
		assertEquals("4800.0元", text(detail(5202L).findViewById(R.id.etQuote)));
		OrderDetailAty refund = detail(5206L);
		assertEquals(View.VISIBLE, refund.findViewById(R.id.llRefund).getVisibility());
		assertEquals("2000.0元", text(refund.findViewById(R.id.tvRefundNum)));

		// an order the shipper took back closes the screen
		OrderDetailAty gone = start(OrderDetailAty.class, orderIntent(5209L));
		waitUntil(() -> toast() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(gone.isFinishing());
	}

	/** Which action each button takes, by status. */
	@Test
	public void detailButtonsActByStatus() throws Exception {
		signIn();
		// 2: a quote is checked, then accepted at the price (in hundredths)
		OrderDetailAty d = detail(5201L);
		click(d.findViewById(R.id.btnRight));
		// Empty and zero prices are rejected before any dialog opens, so no confirm is needed for
		// them.
		assertEquals("您的报价为空", toast());
		type(d, R.id.etQuote, "0");
		click(d.findViewById(R.id.btnRight));
		assertEquals("报价不能为0", toast());
		// Both a value just over the limit and one too long for an int are rejected only after the
		// confirm dialog, unlike the empty and zero checks.
		for (String tooHigh : new String[] { "100001", "99999999999" }) {
			type(d, R.id.etQuote, tooHigh);
			click(d.findViewById(R.id.btnRight));
			confirm();
			assertEquals("报价最多为100000元", toast());
		}
		// The rejected tries left the order unchanged on the server.
		assertEquals(2, status(5201));
		type(d, R.id.etQuote, "250");
		click(d.findViewById(R.id.btnRight));
		confirm();
		waitUntil(() -> title(d).equals("待付款"));
		assertEquals(View.GONE, d.findViewById(R.id.promptBar_wait_quote).getVisibility());
		assertEquals(3, status(5201));
		// The typed 250 is stored as 25000, so the server keeps the price in hundredths of a yuan.
		assertEquals(25000, detailOf(5201).getJSONObject("order").getInt("payCarriage"));
		// After the screen reloads for the new status, llContainer holds exactly one child.
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.llContainer)).getChildCount());

		// 3: remind the shipper to pay
		OrderDetailAty pay = detail(5202L);
		click(pay.findViewById(R.id.btnRight));
		confirm();
		waitUntil(() -> "发送消息成功".equals(toast()));

		// 4: refuse the order
		OrderDetailAty trans = detail(5203L);
		click(trans.findViewById(R.id.btnLeft));
		confirm();
		// Refusing finishes the detail, and the server marks the order -1.
		waitUntil(() -> trans.isFinishing());
		assertEquals(-1, status(5203));

		// 8: refuse opens the refusal screen with the refund id; agree closes the order
		OrderDetailAty refund = detail(5206L);
		click(refund.findViewById(R.id.btnLeft));
		// The refusal screen is only recorded as started, not run; its intent must carry the
		// refund id as a long extra.
		Intent refuse = shadowOf(refund).getNextStartedActivity();
		assertEquals(DisagreeRefundAty.class.getName(), refuse.getComponent().getClassName());
		assertEquals(8001L, refuse.getExtras().get("orderRefundId"));
		// Agreeing needs confirmation and keeps the screen open under the closed title, whereas
		// refusing at status 4 finishes it.
		click(refund.findViewById(R.id.btnRight));
		confirm();
		waitUntil(() -> title(refund).equals("交易关闭"));
		assertEquals(-1, status(5206));
	}

	/** Refusing a refund needs a reason; the reason and the uploaded photo reach the server. */
	@Test
	public void refuseRefundNeedsReasonAndSendsPhotos() throws Exception {
		signIn();
		OrderDetailAty d = detail(5206L);
		click(d.findViewById(R.id.btnLeft));
		Intent in = shadowOf(d).getNextStartedActivity();
		DisagreeRefundAty refuse = start(DisagreeRefundAty.class, in);
		// The submit button is taken as the last child of the reason field's parent.
		ViewGroup form = (ViewGroup) refuse.findViewById(R.id.etReason).getParent();
		View submit = form.getChildAt(form.getChildCount() - 1);
		click(submit);
		assertEquals("请填写退款理由", toast());
		// Whitespace alone counts as empty and gives the same message.
		type(refuse, R.id.etReason, "   ");
		click(submit);
		assertEquals("请填写退款理由", toast());
		// The refund status stays 1 on the server, so neither failed submit reached it.
		assertEquals(1, detailOf(5206).getJSONObject("refund").getInt("status"));

		// add a photo from the gallery, after the screen was loaded again
		refuse.mLoadingView.reLoad();
		GridView gv = (GridView) refuse.findViewById(R.id.gvImgReason);
		// While the grid is empty, tile 0 is the add tile, and its cvPic opens the photo dialog.
		click(gv.getAdapter().getView(0, null, gv).findViewById(R.id.cvPic));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo));
		Intent pick = shadowOf(refuse).getNextStartedActivity();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
		try (OutputStream out = new FileOutputStream(photo)) {
			// An 8x8 JPEG written to the cache is what the gallery hands back.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(refuse).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Two tiles: the picked photo, then the add tile; the photo's URL is set once its upload
		// finishes.
		assertEquals(2, gv.getAdapter().getCount());
		waitUntil(() -> ((ImageEntity) gv.getAdapter().getItem(0)).getUrl() != null);
		// a photo whose upload is refused is told and leaves the grid
		expireUploadToken(refuse);
		TruckTest.addPhoto(refuse, gv, R.id.choice_photo);
		waitUntil(() -> "上传图片失败".equals(toast()));
		TruckTest.idle();
		// The grid still has two tiles, so the photo whose upload failed was removed.
		assertEquals(2, gv.getAdapter().getCount());

		type(refuse, R.id.etReason, "货物按时送达");
		click(submit);
		waitUntil(() -> refuse.isFinishing());
		JSONObject r = detailOf(5206).getJSONObject("refund");
		assertEquals("货物按时送达", r.getString("disagreeReason"));
		// Only the uploaded photo is sent with the reason.
		assertEquals(1, r.getJSONArray("disagreeImgs").length());
		// 998 is the result code the refusal screen sets after a successful submit; the detail
		// reacts to it below.
		assertEquals(998, shadowOf(refuse).getResultCode());

		// back on the detail the refusal shows and the buttons go
		shadowOf(d).receiveResult(in, 998, null);
		waitUntil(() -> "您已拒绝了该退款申请".equals(text(d.findViewById(R.id.refundMsg))));
		assertEquals(View.GONE, d.findViewById(R.id.llbtnOrder).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	@SuppressWarnings("unchecked")
	private static BaseListPager<OrderEntity> list(OrdersPager orders, int tab) {
		// Returns the list pager for a tab of the orders pager; the cast is unchecked.
		return (BaseListPager<OrderEntity>) orders.getPagerItem(tab);
	}

	private static List<Long> ids(OrdersPager orders, int tab) {
		// Clicks the tab in the indicator's first child so that its list loads, waits for the
		// first load, then returns the ids sorted ascending.
		click(((ViewGroup) orders.vpIndicator.getChildAt(0)).getChildAt(tab));
		BaseListPager<OrderEntity> p = list(orders, tab);
		waitUntil(() -> p.mDatas != null);
		List<Long> ids = new ArrayList<>();
		for (OrderEntity o : p.mDatas) {
			ids.add(o.id);
		}
		ids.sort(null);
		return ids;
	}

	private static Intent orderIntent(long id) {
		return new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty.class).putExtra("order_id", id);
	}

	private static OrderDetailAty detail(long id) {
		OrderDetailAty d = start(OrderDetailAty.class, orderIntent(id));
		// An order number that is no longer empty means the detail has finished loading.
		waitUntil(() -> text(d.findViewById(R.id.tvOrderNum)).length() > 0);
		return d;
	}

	private static void confirm() {
		// Presses the positive button of the most recently shown dialog.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
	}

	private static String title(Activity a) {
		return text(a.findViewById(R.id.tv_titlebar_title));
	}

	private static int status(long order) throws Exception {
		return detailOf(order).getJSONObject("order").getInt("status");
	}

	private static JSONObject detailOf(long order) {
		try {
			// Reads the order and its refund for DRIVER from the server, turning any failure into
			// an AssertionError.
			return post("/api/carrier/getOrderDetail", "{\"id\":" + order + ",\"carrierId\":" + DRIVER + "}")
					.getJSONObject("result");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
