/*
 * Tests quoting on goods and handling the quotes afterwards. It covers quoting on recommended
 * goods and then changing or withdrawing the price, the price checks that run before the confirm
 * dialog, goods the shipper has closed, and the current and history quote lists. The screens are
 * GoodsDetailAty, SubmitQuoteSuccessAty and QuoteDetailAty. Every change is checked on the server
 * through quote, which finds this driver's quote on an order in the list for a given quote status.
 * Prices typed in yuan come back from the server in hundredths.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lanbedor.logistics.truck.activity.GoodsDetailAty;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.OrderDetailAty;
import com.lanbedor.logistics.truck.activity.QuoteDetailAty;
import com.lanbedor.logistics.truck.activity.SubmitQuoteSuccessAty;
import com.lanbedor.logistics.truck.entity.QuotationEntity;
import com.lanbedor.logistics.truck.pager.BaseListPager;
import com.lanbedor.logistics.truck.pager.PagerFactoryGoods;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.pager.PagerFactoryQuotation;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Quoting on goods, and the quotes. */
public class QuoteTest extends AppTestCase {

	@Test
	public void quoteOnGoods() throws Exception {
		signIn();
		MainAty main = start(MainAty.class);
		// Page 0 of the goods pager factory is the recommended list, which starts with two goods.
		BaseListPager<?> reco = (BaseListPager<?>) PagerFactoryGoods.createPager(main, 0);
		waitUntil(() -> reco.adapter != null && reco.adapter.getCount() == 2);
		storedOrder(5101).add("items", new JsonArray());// goods listing no items still open and take quotes

		// Built with a controller, so the detail can be destroyed once it finishes; the
		// recommended count drops only after that.
		ActivityController<GoodsDetailAty> c = Robolectric.buildActivity(GoodsDetailAty.class, goods(5101)).setup();
		GoodsDetailAty detail = c.get();
		waitUntil(() -> text(detail.findViewById(R.id.tvName)).length() > 0);
		assertEquals("广东省广州市天河区天河路100号", text(detail.findViewById(R.id.tvSrc)));
		type(detail, R.id.etQuot, "500");
		click(detail.findViewById(R.id.btnSubmit));
		// Submitting first shows the price in a confirm dialog; nothing is sent until btn_pos is
		// pressed.
		assertEquals("500元", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
		// Confirming starts the success screen and finishes the detail.
		Intent success = nextStarted(detail);
		assertTrue(detail.isFinishing());
		// the goods quoted on leaves the recommended list
		c.destroy();
		waitUntil(() -> reco.adapter.getCount() == 1);

		// change the price, then back
		SubmitQuoteSuccessAty done = start(SubmitQuoteSuccessAty.class, success);
		// The first quote is shown as a decimal (500.0元), while after a change the typed text is
		// shown (600元).
		assertEquals("500.0元", text(done.findViewById(R.id.tvQuote)));
		assertEquals("WL20250628001", text(done.findViewById(R.id.tvOrderNum)));
		click(done.findViewById(R.id.btnCenter));
		Dialog change = ShadowDialog.getLatestDialog();
		type(change, R.id.et_msg, "600");
		click(change.findViewById(R.id.btn_pos));
		waitUntil(() -> text(done.findViewById(R.id.tvQuote)).equals("600元"));
		// Status 1 lists open quotes, and 600 yuan is stored as 60000.
		JSONObject quote = quote(1, 5101);
		assertEquals(60000, quote.getInt("payCarriage"));
		// The success intent's qutoeId extra holds the server's quote id as a long.
		assertEquals(quote.getLong("id"), success.getExtras().get("qutoeId"));
		click(done.findViewById(R.id.btnRight));
		assertTrue(done.isFinishing());

		// or leave the bidding
		SubmitQuoteSuccessAty again = start(SubmitQuoteSuccessAty.class, success);
		click(again.findViewById(R.id.btnLeft));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
		waitUntil(again::isFinishing);
		// After the driver leaves the bidding, the quote appears in the status-5 list with its own
		// status 3.
		assertEquals(3, quote(5, 5101).getInt("status"));
	}

	/** The price must be given, above 0 and at most 100000 yuan; only then is it confirmed. */
	@Test
	public void quotePriceChecks() throws Exception {
		signIn();
		GoodsDetailAty detail = start(GoodsDetailAty.class, goods(5101));
		waitUntil(() -> text(detail.findViewById(R.id.tvName)).length() > 0);
		// Each case is the typed text and the expected toast; none of them may open a dialog.
		String[][] cases = { { "", "报价为空" }, { "0", "报价不能为0" }, { "100001", "报价最多为100000元" },
				{ "99999999999", "报价最多为100000元" } };
		for (String[] c : cases) {
			type(detail, R.id.etQuot, c[0]);
			click(detail.findViewById(R.id.btnSubmit));
			assertEquals(c[1], toast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		// 100000 is the upper bound and is accepted, but it is never confirmed, so no open quote
		// exists afterwards.
		type(detail, R.id.etQuot, "100000");
		click(detail.findViewById(R.id.btnSubmit));
		assertEquals("100000元", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)));
		assertNull(quote(1, 5101));
	}

	/** Goods the shipper has closed (getOrderDetail 1453): the notice, then the screen closes. */
	@Test
	public void closedGoods() {
		signIn();
		GoodsDetailAty detail = start(GoodsDetailAty.class, goods(5209));
		waitUntil(() -> text(detail.findViewById(R.id.loadFailMsg)).equals("运单已关闭，2秒后退出"));
		// The notice is shown, and the screen stays open until two seconds of looper time pass.
		assertFalse(detail.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void quotes() throws Exception {
		signIn();
		MainAty main = start(MainAty.class);
		click(main.findViewById(R.id.rbTabQuotation));
		// Page 0 of the quotation pager factory holds current quotes and page 1 holds history.
		BaseListPager<QuotationEntity> current = quotes(main, 0), history = quotes(main, 1);
		waitUntil(() -> current.adapter != null);
		assertEquals(1, current.adapter.getCount());

		// current quote 6001 on goods 5104: change the price, then cancel
		current.mListView.getRefreshableView().performItemClick(null, 1, 1);
		Intent open = nextStarted(main);
		assertEquals(5104L, open.getExtras().get("order_id"));
		ActivityController<QuoteDetailAty> c = Robolectric.buildActivity(QuoteDetailAty.class, open).setup();
		QuoteDetailAty detail = c.get();
		// Waiting for the loaded price also shows that the detail fetched quote 6001.
		waitUntil(() -> text(detail.findViewById(R.id.tvQuote)).equals("1500.0元"));
		assertEquals("报价成功", text(detail.findViewById(R.id.tv_titlebar_title)));
		click(detail.findViewById(R.id.btnCenter));
		Dialog change = ShadowDialog.getLatestDialog();
		type(change, R.id.et_msg, "1600");
		click(change.findViewById(R.id.btn_pos));
		waitUntil(() -> text(detail.findViewById(R.id.tvQuote)).equals("1600元"));
		assertEquals(160000, quote(1, 5104).getInt("payCarriage"));
		// btnLeft2 cancels the quote after confirmation.
		click(detail.findViewById(R.id.btnLeft2));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
		waitUntil(detail::isFinishing);
		c.destroy();
		// The cancelled quote appears in the status-5 list with status 3.
		assertEquals(3, quote(5, 5104).getInt("status"));
		// The current list reloads and shows its empty message.
		waitUntil(() -> text(current.$view.findViewById(R.id.loadEmptyMsg)).equals("您还未对任何货运单报价"));
		assertEquals(0, current.adapter.getCount());

		// history: the won quote 6003 leads to its order 5202
		ViewGroup tabs = (ViewGroup) ((ViewGroup) PagerFactoryMain.createPager(main, 2).getRootView()
				.findViewById(R.id.vpIndicator)).getChildAt(0);
		click(tabs.getChildAt(1));
		waitUntil(() -> history.adapter != null && history.adapter.getCount() == 3);
		int row = 0;
		// The row for order 5202 is searched for rather than assumed; the loop has no bound and
		// assumes the order is among the three quotes.
		while (((QuotationEntity) history.adapter.getItem(row)).orderId != 5202) {
			row++;
		}
		storedOrder(5202).add("items", new JsonArray());// an order listing no goods still opens
		// The position is shifted by one to skip the header row.
		history.mListView.getRefreshableView().performItemClick(null, row + 1, row + 1);
		QuoteDetailAty won = start(QuoteDetailAty.class, nextStarted(main));
		assertEquals("竞价成功", text(won.findViewById(R.id.tv_titlebar_title)));
		waitUntil(() -> text(won.findViewById(R.id.tvOrderNum)).length() > 0);
		// On a won quote, btnLeft opens that order's detail with the order id as a long extra.
		click(won.findViewById(R.id.btnLeft));
		Intent order = nextStarted(won);
		assertEquals(OrderDetailAty.class.getName(), order.getComponent().getClassName());
		assertEquals(5202L, order.getExtras().get("order_id"));
	}

	static Intent goods(long id) {
		return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAty.class).putExtra("order_id", id);
	}

	@SuppressWarnings("unchecked")
	static BaseListPager<QuotationEntity> quotes(MainAty main, int i) {
		return (BaseListPager<QuotationEntity>) PagerFactoryQuotation.createPager(main, i);
	}

	/**
	 * Sets a field's text inside a dialog, where the activity-based type helper cannot reach.
	 */
	static void type(Dialog d, int id, String s) {
		((TextView) d.findViewById(id)).setText(s);
	}

	/** Driver 2001's quote on the order, as the stand-in's findQuotes lists it (status 1 open, 5 closed). */
	static JSONObject quote(int status, long orderId) throws Exception {
		// Fetches up to 50 of DRIVER's quotes with this status and returns the one for the order,
		// or null if there is none; quotePriceChecks relies on that null.
		JSONArray list = post("/api/carrier/findQuotes", "{\"carrierId\":" + DRIVER + ",\"status\":" + status
				+ ",\"pageNo\":1,\"pageSize\":50}").getJSONArray("result");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getLong("orderId") == orderId) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}
}
