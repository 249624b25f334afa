/*
 * List page of freight offers that can switch into a filtered search. Normal refresh and paging go
 * through the base list using getParams(). Once search() runs, isSearchState stays true for this
 * object, since only this class sets it and only to true, so refresh, load-more and reload all
 * re-run search() instead. Both search bar buttons open one shared popup holding a
 * ChooseAreaPager, and whichever button opened it receives the chosen area id as its filter.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.activity.GoodsDetailAty;
import com.lanbedor.logistics.truck.entity.GoodsEntity;
import com.lanbedor.logistics.truck.holder.BaseHolder;
import com.lanbedor.logistics.truck.holder.GoodsHolder;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsAllPager extends BaseListPager<GoodsEntity> implements View.OnClickListener {

	private PopupWindow pw;
	private ChooseAreaPager pager;
	private View popview;
	private Button btnSrc;
	private Button btnDes;

	private long userId;
	/**
	 * A value of -1 means no filter: search() adds the matching address parameter only when the id
	 * is not -1.
	 */
	private long srcAddrId = -1;
	private long desAddrId = -1;
	private boolean isSearchState = false;

	public GoodsAllPager(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();

		// This runs from the base constructor, so the picker and popup exist before any click can
		// reach onClick().
		pager = new ChooseAreaPager(context);
		pager.initData();
		popview = pager.getRootView();
		pw = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 点击外部也可以收回
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Runs on every dismissal, whether it follows a pick or an outside tap.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pager.callback();
			}
		});
		getInfo();
	}

	// 获取用户信息
	private void getInfo() {
		userId = SPUtils.getUserId(context);
	}

	@Override
	public View initSearchBar() {
		View view = View.inflate(context, R.layout.view_search_bar, null);
		btnSrc = (Button) view.findViewById(R.id.btnSrc);
		btnDes = (Button) view.findViewById(R.id.btnDes);
		btnSrc.setOnClickListener(this);
		btnDes.setOnClickListener(this);
		return view;
	}

	@Override
	public HashMap<String, Object> getParams() {
		// params is shared with other requests, so it is cleared and refilled on every call. Type
		// 2 here, against type 1 in GoodsRecoPager on the same URL, is what separates the two
		// lists.
		params.clear();
		params.put("type", 2);
		params.put("carrierId", userId);
		params.put("pageNo", pageNumber);
		params.put("pageSize", pageSize);
		return params;
	}

	@Override
	public String getUrl() {
		return Constant.GOODS_LIST;
	}

	@Override
	public List<GoodsEntity> parseJson(String result) {
		Type type = new TypeToken<ArrayList<GoodsEntity>>() {
		}.getType();
		return gson.fromJson(result, type);
	}

	@Override
	public BaseHolder<GoodsEntity> getCustomHolder() {
		return new GoodsHolder();
	}

	@Override
	public void refreshData() {
		if (isSearchState) {
			search(1);
		} else {
			super.refreshData();
		}
	}

	@Override
	public void loadMore() {
		if (isSearchState) {
			// Search paging advances the shared pageNumber itself, for example from 2 to 3, before
			// asking for that page.
			pageNumber++;
			search(pageNumber);
		} else {
			super.loadMore();
		}
	}

	@Override
	public void reLoad() {
		if (isSearchState) {
			search(1);
		} else {
			super.reLoad();
		}
	}

	@Override
	public void go2Detail(int position) {
		// This guards only against an empty list; position must still be a valid index into
		// mDatas.
		if (mDatas.size() != 0) {
			Intent intent = new Intent(context, GoodsDetailAty.class);
			intent.putExtra(Constant.ORDER_ID, mDatas.get(position).id);
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSrc:
			// 显示在整个Layout的底部
			pw.showAtLocation((View) flSearch.getParent(), Gravity.BOTTOM, 0, 0);
			// The callback is replaced on each open, so the single picker writes to whichever
			// button opened the popup. Picking also dismisses the popup.
			pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
				@Override
				public void setArea(String name, String desc, long addrId) {
					btnSrc.setText(desc);
					srcAddrId = addrId;
					pw.dismiss();
				}
			});
			break;
		case R.id.btnDes:
			// 显示在整个Layout的底部
			pw.showAtLocation((View) flSearch.getParent(), Gravity.BOTTOM, 0, 0);
			pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
				@Override
				public void setArea(String name, String desc, long addrId) {
					btnDes.setText(desc);
					desAddrId = addrId;
					pw.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * 按条件查询货源
	 * 
	 * @param pageNo
	 */
	public void search(final int pageNo) {
		LogUtils.i("src =" + srcAddrId + "/des = " + desAddrId);
		isSearchState = true;
		pageNumber = pageNo;
		// Page 1 starts a fresh result set: the old rows are dropped and the list is redrawn
		// before the request goes out. Later pages keep the rows already in mDatas.
		if (pageNo == 1 && mDatas != null) {
			mDatas.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		params.clear();
		params.put("type", 2);
		params.put("carrierId", userId);
		// Example: a source picked with id 12 and no destination gives type, carrierId,
		// shipperAddressId=12, pageNo and pageSize.
		if (srcAddrId != -1) {
			params.put("shipperAddressId", srcAddrId);
		}
		if (desAddrId != -1) {
			params.put("consigneeAddressId", desAddrId);
		}
		params.put("pageNo", pageNumber);
		params.put("pageSize", pageSize);
		mVolleyTools.requestData(getUrl(), params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int result, String datas) {
				parseJson$setData(datas);
				mListView.onRefreshComplete();
			}
		});

	}

	@Override
	public int getEmptyViewImg() {
		return R.drawable.empty_goods2;
	}

	@Override
	public String getEmptyViewMsg() {
		return "还没有任何货源信息";
	}
}
