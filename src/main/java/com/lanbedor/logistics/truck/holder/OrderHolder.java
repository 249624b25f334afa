/*
 * Renders one order row: refreshView maps the numeric order status to a label and colour, then
 * fills shipper name, pickup date, addresses and weight from the OrderEntity.
 */
package com.lanbedor.logistics.truck.holder;

import android.view.View;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.OrderEntity;
import com.lanbedor.logistics.truck.utils.StringUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;

public class OrderHolder extends BaseHolder<OrderEntity> {

	private TextView tvName;
	private TextView tvOrderState;
	private TextView tvDate;
	private TextView tvSrcDetail;
	private TextView tvDesDetail;
	private TextView tvWeight;
	/** 订单状态描述 */
	private String state = "";

	@Override
	public View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.listview_item_order, null);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvOrderState = (TextView) view.findViewById(R.id.tvOrderState);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvSrcDetail = (TextView) view.findViewById(R.id.tvSrcDetail);
		tvDesDetail = (TextView) view.findViewById(R.id.tvDesDetail);
		tvWeight = (TextView) view.findViewById(R.id.tvWeight);
		return view;
	}

	@Override
	public void refreshView() {
		OrderEntity orderEntity = getData();
		// 根据订单状态显示文字和颜色
		switch (orderEntity.status) {
		// Statuses 6 and 7 both show the same closed-deal label. Those two and -1 share gray, 2 to
		// 4 are orange, 5 is green and 8 is red.
		case -1:
			state = "交易关闭";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_gray));
			break;
		case 2:
			state = "待报价";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_orange));
			break;
		case 3:
			state = "待付款";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_orange));
			break;
		case 4:
			state = "待发车";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_orange));
			break;
		case 5:
			state = "运输中";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_green));
			break;
		case 6:
			state = "交易结束";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_gray));
			break;
		case 7:
			state = "交易结束";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_gray));
			break;
		case 8:
			state = "待退款";
			tvOrderState.setTextColor(UIUtils.getColor(R.color.order_state_red));
			break;
		}
		// A status outside these cases leaves state and the text colour as this holder's previous
		// refresh set them, or the initial empty string on the first refresh.
		tvOrderState.setText(state);
		// 发货人
		tvName.setText(orderEntity.shipperName);
		if(orderEntity.pickupDate!=null){
			tvDate.setText(StringUtils.formatDate2(orderEntity.pickupDate));
		}else{
			tvDate.setText("");
		}
		// 发货地
		tvSrcDetail.setText(orderEntity.shipperAddress);
		// 目的地
		tvDesDetail.setText(orderEntity.consigneeAddress);
		// 货物重量
		tvWeight.setText((float)orderEntity.totalWeight/1000+"吨");
	}


}
