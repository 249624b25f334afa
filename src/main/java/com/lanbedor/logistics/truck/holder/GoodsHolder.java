/*
 * Renders one goods row: initView finds the date, source and destination text views, and
 * refreshView fills them from the current GoodsEntity.
 */
package com.lanbedor.logistics.truck.holder;

import android.view.View;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.GoodsEntity;
import com.lanbedor.logistics.truck.utils.StringUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;

public class GoodsHolder extends BaseHolder<GoodsEntity> {

	private TextView tvDate;
	private TextView tvSrc;
	private TextView tvDes;

	@Override
	public View initView() {
		// This runs from BaseHolder's constructor, so these fields must not get initializers in
		// their declarations, which would run afterwards and overwrite them.
		View view = View.inflate(UIUtils.getContext(), R.layout.listview_item_goods, null);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvSrc = (TextView) view.findViewById(R.id.tvSrc);
		tvDes = (TextView) view.findViewById(R.id.tvDes);
		return view;
	}

	@Override
	public void refreshView() {
		GoodsEntity goodsEntity = getData();
		// A null pickup date clears the text so a reused row shows no stale date.
		if(goodsEntity.pickupDate!=null){
			tvDate.setText(StringUtils.formatDate2(goodsEntity.pickupDate));
		}else{
			tvDate.setText("");
		}
		tvSrc.setText(goodsEntity.shipperAddress);
		tvDes.setText(goodsEntity.consigneeAddress);
	}


}
