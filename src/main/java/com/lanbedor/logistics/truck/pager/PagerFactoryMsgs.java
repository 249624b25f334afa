package com.lanbedor.logistics.truck.pager;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

/**
 * 
 * @ClassName: PagerFactoryMsgs
 * @Description: 消息中心Factory
 */
@SuppressLint("UseSparseArrays")
public class PagerFactoryMsgs {

	private static final int MSG_1 = 0;
	private static final int MSG_2 = 1;
	/**
	 * Cached per position; later calls with the same context reuse the pager, another builds it again.
	 */
	private static final HashMap<Integer, BasePager> mPagers = new HashMap<Integer, BasePager>();

	public static BasePager createPager(Context context, int position) {
		BasePager pager = mPagers.get(position);
		if (pager == null || pager.context != context) {// 界面重建后不再沿用旧界面的pager
			switch (position) {
			case MSG_1:
				pager = new MsgPager1(context);
				break;
			case MSG_2:
				pager = new MsgPager1(context);
				break;
			}
			// Any position other than 0 or 1 stores and returns null.
			mPagers.put(position, pager);
		}
		return pager;
	}

}
