/*
 * Builds and caches the five order-list tabs by position: positions 0 to 4 map to OrdersAllPager,
 * OrdersWaitQuotPager, OrdersWaitPayPager, OrdersWaitTransPager and OrdersRefundPager. A cached
 * pager is reused only while the caller passes the same Context object; otherwise a new one is
 * built and replaces it.
 */
package com.lanbedor.logistics.truck.pager;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

/**
 * 
 * @ClassName: PagerFactoryOrders
 * @Description: 货运单Factory
 */
@SuppressLint("UseSparseArrays")
public class PagerFactoryOrders {

	private static final int ORDERS_ALL = 0;
	private static final int ORDERS_WAIT_QUOTATION = 1;
	private static final int ORDERS_WAIT_PAY = 2;
	private static final int ORDERS_WAIT_TRANS = 3;
	private static final int ORDERS_REFUND = 4;
	/**
	 * The map is static, so its entries outlive any one screen until they are replaced.
	 */
	private static final HashMap<Integer, BasePager> mPagers = new HashMap<Integer, BasePager>();

	public static BasePager createPager(Context context, int position) {
		BasePager pager = mPagers.get(position);
		// The contexts are compared by reference, so a recreated screen with a new Context gets
		// new pagers; for example, position 2 is built again as OrdersWaitPayPager.
		if (pager == null || pager.context != context) {// 界面重建后不再沿用旧界面的pager
			switch (position) {
			case ORDERS_ALL:
				pager = new OrdersAllPager(context);
				break;
			case ORDERS_WAIT_QUOTATION:
				pager = new OrdersWaitQuotPager(context);
				break;
			case ORDERS_WAIT_PAY:
				pager = new OrdersWaitPayPager(context);
				break;
			case ORDERS_WAIT_TRANS:
				pager = new OrdersWaitTransPager(context);
				break;
			case ORDERS_REFUND:
				pager = new OrdersRefundPager(context);
				break;
			}
			// Kept per position for the screen that built it; unknown positions store null.
			mPagers.put(position, pager);
		}
		return pager;
	}

}
