/*
 * Tab host for quotations: init loads the quotaiton_type titles, the tab count follows that
 * array's length, and PagerFactoryQuotation builds each tab's content by position.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.UIUtils;

/**
 * 
 * @ClassName: QuotationPager
 * @Description: 报价主界面
 */
public class QuotationPager extends BaseTabPager {
	private String[] arrays;

	public QuotationPager(Context context) {
		super(context);
	}

	@Override
	public CharSequence getPagerTitle(int position) {
		return arrays[position];
	}

	@Override
	public BasePager getPagerItem(int position) {
		return PagerFactoryQuotation.createPager(context, position);
	}

	@Override
	public int getPagerCount() {
		return arrays.length;
	}

	@Override
	public void init() {
		// The base init runs first and the title array is loaded after it, so titles and count can
		// be read only once this call has finished.
		super.init();
		arrays = UIUtils.getStringArray(R.array.quotaiton_type);
	}

	@Override
	public void initTitle() {
		setTitleText("报价信息");
	}

}
