/*
 * Loads the carrier's orders with status code 3 from the order-list endpoint and turns each JSON
 * page into OrderEntity objects shown by OrderHolder. A tap on a row starts OrderDetailAty with
 * that order's id.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.content.Intent;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.activity.OrderDetailAty;
import com.lanbedor.logistics.truck.entity.OrderEntity;
import com.lanbedor.logistics.truck.holder.BaseHolder;
import com.lanbedor.logistics.truck.holder.OrderHolder;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class OrdersWaitPayPager extends BaseListPager<OrderEntity> {
	private long userId;

	public OrdersWaitPayPager(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, Object> getParams() {
		userId = SPUtils.getUserId(context);
		// Clearing the inherited map drops whatever the previous call left; carrierId, status and
		// the two paging values are then put back.
		params.clear();
		params.put("carrierId", userId);
		// A one-element array [3], so the server receives the same field shape as the multi-code
		// all-orders request.
		JSONArray status = new JSONArray();
		status.put(3);
		params.put("status", status);
		params.put("pageNo", pageNumber);
		params.put("pageSize", pageSize);
		return params;
	}

	@Override
	public String getUrl() {
		return Constant.ORDER_LIST;
	}

	@Override
	public BaseHolder<OrderEntity> getCustomHolder() {
		return new OrderHolder();
	}

	@Override
	public List<OrderEntity> parseJson(String json) {
		// The anonymous TypeToken subclass keeps the generic ArrayList<OrderEntity> type, so Gson
		// builds OrderEntity elements rather than plain maps.
		Type type = new TypeToken<ArrayList<OrderEntity>>() {
		}.getType();
		return gson.fromJson(json, type);
	}

	@Override
	public void go2Detail(int position) {
		if (mDatas.size() != 0) {
			Intent intent = new Intent(context, OrderDetailAty.class);
			intent.putExtra(Constant.ORDER_ID, mDatas.get(position).id);
			context.startActivity(intent);
		}
	}

	@Override
	public int getEmptyViewImg() {
		return R.drawable.empty_order2;
	}

	@Override
	public String getEmptyViewMsg() {
		return "还没有任何货运单信息";
	}
}
