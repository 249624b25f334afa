/*
 * Drives the message centre and push handling under Robolectric, against the backend that
 * AppTestCase's post reaches. openMessages signs in, starts MainAty, switches to the message tab
 * and stores the first list pager of the message centre in msgs. Every helper that reads msgs or
 * the badge therefore needs openMessages, or the push test's own setup, to run first. Taps go
 * through open, which shifts the row past the list header and returns the intent of the screen
 * that starts. serverStatus reads the same messages back from the server, so a test can check what
 * the app sent.
 */
package com.lanbedor.logistics.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jauker.widget.BadgeView;
import com.lanbedor.logistics.truck.activity.MainAty;
import com.lanbedor.logistics.truck.activity.OrderDetailAty;
import com.lanbedor.logistics.truck.activity.SystemMsgAty;
import com.lanbedor.logistics.truck.entity.MsgEntity;
import com.lanbedor.logistics.truck.pager.BaseListPager;
import com.lanbedor.logistics.truck.pager.MsgCenterPager;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.utils.SPUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Messages and push. */
public class MessageTest extends AppTestCase {

	/**
	 * Set by openMessages or by the push test; badge() searches this screen's view tree, so it
	 * must be set before badge() is called.
	 */
	private MainAty main;
	/**
	 * First pager of the message centre; its mDatas holds the loaded messages and stays null until
	 * the first load arrives.
	 */
	private BaseListPager<MsgEntity> msgs;

	@Test
	public void listMarkReadAndOpenSystemMessage() throws Exception {
		openMessages();
		// The size is checked before any tap, so the indexes found later refer to this
		// five-message list.
		assertEquals(5, msgs.mDatas.size());
		Intent in = open(7001);
		assertEquals(SystemMsgAty.class.getName(), in.getComponent().getClassName());
		// The list entry changes to status 2 after the tap, and the change arrives asynchronously,
		// so the test polls for it; the next line checks that the server holds the same status.
		waitUntil(() -> msgs.mDatas.get(indexOf(7001)).status == 2);
		assertEquals(2, serverStatus(7001));
		SystemMsgAty shown = start(SystemMsgAty.class, in);
		assertEquals("欢迎使用货车司机端,完善车辆和期望流向后即可获得货源推荐",
				((TextView) shown.findViewById(R.id.tvMsgContent)).getText().toString());
	}

	/** An order message opens its order; one the shipper took back opens nothing; the last read clears the badge. */
	@Test
	public void orderMessagesAndBadge() throws Exception {
		openMessages();
		// One unread order message sets the badge to 1 before any tap.
		assertEquals(1, badge().getBadgeCount());
		Intent in = open(7003);
		assertEquals(OrderDetailAty.class.getName(), in.getComponent().getClassName());
		// The order id is a long extra, so the expected value must be 5202L; a boxed Integer 5202
		// would not equal the stored Long.
		assertEquals(5202L, in.getExtras().get("order_id"));
		open(7001);
		// The badge still shows 1 after 7003 and 7001 are read; it clears only once 7004 is
		// opened.
		assertEquals(1, badge().getBadgeCount());
		in = open(7004);
		assertEquals(5206L, in.getExtras().get("order_id"));
		waitUntil(() -> badge().getBadgeCount() == 0);
		// The have-message flag stored through SPUtils is cleared together with the badge.
		assertEquals(false, SPUtils.getIsHaveMsg(main));

		// Message 7005 is tapped directly rather than through open, because no screen is expected
		// to start; the offset of 1 skips the header row.
		msgs.mListView.getRefreshableView().performItemClick(null, indexOf(7005) + 1, 0);
		waitUntil(() -> "运单已关闭".equals(toast()));
		// getNextStartedActivity returns null when nothing was started, which shows the tap opened
		// no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pushKeepsIdNotifiesAndOpensMessages() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Idling the main looper lets the app's startup work store the registration id under
		// jpushId in the config preferences before the comparison.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JPushInterface.getRegistrationID(ctx),
				ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("jpushId", null));

		signIn();
		SPUtils.saveUserInfo(ctx, "{\"token\":\"t\",\"passportId\":\"pp2001\"}", "13800000001", "password1");
		// The controller is kept so that the notification's intent can later be delivered to this
		// same MainAty through newIntent.
		ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
		main = c.get();
		// The badge starts at 0, so the 1 seen after the broadcast comes from the push.
		assertEquals(0, badge().getBadgeCount());
		// setPackage limits delivery to this app's receivers; the JSON payload carries the title
		// that the notification must show.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(ctx.getPackageName())
				.setPackage(ctx.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE,
						"{\"title\":\"退款申请\",\"content\":\"货主申请退款\",\"businessType\":1}");
		ctx.sendBroadcast(push);
		// Receivers run on the main looper, so it is idled before the test looks for the
		// notification.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("退款申请", shadowOf(n).getContentTitle().toString());
		assertEquals(1, badge().getBadgeCount());

		// Unwraps the notification's PendingIntent into the intent it would fire.
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainAty.class.getName(), opened.getComponent().getClassName());
		// Delivering the intent to the running MainAty acts like tapping the notification; the
		// pager then moves to page 1, the index openMessages uses for the message centre.
		c.newIntent(opened);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
	}

	// ------------------------------------------------------------------ helpers

	@SuppressWarnings("unchecked")
	private void openMessages() {
		// The tab is clicked before the pager is fetched from PagerFactoryMain at index 1, and the
		// wait for a non-null mDatas means the first load has arrived.
		signIn();
		main = start(MainAty.class);
		click(main.findViewById(R.id.rbTabMsgCenter));
		MsgCenterPager center = (MsgCenterPager) PagerFactoryMain.createPager(main, 1);
		msgs = (BaseListPager<MsgEntity>) center.getPagerItem(0);
		waitUntil(() -> msgs.mDatas != null);
	}

	/**
	 * Linear search by id that throws instead of returning -1, so a missing message fails with its
	 * id rather than a wrong row being tapped.
	 */
	private int indexOf(long id) {
		for (int i = 0; i < msgs.mDatas.size(); i++) {
			if (msgs.mDatas.get(i).id == id) {
				return i;
			}
		}
		throw new AssertionError("no message " + id);
	}

	/** Taps the message (the list's first row is the pull header) and returns the screen it opens. */
	private Intent open(long id) {
		msgs.mListView.getRefreshableView().performItemClick(null, indexOf(id) + 1, 0);
		return nextStarted(main);
	}

	private BadgeView badge() {
		// The BadgeView has no id here; it is found as a sibling of tvBadgeTarget, and the method
		// fails if no sibling is one.
		ViewGroup parent = (ViewGroup) main.findViewById(R.id.tvBadgeTarget).getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof BadgeView) {
				return (BadgeView) v;
			}
		}
		throw new AssertionError("no badge");
	}

	private static int serverStatus(long id) throws Exception {
		// Asks the server for all of DRIVER's messages and returns this id's status, independent
		// of what the app's list shows.
		JSONArray all = post("/api/msg/getMessage", "{\"accountId\":" + DRIVER + "}").getJSONArray("result");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") == id) {
				return all.getJSONObject(i).getInt("status");
			}
		}
		throw new AssertionError("no message " + id);
	}
}
