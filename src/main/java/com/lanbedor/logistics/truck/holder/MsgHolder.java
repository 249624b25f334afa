/*
 * Renders one message row with its formatted update time and content, and colours a side tab by
 * status. Every refresh records the new-message flag and notifies the main screen.
 */
package com.lanbedor.logistics.truck.holder;

import android.view.View;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.MsgEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.StringUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;

public class MsgHolder extends BaseHolder<MsgEntity> {

	private View vMsgTab;
	private TextView tvMsgDate;
	private TextView tvMsgDetail;

	@Override
	public View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.listview_item_msg, null);
		tvMsgDate = (TextView) view.findViewById(R.id.tvMsgDate);
		tvMsgDetail = (TextView) view.findViewById(R.id.tvMsgDetail);
		vMsgTab = view.findViewById(R.id.vMsgTab);
		return view;
	}

	@Override
	public void refreshView() {
		MsgEntity msgEntity = getData();
		tvMsgDate.setText(StringUtils.formatDate(msgEntity.updateDate, "yyyy-MM-dd HH:mm"));
		tvMsgDetail.setText(msgEntity.content);
		// Status 1 gets the orange tab and sets the saved have-message flag to true; any other
		// status only gets the gray tab and leaves the flag as it was.
		if(msgEntity.status==1){
			vMsgTab.setBackgroundResource(R.drawable.shape_msg_tab_orange);
			// 是否有新消息
			SPUtils.saveIsHaveMsg(UIUtils.getContext(), true);
		}else{
			vMsgTab.setBackgroundResource(R.drawable.shape_msg_tab_gray);
		}
		// 主页接收，显示小红点
		UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_MSG_POINT);
	}

}
