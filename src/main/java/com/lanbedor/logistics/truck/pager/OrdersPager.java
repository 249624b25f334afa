/*
 * Tab host for the order screen: titles come from the order_type string array, the tab count is
 * that array's length, and PagerFactoryOrders builds each tab's content by position.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.UIUtils;

/**
 * 
 * @ClassName: OrdersPager
 * @Description: 货运单主界面
 */
public class OrdersPager extends BaseTabPager {

	private String[] order_type;

	public OrdersPager(Context context) {
		super(context);
	}

	@Override
	public void init() {
		// init must run before any title or count lookup, because both read this array.
		order_type = UIUtils.getStringArray(R.array.order_type);
	}

	@Override
	public CharSequence getPagerTitle(int position) {
		return order_type[position];
	}

	@Override
	public BasePager getPagerItem(int position) {
		return PagerFactoryOrders.createPager(context, position);
	}

	@Override
	public int getPagerCount() {
		return order_type.length;
	}

	@Override
	public void initTitle() {
		setTitleText("货运单");
	}

}
