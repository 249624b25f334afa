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
	 * Static cache: each position is built once per process with the first caller's context; later
	 * contexts are ignored.
	 */
	private static final HashMap<Integer, BasePager> mPagers = new HashMap<Integer, BasePager>();

	public static BasePager createPager(Context context, int position) {
		BasePager pager = mPagers.get(position);
		if (pager == null) {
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
