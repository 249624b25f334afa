/*
 * Base list-row holder: the constructor inflates the row via initView and tags it with the holder;
 * setData stores the item and calls refreshView.
 */
package com.lanbedor.logistics.truck.holder;

import android.view.View;

public abstract class BaseHolder<T> {
	private T mData;
	private View mView;
	
	public BaseHolder(){
		mView = initView();
		mView.setTag(this);
	}
	
	public T getData() {
		return mData;
	}

	public void setData(T mData) {
		this.mData = mData;
		refreshView();
	}
	
	public View getRootView(){
		return mView;
	}

	/**
	 * 初始化视图
	 * @return
	 */
	public abstract View initView();
	/**
	 * 刷新视图
	 */
	public abstract void refreshView();
	
}
