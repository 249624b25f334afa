package com.lanbedor.logistics.truck.pager;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

/**
 * 
 * @ClassName: PagerFactoryMain
 * @Description: 主界面Factory
 */
@SuppressLint("UseSparseArrays")
public class PagerFactoryMain {
	/**
	 * TAB_GOODS = "货源", TAB_MSG_CENTER = "消息中心", TAB_QUOTATION = "报价",
	 * "货运单", TAB_USER_CENTER = "个人中心"
	 */
	public static final int TAB_GOODS = 0;
	public static final int TAB_MSG_CENTER = 1;
	public static final int TAB_QUOTATION = 2;
	public static final int TAB_ORDERS = 3;
	public static final int TAB_USER_CENTER = 4;

	/**
	 * One pager per tab position for the screen that built it; a call with another context (the
	 * screen recreated) builds it again.
	 */
	private static final HashMap<Integer, BasePager> mPagers = new HashMap<Integer, BasePager>();

	public static BasePager createPager(Context context, int position) {
		BasePager pager = mPagers.get(position);
		if (pager == null || pager.context != context) {// 界面重建后不再沿用旧界面的pager
			switch (position) {
			case TAB_GOODS:
				pager = new GoodsPager(context);
				break;
			case TAB_MSG_CENTER:
				pager = new MsgCenterPager(context);
				break;
			case TAB_QUOTATION:
				pager = new QuotationPager(context);
				break;
			case TAB_ORDERS:
				pager = new OrdersPager(context);
				break;
			case TAB_USER_CENTER:
				pager = new UserCenterPager(context);
				break;
			}
			// Positions outside 0 to 4 store and return null, so each such call runs the switch
			// again.
			mPagers.put(position, pager);
		}
		return pager;
	}

}
