/*
 * Base for screens kept as plain objects: construction runs the subclass hook init() and then
 * initView(), and the returned view becomes the root that getRootView() gives to containers.
 * initData() is left for the owner to call later.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;

/**
 * 有些特殊的页面在这个基础上做个性化扩展即可
 */
public abstract class BasePager {

	public Context context;
	private View rootView; // 抽象出来的rootView

	public BasePager(Context context) {
		this.context = context;
		// This runs before the subclass constructor body and its field initializers, so a subclass
		// field that has an initializer is reset after init() has set it.
		init();
		this.rootView = initView();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * 初始化View
	 */
	public abstract View initView();

	/**
	 * 初始化Data
	 */
	public abstract void initData();

	/**
	 * * 有些页面在子类new出来的时候就需要初始化一部分好的东西(例如适配器)
	 * */
	public abstract void init();


	public BitmapUtils initBitmapUtils(Context context, int drawbleID, int failedID) {
		BitmapUtils bmpUtils = new BitmapUtils(context);
		bmpUtils.configDefaultLoadingImage(drawbleID);
		bmpUtils.configDefaultLoadFailedImage(failedID);
		bmpUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		bmpUtils.configMemoryCacheEnabled(true);
		bmpUtils.configDiskCacheEnabled(false);
		return bmpUtils;
	}
}
