/*
 * Tabbed page that hosts child pages in a view pager under a title bar with back, menu and
 * right-hand buttons. Subclass hooks supply the tab count, the titles and the child pages. Child
 * data loads lazily: for the current page in initData(), and for any page when the indicator
 * reports it selected. The button hooks do nothing until overridden, and a button is wired to its
 * hook only while it is set visible.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.view.NoScrollViewPager;
import com.lanbedor.logistics.truck.view.TabPageIndicator;

public abstract class BaseTabPager extends BasePager {

	private View $view;
	public TabPageIndicator vpIndicator;
	public NoScrollViewPager viewPager;
	private View viewTitleBar;
	private TextView tvTitle;
	private Button btnMore;
	private ImageButton ibBack;
	private ImageButton ibMenu;

	public BaseTabPager(Context context) {
		super(context);
		// This must follow super(), because the title bar fields are assigned inside initView(),
		// which the base constructor runs.
		initTitle();
	}

	@Override
	public void init() {
		// nothing
	}

	@Override
	public View initView() {
		$view = View.inflate(context, R.layout.fmt_base_tiv, null);
		vpIndicator = (TabPageIndicator) $view.findViewById(R.id.vpIndicator);
		viewPager = (NoScrollViewPager) $view.findViewById(R.id.viewPager);

		viewTitleBar = $view.findViewById(R.id.viewTitleBar);
		tvTitle = (TextView) $view.findViewById(R.id.tv_titlebar_title);
		btnMore = (Button) $view.findViewById(R.id.btn_titlebar_more);
		ibBack = (ImageButton) $view.findViewById(R.id.ib_titlebar_back);
		ibMenu = (ImageButton) $view.findViewById(R.id.ib_titlebar_menu);

		// Each selection calls initData() on whatever getPagerItem() returns for that position, so
		// data loads when a tab is reached rather than up front.
		vpIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				getPagerItem(arg0).initData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		return $view;
	}

	@Override
	public void initData() {
		// 必须要走这里，否则看不到标题
		if (adapter == null) {
			adapter = new TabPagerAdapter();
			viewPager.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// The indicator is linked after the adapter is set so it can read titles through
		// getPageTitle(). hiddenIndicator() runs last so that a subclass can hide the strip that
		// is made visible here.
		vpIndicator.setViewPager(viewPager);
		vpIndicator.setVisibility(View.VISIBLE);

		// 到达当前页时加载数据
		getPagerItem(viewPager.getCurrentItem()).initData();

		// 隐藏vpIndicator的节点，但是保留viewPager的位置
		hiddenIndicator();
	}

	public void hiddenIndicator() {
		// nothing
	}

	public void hiddenTitleBar() {
		viewTitleBar.setVisibility(View.GONE);
	}

	public abstract void initTitle();

	public abstract CharSequence getPagerTitle(int position);

	public abstract int getPagerCount();

	public abstract BasePager getPagerItem(int position);

	public void setTitleText(String title) {
		tvTitle.setText(title);
	}

	/**
	 * An empty or null label keeps the current text. The listener is attached only for
	 * View.VISIBLE and cleared otherwise, so setRightBtn(null, View.VISIBLE) re-shows the button
	 * with its old label and rewires rightBtn().
	 */
	public void setRightBtn(final String rightText, final int visibility) {
		if (!TextUtils.isEmpty(rightText)) {
			btnMore.setText(rightText);
		}

		btnMore.setVisibility(visibility);
		btnMore.setOnClickListener(visibility == View.VISIBLE ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightBtn();
			}
		} : null);
	}

	/**
	 * Changes only the label; the visibility and the existing listener stay as they were.
	 */
	public void setRightBtn(final String rightText) {
		if (!TextUtils.isEmpty(rightText)) {
			btnMore.setText(rightText);
		}
	}

	/**
	 * 回退按钮
	 * */
	public void setBackBtn(final int visibility) {
		ibBack.setVisibility(visibility);
		ibBack.setOnClickListener(visibility == View.VISIBLE ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtn();
			}
		} : null);
	}

	/**
	 * 菜单按钮
	 * */
	public void setMenuBtn(final int visibility) {
		ibMenu.setVisibility(visibility);
		ibMenu.setOnClickListener(visibility == View.VISIBLE ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuBtn();
			}
		} : null);
	}

	public void rightBtn() {
		// nothing
	};

	public void backBtn() {
		// nothing
	};

	public void menuBtn() {
		// nothing
	};

	
	/**
	 * Each page's key object is its own root view, which is why isViewFromObject compares by
	 * identity and destroyItem can cast the key back to a View.
	 */
	private class TabPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return getPagerCount();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager basePager = getPagerItem(position);
			View rootView = basePager.getRootView();
			container.addView(rootView);
			return rootView;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getPagerTitle(position);
		}

	}

	private TabPagerAdapter adapter;
}
