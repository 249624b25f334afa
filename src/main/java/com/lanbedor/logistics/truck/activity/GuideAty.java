/*
 * Shows three full-screen guide images in a ViewPager and moves to the login screen when the user
 * swipes past the last page. The same ImageView instances are added to and removed from the pager
 * as pages come and go. Leaving stores isFirstUse as false to mark the guide as seen.
 */
package com.lanbedor.logistics.truck.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.SPUtils;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideAty extends BaseAty implements ViewPager.OnPageChangeListener {

	private ViewPager vpGuide;
	private ArrayList<ImageView> imgList;

	// 初始化布局
	@Override
	public void initRootView() {
		View view = View.inflate(this, R.layout.aty_guide, null);
		vpGuide = (ViewPager) view.findViewById(R.id.viewpager_guide);
		setContentView(view);
	}

	// 初始化数据
	@Override
	public void initData() {
		// 用容器来接收图像
		imgList = new ArrayList<ImageView>();
		// Array order is page order, and getCount follows the list length.
		int[] imageIDs = { R.drawable.guide_truck1, R.drawable.guide_truck2,
				R.drawable.guide_truck3 };
		for (int i = 0; i < imageIDs.length; i++) {
			ImageView iv = new ImageView(this);
			//为了简便起见，不对图像做拉伸等优化处理
			iv.setBackgroundResource(imageIDs[i]);
			imgList.add(iv); //图片容器
		}
		vpGuide.setAdapter(new GuideAdapter());
		vpGuide.setOnPageChangeListener(this);
	}

	// ViewPager的适配器
	public class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removal is needed because instantiateItem re-adds the same instance, and a view can
			// have only one parent.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = imgList.get(position);
			container.addView(iv); 
			return iv;
		}

	}

	/**
	 * False after a drag that has not led to a settle, meaning the page did not move.
	 */
	private boolean misScrolled; //是否发生了滑动

	// 在最后一页继续滑动时进入登录页
	@Override
	public void onPageScrollStateChanged(int state) {
		// A normal page change goes DRAGGING, SETTLING, IDLE; a drag on the last page that cannot
		// move goes from DRAGGING straight to IDLE, leaving misScrolled false.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			misScrolled = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			misScrolled = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			// Reached only on the last page after a drag that did not settle, which is a swipe
			// past the end.
			if ((vpGuide.getCurrentItem() == vpGuide.getAdapter().getCount() - 1)
					&& !misScrolled) {
				// 记录已经进入过引导页
				SPUtils.putBoolean(this, "isFirstUse", false);
				jump(LoginAty.class);
				finish();
			}
			// Set to true so an IDLE without a fresh drag cannot trigger the jump.
			misScrolled = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
