package com.lanbedor.logistics.truck.pager;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

/**
 * 
 * @ClassName: PagerFactoryGoods
 * @Description: 货源Factory
 */
@SuppressLint("UseSparseArrays")
public class PagerFactoryGoods {
	/**
	 * "推荐货源", "全部货源"
	 */
	private static final int RECO_GOODS = 0;
	private static final int ALL_GOODS = 1;

	/**
	 * Static cache: each position is built once per screen; a call with another context builds it
	 * again.
	 */
	private static final HashMap<Integer, BasePager> mPagers = new HashMap<Integer, BasePager>();

	public static BasePager createPager(Context context, int position) {
		BasePager pager = mPagers.get(position);
		if (pager == null || pager.context != context) {// 界面重建后不再沿用旧界面的pager
			switch (position) {
			case RECO_GOODS:
				pager = new GoodsRecoPager(context);
				break;
			case ALL_GOODS:
				pager = new GoodsAllPager(context);
				break;
			}
			// For a position other than 0 or 1 this stores null and returns null.
			mPagers.put(position, pager);
		}
		return pager;
	}

}
