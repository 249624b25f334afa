/*
 * Renders one quotation row: pickup date, a bidding-state label and colour chosen from status, the
 * two addresses, and the freight price divided by 100.
 */
package com.lanbedor.logistics.truck.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.QuotationEntity;
import com.lanbedor.logistics.truck.utils.StringUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;

/**
 * 报价列表 item
 * */
public class QuotationHolder extends BaseHolder<QuotationEntity> {

	private TextView tvDate;
	private TextView tvQuotState;
	private TextView tvSrcDetail;
	private TextView tvDesDetail;
	private TextView tvPrice;
	public Context context;

	/**
	 * initView has already run inside BaseHolder's constructor before this assignment, so context
	 * is still null there; inflation uses UIUtils.getContext() instead.
	 */
	public QuotationHolder(Context context) {
		this.context=context;
	}

	@Override
	public View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.listview_item_quotation, null);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvQuotState = (TextView) view.findViewById(R.id.tvQuotState);
		tvSrcDetail = (TextView) view.findViewById(R.id.tvSrcDetail);
		tvDesDetail = (TextView) view.findViewById(R.id.tvDesDetail);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		return view;
	}


	@Override
	public void refreshView() {

		QuotationEntity entity = getData();
		if(entity.pickupDate!=null){
			tvDate.setText(StringUtils.formatDate2(entity.pickupDate));
		}else{
			tvDate.setText("");
		}
		// Status 1 shows the bidder count, for example counters 3 gives 3人已报价. Status 2 shows
		// success, and every other value falls to the closed label in gray.
		if(entity.status==1){
			tvQuotState.setText(entity.counters+"人已报价");
			tvQuotState.setTextColor(UIUtils.getColor(R.color.order_state_green));
		}else if(entity.status==2){
			tvQuotState.setText("竞价成功");
			tvQuotState.setTextColor(UIUtils.getColor(R.color.order_state_green));
		}else{
			tvQuotState.setText("竞价关闭");
			tvQuotState.setTextColor(UIUtils.getColor(R.color.gray_no_important_text));
		}
		// 发货地
		tvSrcDetail.setText(entity.shipperAddress);
		// 目的地
		tvDesDetail.setText(entity.consigneeAddress);
		// 运费
		tvPrice.setText(entity.payCarriage/100f+"元");
	}
}
