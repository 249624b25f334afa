/*
 * Supplies the carrier's order list across seven status codes. getParams builds the request sent
 * to the endpoint from getUrl, parseJson turns the reply into OrderEntity rows drawn by
 * OrderHolder, and go2Detail opens a tapped order. The params map, paging counters, gson and
 * mDatas come from the base list pager.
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

/**
 * 
 * @ClassName: OrdersAllPager
 * @Description: 全部订单
 */
public class OrdersAllPager extends BaseListPager<OrderEntity> {
	private long userId;

	public OrdersAllPager(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, Object> getParams() {
		userId = SPUtils.getUserId(context);
		// The params map is inherited and reused, so clearing it first keeps keys from an earlier
		// request out of this one.
		params.clear();
		params.put("carrierId", userId);
		// Status codes 2 through 8 go as one JSON array, which covers each single code the other
		// order tabs send (2, 3, 4 and 8).
		JSONArray status = new JSONArray();
		status.put(2);
		status.put(3);
		status.put(4);
		status.put(5);
		status.put(6);
		status.put(7);
		status.put(8);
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
		Type type = new TypeToken<ArrayList<OrderEntity>>() {
		}.getType();
		return gson.fromJson(json, type);
	}

	@Override
	public void go2Detail(int position) {
		// With an empty list a tap does nothing; otherwise the row's id is passed to the detail
		// screen under Constant.ORDER_ID.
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
