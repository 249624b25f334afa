/*
 * Lists the carrier's quotations with status 1 from the quotation-list endpoint and parses the
 * reply into QuotationEntity rows drawn by a QuotationHolder built with the context. A tap opens
 * QuoteDetailAty with the quotation's order id and status.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.content.Intent;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.activity.QuoteDetailAty;
import com.lanbedor.logistics.truck.entity.QuotationEntity;
import com.lanbedor.logistics.truck.holder.BaseHolder;
import com.lanbedor.logistics.truck.holder.QuotationHolder;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuotCurrentPager extends BaseListPager<QuotationEntity> {

	private long userId;

	public QuotCurrentPager(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, Object> getParams() {
		userId = SPUtils.getUserId(context);
		params.clear();
		params.put("carrierId", userId);
		// Unlike the order tabs, this request adds carrierType 3 and sends status as a plain
		// integer rather than a JSON array.
		params.put("carrierType", 3);
		// Status 1 here, against 5 in the history tab, is the only request difference between the
		// two quotation tabs.
		params.put("status", 1);
		params.put("pageNo", pageNumber);
		params.put("pageSize", pageSize);
		return params;
	}

	@Override
	public String getUrl() {
		return Constant.QUOTATION_LIST;
	}

	@Override
	public BaseHolder<QuotationEntity> getCustomHolder() {
		return new QuotationHolder(context);
	}

	@Override
	public List<QuotationEntity> parseJson(String json) {
		Type type = new TypeToken<ArrayList<QuotationEntity>>() {
		}.getType();
		return gson.fromJson(json, type);
	}

	@Override
	public void go2Detail(int position) {
		if (mDatas.size() != 0) {
			Intent intent = new Intent(context, QuoteDetailAty.class);
			// The Constant.ORDER_ID extra carries the row's orderId field, and quoteState carries
			// its status.
			intent.putExtra(Constant.ORDER_ID, mDatas.get(position).orderId);
			intent.putExtra("quoteState", mDatas.get(position).status);
			context.startActivity(intent);
		}
	}

	@Override
	public int getEmptyViewImg() {
		return R.drawable.empty_quote2;
	}

	@Override
	public String getEmptyViewMsg() {
		return "您还未对任何货运单报价";
	}
}
