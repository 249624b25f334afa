/*
 * A ViewPager that neither intercepts nor consumes touches, so swipes never change the page and
 * children still get their events; pages change only through setCurrentItem.
 */
package com.lanbedor.logistics.truck.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动切换的ViewPager，只能用setCurrentItem切换页面
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// 不拦截，让子控件处理触摸事件
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// 不处理滑动
		return false;
	}
}
