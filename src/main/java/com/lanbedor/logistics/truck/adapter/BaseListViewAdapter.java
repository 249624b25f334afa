/*
 * Adapts a list of items of type T to an AdapterView by handing each row's item to a BaseHolder
 * that a subclass creates through getHolder(). getView reuses the holder stored as a recycled
 * row's tag, and builds a new one only when there is no recycled row.
 */
package com.lanbedor.logistics.truck.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbedor.logistics.truck.holder.BaseHolder;

import java.util.List;

/**
 * 列表的通用adapter，每一行由getHolder()给出的BaseHolder展示
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

	private List<T> mDatas;

	/**
	 * The list is kept by reference, so changes to it show after notifyDataSetChanged().
	 */
	public BaseListViewAdapter(List<T> datas) {
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list, so the view draws no rows instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder<T> holder;
		if (convertView == null) {
			holder = getHolder();
		} else {
			// BaseHolder tags its root view with itself
			holder = (BaseHolder<T>) convertView.getTag();
		}
		holder.setData(mDatas.get(position));
		return holder.getRootView();
	}

	/**
	 * 获取一行的holder
	 * @return
	 */
	public abstract BaseHolder<T> getHolder();
}
