/*
 * Supplies the quotation-history tab: it requests quotations with status 5 for the carrier from
 * the quotation-list endpoint, reads the reply as a JSON array of QuotationEntity and shows each
 * through QuotationHolder. Tapping a row starts QuoteDetailAty.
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

public class QuotHistoryPager extends BaseListPager<QuotationEntity> {

	private long userId;

	public QuotHistoryPager(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, Object> getParams() {
		userId = SPUtils.getUserId(context);
		// The inherited map is reused and cleared, so only this request's five keys remain:
		// carrierId, carrierType, status, pageNo and pageSize.
		params.clear();
		params.put("carrierId", userId);
		params.put("carrierType", 3);
		// A plain integer 5, not wrapped in an array as the order tabs' status is.
		params.put("status", 5);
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
			// Both extras come from the tapped row: orderId goes under Constant.ORDER_ID and
			// status under "quoteState". With no rows loaded, nothing is started.
			Intent intent = new Intent(context, QuoteDetailAty.class);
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
		return "您还没有任何报价历史纪录";
	}

}
