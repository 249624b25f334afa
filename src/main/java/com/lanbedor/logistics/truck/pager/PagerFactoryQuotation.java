package com.lanbedor.logistics.truck.pager;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

/**
 * 
 * @ClassName: PagerFactoryQuotation
 * @Description: 报价Factory
 */
@SuppressLint("UseSparseArrays")
public class PagerFactoryQuotation {
	private static final int CURRENT_QUOT = 0;
	private static final int HISTORY_QUOT = 1;
	/**
	 * Cached per position: each pager keeps the context that built it, and a call with another
	 * context builds it again.
	 */
	private static final HashMap<Integer, BasePager> mPagers = new HashMap<Integer, BasePager>();

	public static BasePager createPager(Context context, int position) {
		BasePager pager = mPagers.get(position);
		if (pager == null || pager.context != context) {// 界面重建后不再沿用旧界面的pager
			switch (position) {
			case CURRENT_QUOT:
				pager = new QuotCurrentPager(context);
				break;
			case HISTORY_QUOT:
				pager = new QuotHistoryPager(context);
				break;
			}
			// Only positions 0 and 1 produce a pager; others return null.
			mPagers.put(position, pager);
		}
		return pager;
	}

}
