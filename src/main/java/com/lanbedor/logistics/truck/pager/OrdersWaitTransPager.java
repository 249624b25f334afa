/*
 * Shows orders with status code 4 for the signed-in carrier, using the same endpoint, parsing,
 * holder and detail navigation as the other order tabs built by PagerFactoryOrders. These
 * overrides supply the request, row parsing, row view and tap action that the inherited list logic
 * uses.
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
 * @ClassName: OrdersWaitTransPager
 * @Description: 待配送
 */
public class OrdersWaitTransPager extends BaseListPager<OrderEntity> {
	private long userId;

	public OrdersWaitTransPager(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, Object> getParams() {
		userId = SPUtils.getUserId(context);
		// Without this clear, keys from an earlier request would stay in the shared map.
		params.clear();
		params.put("carrierId", userId);
		JSONArray status = new JSONArray();
		// A single status code 4, still wrapped in an array.
		status.put(4);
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
		// Gson maps each element of the JSON array onto an OrderEntity through the captured
		// generic type.
		return gson.fromJson(json, type);
	}

	@Override
	public void go2Detail(int position) {
		// An empty list ignores the tap.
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
