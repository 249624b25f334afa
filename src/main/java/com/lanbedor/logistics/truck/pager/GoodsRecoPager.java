/*
 * Recommended-goods list page: the base list pulls pages from the goods list URL with type 1 and
 * this page's stored user id. It parses them into GoodsEntity rows shown by GoodsHolder and opens
 * the detail screen for a tapped row. It also overrides the base hook for opening truck info,
 * fetching the user profile first.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.content.Intent;

import com.lanbedor.logistics.truck.activity.GoodsDetailAty;
import com.lanbedor.logistics.truck.activity.TruckInfoAty;
import com.lanbedor.logistics.truck.entity.GoodsEntity;
import com.lanbedor.logistics.truck.entity.UserInfoEntity;
import com.lanbedor.logistics.truck.holder.BaseHolder;
import com.lanbedor.logistics.truck.holder.GoodsHolder;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拉活-货源推荐界面
 * 
 */
public class GoodsRecoPager extends BaseListPager<GoodsEntity> {
	private long userId;

	public GoodsRecoPager(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		getInfo();
	}

	// 获取用户信息
	private void getInfo() {
		// Read once during init(); requests built by getParams() keep using this value.
		userId = SPUtils.getUserId(context);
	}

	@Override
	public HashMap<String, Object> getParams() {
		params.clear();
		params.put("type", 1);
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
	public void go2Detail(int position) {
		// Opens the detail screen by the row's id; on an empty list nothing happens.
		if (mDatas.size() != 0) {
			Intent intent = new Intent(context, GoodsDetailAty.class);
			intent.putExtra(Constant.ORDER_ID, mDatas.get(position).id);
			context.startActivity(intent);
		}
	}

	@Override
	protected void go2TruckInfoAty() {
		// 到车辆详情界面
		params.clear();
		// Clears the shared params map; the next list request refills it in getParams().
		params.put("id", SPUtils.getUserId(context));
		mVolleyTools.sendRequest(Constant.GET_USER_INFO, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int result, String datas) {
				// Only a success code opens the truck screen, with the parsed UserInfoEntity as
				// extra "user". Any other code shows a toast and stays on this page.
				if (result == Constant.LOAD_SUCCESS_CODE) {// 拉取信息成功
					UserInfoEntity userBean = gson.fromJson(datas, UserInfoEntity.class);
					Intent intent = new Intent(context, TruckInfoAty.class);
					intent.putExtra("user", userBean);
					context.startActivity(intent);
				} else {
					UIUtils.showToastSafe("拉取车辆信息错误");
				}
			}
		});
	}
	
	@Override
	public int getEmptyViewImg() {
		return 0;
	}

	@Override
	public String getEmptyViewMsg() {
		return "";
	}
}
