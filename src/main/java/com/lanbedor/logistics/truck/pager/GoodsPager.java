/*
 * Goods tab page whose tab strip is hidden, so it moves between its two children through the title
 * bar. The right button first switches from page 0 to page 1, the full goods list, and after that
 * runs a search there. Back returns to page 0 and restores the original title bar.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.application.BaseApplication;
import com.lanbedor.logistics.truck.utils.UIUtils;

public class GoodsPager extends BaseTabPager {

	private String[] goodsTypes;

	@Override
	public void init() {
		goodsTypes = UIUtils.getStringArray(R.array.goods_type);

		// A global message with action 1 behaves like a tap on the right button.
		UIUtils.addGlobalCallBack("GoodsPager", new BaseApplication.HandlerCallBack() {
			@Override
			public void callBack(Bundle data) {
				int action = data.getInt("action");
				if (action == 1) {
					rightBtn();
				}
			}
		});
	}

	public GoodsPager(Context context) {
		super(context);
	}

	@Override
	public CharSequence getPagerTitle(int position) {
		return goodsTypes[position];
	}

	@Override
	public BasePager getPagerItem(int position) {
		return PagerFactoryGoods.createPager(context, position);
	}

	@Override
	public int getPagerCount() {
		return goodsTypes.length;
	}

	@Override
	public void initTitle() {
		setTitleText("拉活");
		setRightBtn("全部货源", View.VISIBLE);
	}

	@Override
	public void hiddenIndicator() {
		if (vpIndicator != null) {
			vpIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void rightBtn() {
		if (viewPager.getCurrentItem() == 0) {
			viewPager.setCurrentItem(1);

			setBackBtn(View.VISIBLE);
			setTitleText("全部货源");
			setRightBtn("搜索");

		} else {
			// This assumes the factory returns a GoodsAllPager for position 1; anything else
			// throws ClassCastException.
			GoodsAllPager goodsPager = (GoodsAllPager) getPagerItem(1);
			goodsPager.search(1);
		}
	}

	@Override
	public void backBtn() {
		viewPager.setCurrentItem(0);

		setBackBtn(View.GONE);
		setTitleText("拉活");
		setRightBtn("全部货源");
		// Rewires the right button's listener without touching the label set just above.
		setRightBtn(null, View.VISIBLE);
	}
}
