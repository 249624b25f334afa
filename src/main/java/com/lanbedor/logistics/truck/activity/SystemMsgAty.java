/*
 * Shows the content text of the MsgEntity passed under the "MsgEntity" extra. The extra is read in
 * init and kept in ety, and initData copies its content into the single TextView.
 */
package com.lanbedor.logistics.truck.activity;

import android.view.View;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.MsgEntity;

/**
 * 系统消息详情
 *
 */
public class SystemMsgAty extends BaseLoadAty {

	private TextView tvMsgContent;
	private MsgEntity ety;

	@Override
	public void init() {
		super.init();
		ety = (MsgEntity) getIntent().getExtras().get("MsgEntity");
	}

	@Override
	public View initView() {
		setTitleText("消息详情");
		setBackBtn(View.VISIBLE);
		View view = View.inflate(this, R.layout.aty_show_system_msg, null);
		tvMsgContent = (TextView) view.findViewById(R.id.tvMsgContent);
		return view;
	}

	@Override
	public void initData() {
		tvMsgContent.setText(ety.content);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
