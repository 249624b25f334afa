/*
 * Message center tab page. Tab titles and count come from the msg_type array, and child pages come
 * from PagerFactoryMsgs. The tab strip is hidden once data loads, leaving a fixed title.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.view.View;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.UIUtils;

public class MsgCenterPager extends BaseTabPager {

	private String[] msg_type;

	public MsgCenterPager(Context context) {
		super(context);
	}

	@Override
	public void init() {
		// Loaded in init() because getPagerCount() and getPagerTitle() read it as soon as the
		// adapter is set.
		msg_type = UIUtils.getStringArray(R.array.msg_type);
	}

	@Override
	public void initTitle() {
		setTitleText("消息中心");
	}

	@Override
	public void hiddenIndicator() {
		if (vpIndicator != null) {
			vpIndicator.setVisibility(View.GONE);
		}
	}
	@Override
	public CharSequence getPagerTitle(int position) {
		return msg_type[position];
	}

	@Override
	public BasePager getPagerItem(int position) {
		return PagerFactoryMsgs.createPager(context, position);
	}

	@Override
	public int getPagerCount() {
		return msg_type.length;
	}
}
