/*
 * Shows one carrier-side order and lets the carrier act on it. initData fetches the detail using
 * the saved user id and the order id from the Intent, and parseJsonAndSetData fills the screen,
 * choosing the status bar, title and bottom-button labels from order.status. The bottom buttons go
 * through bottomLeftBtn or bottomRightBtn to a confirmation dialog whose integer code picks the
 * network action; refusing a refund opens DisagreeRefundAty instead. Actions that change the order
 * either finish the screen or clear the goods rows and call initData again, and they set
 * refreshFlag so onDestroy tells MainAty to reload. Every request reuses the inherited params map,
 * clearing it first.
 */
package com.lanbedor.logistics.truck.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.GoodsDetailEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.StringUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomAlertDialog;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailAty extends BaseLoadAty implements View.OnClickListener {

	/**
	 * Copied from entity.order.status on each load; bottomLeftBtn and bottomRightBtn read it to
	 * decide what a tap does.
	 */
	private int orderState;
	private Button btnLeft;
	private Button btnRight;
	private long userId;
	/**
	 * Sent as "id" when loading and as "orderId" in the action requests.
	 */
	private Long orderId;

	private TextView tvOrderNum;
	private TextView tvDate;
	private TextView tvNamef;
	private TextView tvNames;
	private TextView tvSrc;
	private TextView tvDes;
	private TextView tvGoodsNameCount;
	private TextView tvWeightCount;

	private LinearLayout llbtnOrder;
	private TextView tvShowAll;
	private FrameLayout flprompt;
	private RelativeLayout promptBar_wait_quote;
	private RelativeLayout promptBar_wait_trans;
	private RelativeLayout promptBar_wait_pay;
	private RelativeLayout promptBar_inTrans;
	private RelativeLayout promptBar_wait_refund;
	private LinearLayout llRefund;

	private RelativeLayout promptBar_finished;// 交易结束底条

	private RelativeLayout promptBar_closed;// 交易关闭底条

	private EditText etQuote;
	private TextView tvRefundNum;
	private TextView tvReason;
	private LinearLayout llContainer;
	private LinearLayout llSeparated;
	/**
	 * Null until the first successful load; the phone buttons, remind and the refund actions read
	 * it.
	 */
	private GoodsDetailEntity entity;
	private TextView refundMsg;

	/**
	 * Set by every action that changes or touches the order, and read only in onDestroy.
	 */
	private boolean refreshFlag = false;

	@Override
	public View initView() {
		// The detail layout is inflated without a parent; the returned view is handed back to the
		// base class.
		setBackBtn(View.VISIBLE);
		View view = View.inflate(this, R.layout.aty_order_detail, null);
		findViews(view);
		return view;
	}

	private void findViews(View view) {
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		promptBar_wait_quote = (RelativeLayout) view.findViewById(R.id.promptBar_wait_quote);
		promptBar_wait_trans = (RelativeLayout) view.findViewById(R.id.promptBar_wait_trans);
		promptBar_wait_pay = (RelativeLayout) view.findViewById(R.id.promptBar_wait_pay);
		promptBar_wait_refund = (RelativeLayout) view.findViewById(R.id.promptBar_wait_refund);
		promptBar_closed = (RelativeLayout) view.findViewById(R.id.promptBar_closed);
		promptBar_finished = (RelativeLayout) view.findViewById(R.id.promptBar_finished);
		promptBar_inTrans = (RelativeLayout) view.findViewById(R.id.promptBar_inTrans);
		flprompt = (FrameLayout) view.findViewById(R.id.flprompt);
		llRefund = (LinearLayout) view.findViewById(R.id.llRefund);
		etQuote = (EditText) view.findViewById(R.id.etQuote);
		tvRefundNum = (TextView) view.findViewById(R.id.tvRefundNum);
		tvReason = (TextView) view.findViewById(R.id.tvReason);

		tvOrderNum = (TextView) view.findViewById(R.id.tvOrderNum);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvNamef = (TextView) view.findViewById(R.id.tvNamef);
		tvSrc = (TextView) view.findViewById(R.id.tvSrc);
		tvNames = (TextView) view.findViewById(R.id.tvNames);
		tvDes = (TextView) view.findViewById(R.id.tvDes);
		tvGoodsNameCount = (TextView) view.findViewById(R.id.tvGoodsNameCount);
		tvWeightCount = (TextView) view.findViewById(R.id.tvWeightCount);
		tvShowAll = (TextView) view.findViewById(R.id.tvShowAll);
		llSeparated = (LinearLayout) view.findViewById(R.id.llSeparated);
		// tvShowAll, both phone buttons and both bottom buttons share this activity as listener,
		// and onClick dispatches on the view id.
		tvShowAll.setOnClickListener(this); // 查看全部
		view.findViewById(R.id.btnCallf).setOnClickListener(this); // 拨打原电话
		view.findViewById(R.id.btnCalls).setOnClickListener(this); // 拨打目的地电话
		llbtnOrder = (LinearLayout) view.findViewById(R.id.llbtnOrder);
		btnLeft = (Button) view.findViewById(R.id.btnLeft);
		btnRight = (Button) view.findViewById(R.id.btnRight);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		refundMsg = (TextView) view.findViewById(R.id.refundMsg);// 发送或接收的退款信息
	}

	@Override
	public void initData() {
		userId = SPUtils.getUserId(this);
		// The extra must be a boxed Long under Constant.ORDER_ID; any other type fails this cast.
		orderId = (Long) getIntent().getExtras().get(Constant.ORDER_ID);
		// Clearing first keeps keys left over from an earlier action request out of the detail
		// request.
		params.clear();
		params.put("id", orderId);
		params.put("carrierId", userId);
		params.put("type", 7);
		// Only success and the two listed codes are handled; any other code leaves the screen
		// unchanged.
		mVolleyTools.requestData(Constant.ORDER_DETAIL, params,
				new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					parseJsonAndSetData(result);
				}else if(code == 1453 || code ==1458){
					// The message promises two seconds, matching the 2000 ms delay before finish.
					mLoadingView.setLoadResultMsg("运单已关闭，2秒后退出",2);
					UIUtils.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					},2000);
				}
			}
		});
	}

	protected void parseJsonAndSetData(String result) {
		entity = gson.fromJson(result, GoodsDetailEntity.class);
		orderState = entity.order.status;
		// A reload may bring a new state: hide the last state's bars and show the buttons again first.
		for (View v : new View[] { promptBar_wait_quote, promptBar_wait_pay, promptBar_wait_trans, promptBar_inTrans,
				promptBar_finished, promptBar_wait_refund, promptBar_closed, llRefund, refundMsg }) {
			v.setVisibility(View.GONE);
		}
		// These defaults hold for the waiting states; the states without bottom actions hide them
		// again below.
		llbtnOrder.setVisibility(View.VISIBLE);
		flprompt.setVisibility(View.VISIBLE);
		// A status not listed here leaves every bar hidden and both buttons visible, keeping
		// whatever labels they had before.
		switch (orderState) {
		case 2:// 待报价
			promptBar_wait_quote.setVisibility(View.VISIBLE);
			btnLeft.setText("不拉");
			btnRight.setText("成交");
			// The quote field is editable only while a quote is awaited; state 3 locks it.
			etQuote.setEnabled(true);
			setTitleText("待报价");
			break;
		case 3:// 待付款
			promptBar_wait_pay.setVisibility(View.VISIBLE);
			btnLeft.setText("不拉了");
			btnRight.setText("提醒给钱");
			etQuote.setEnabled(false);
			setTitleText("待付款");
			break;
		case 4:// 待发车
			promptBar_wait_trans.setVisibility(View.VISIBLE);
			btnLeft.setText("不拉了");
			btnRight.setText("出发");
			setTitleText("待发车");
			break;
		case 5:// 运输中
			promptBar_inTrans.setVisibility(View.VISIBLE);
			llbtnOrder.setVisibility(View.GONE);
			setTitleText("运输中");
			break;
		case 6:// 交易结束
		case 7:
			promptBar_finished.setVisibility(View.VISIBLE);
			llbtnOrder.setVisibility(View.GONE);
			setTitleText("交易结束");
			break;
		case 8:// 待退款
			promptBar_wait_refund.setVisibility(View.VISIBLE);
			btnLeft.setText("拒绝");
			btnRight.setText("同意退款");
			llRefund.setVisibility(View.VISIBLE);
			setTitleText("待退款");
			// Once the refund is refused, the buttons are hidden and a message shows instead,
			// worded by whether a complaint exists.
			if (entity.refund.status == 3) {// 拒绝退款
				if (entity.complaint != null) {
					refundMsg.setText("对方已经对您的拒绝退款进行了申诉");
				} else {
					refundMsg.setText("您已拒绝了该退款申请");
				}
				llbtnOrder.setVisibility(View.GONE);
				refundMsg.setVisibility(View.VISIBLE);
			}
			break;
		case -1:// 交易关闭
			promptBar_closed.setVisibility(View.VISIBLE);
			llbtnOrder.setVisibility(View.GONE);
			// A closed order also hides the whole prompt frame, not just the buttons.
			flprompt.setVisibility(View.GONE);
			setTitleText("交易关闭");
			break;
		}

		if (orderState != 2) {// 待报价状态以外的报价信息。
			// payCarriage is held in hundredths of a yuan, so 15000 is shown as "150.0元".
			etQuote.setText(String.valueOf(entity.order.payCarriage / 100f) + "元");
			etQuote.setTextColor(UIUtils.getColor(R.color.orange));
		}

		// Refund fields are read only when a refund object came back.
		if (entity.refund != null) {
			if (!TextUtils.isEmpty(String.valueOf(entity.refund.refundMoney))) {
				tvRefundNum.setText(entity.refund.refundMoney / 100f + "元");
			}

			// 退款原因
			if (!TextUtils.isEmpty(entity.refund.refundReason)) {
				tvReason.setText(entity.refund.refundReason);
			}
		}

		tvOrderNum.setText(entity.order.number);
		tvDate.setText(StringUtils.formatDate2(entity.required.pickupDate));
		tvNamef.setText(entity.order.shipperName);
		tvSrc.setText(entity.order.shipperAddress + entity.order.shipperAddressStreet);
		tvNames.setText(entity.order.consigneeName);
		tvDes.setText(entity.order.consigneeAddress + entity.order.consigneeAddressStreet);
		// The separator is shown again on every load because "show all" hides it.
		if (llSeparated.getVisibility() != View.VISIBLE) {
			llSeparated.setVisibility(View.VISIBLE);
		}

		String goodsNameCount = "";// 货品名字粗略
		int weightCount = 0;// 总重量
		List<GoodsDetailEntity.Items> items = entity.items;
		// Each goods row is built hidden, and its name and weight are added to the summary totals.
		for (int i = 0; i < items.size(); i++) {
			goodsNameCount += items.get(i).name + ",";
			weightCount += items.get(i).weight;
			View goodsItemView = View.inflate(this, R.layout.view_goods_info, null);
			goodsItemView.setVisibility(View.GONE);
			// 设置货品细节
			((TextView) goodsItemView.findViewById(R.id.tvItem)).setText("货品" + (i + 1));
			((TextView) goodsItemView.findViewById(R.id.tvGoodsName)).setText(items.get(i).name);
			// Amount and volume are written only when positive; otherwise the row keeps the
			// layout's text.
			if (items.get(i).amount > 0) {
				((TextView) goodsItemView.findViewById(R.id.tvGoodsCount)).setText(items.get(i).amount + "件");
			}
			((TextView) goodsItemView.findViewById(R.id.tvWeight)).setText(items.get(i).weight / 1000f + "吨");
			if (items.get(i).volume > 0) {
				((TextView) goodsItemView.findViewById(R.id.tvVolume)).setText(
						StringUtils.divide1000000(String.valueOf(items.get(i).volume)) + "立方米");
			}
			((TextView) goodsItemView.findViewById(R.id.tvDescription)).setText(items.get(i).description);
			// Rows are appended, so every reload path calls llContainer.removeAllViews() before
			// initData to avoid duplicate rows.
			llContainer.addView(goodsItemView);
		}
		// Drops the trailing comma; with no items the string stays empty.
		goodsNameCount = goodsNameCount.substring(0, Math.max(0, goodsNameCount.length() - 1));
		tvGoodsNameCount.setText(goodsNameCount);
		// Summed weights, e.g. 1200 and 800, give 2000 and show as "2.0吨".
		tvWeightCount.setText(weightCount / 1000f + "吨");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvShowAll:
			// Reveals every goods row built at load time and hides the separator that stood in for
			// them.
			for (int i = 0; i < llContainer.getChildCount(); i++) {
				llContainer.getChildAt(i).setVisibility(View.VISIBLE);
			}
			llSeparated.setVisibility(View.GONE);
			break;
		case R.id.btnLeft:
			bottomLeftBtn();
			break;
		case R.id.btnRight:
			bottomRightBtn();
			break;
		case R.id.btnCallf:
			showDialog(entity.order.shipperPhone);
			break;
		case R.id.btnCalls:
			showDialog(entity.order.consigneePhone);
			break;
		}
	}

	private void bottomRightBtn() {
		// Dialog codes 21, 31, 41 and 81 carry the state into the confirm handler; states 5, 6, 7
		// and -1 have no case because their buttons are hidden.
		switch (orderState) {
		case 2:// 报价
			String quote = etQuote.getText().toString().trim();
			if (TextUtils.isEmpty(quote)) {
				Toast.makeText(getApplicationContext(), "您的报价为空", Toast.LENGTH_SHORT).show();
			} else if (Double.parseDouble(quote) <= 0) {
				UIUtils.showToastSafe("报价不能为0");
			} else {
				showAlertDialog("您将提交报价", etQuote.getText().toString().trim() + "元", 21);
			}
			break;
		case 3:// 提醒
			showAlertDialog("", "您将要发送一条消息给货主", 31);
			break;
		case 4:// 确定出发
			showAlertDialog("", "马上出发", 41);
			break;
		case 8:// 同意退款
			showAlertDialog("", "您将同意货主的退款申请", 81);
			break;
		}
	}

	private void bottomLeftBtn() {
		// States 2, 3 and 4 all end in refusedOrder after confirmation; state 8 opens the refusal
		// screen with no dialog.
		switch (orderState) {
		case 2:// 拒绝
			showAlertDialog("不拉了会影响您的信用额度，届时会影响您查找货源", "确认关闭吗", 20);
			break;
		case 3:// 不拉了
			showAlertDialog("不拉了会影响您的信用额度，届时会影响您查找货源", "继续关闭吗", 30);
			break;
		case 4:
			showAlertDialog("不拉了会影响您的信用额度，届时会影响您查找货源", "继续关闭吗", 40);
			break;
		case 8:
			refusedRefund();
			break;
		}
	}

	/**
	 * An empty title hides the title row; on confirm, state selects the request to send, and
	 * cancel only closes the dialog.
	 */
	private void showAlertDialog(String title, String msg, final int state) {
		new CustomAlertDialog(this).builder().setTitleText(title)
				.setTitleVisible(title.equals("") ? View.GONE : View.VISIBLE).setMsgText(msg)
				.setMsgColor(UIUtils.getColor(R.color.gray_no_important_text))// 设置字体颜色的方法
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switch (state) {
						case 20:
						case 30:
						case 40:
							refusedOrder();
							break;
						case 21:
							submitQuote();
							break;
						case 31:
							remind();
							break;
						case 41:
							transing();
							break;
						case 81:
							agreeRefund();
							break;
						}
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
	}

	/**
	 * On success the screen finishes, so onDestroy sends the refresh message because refreshFlag
	 * is set.
	 */
	private void refusedOrder() {
		params.clear();
		params.put("orderId", orderId);
		mVolleyTools.submitData(Constant.ORDER_REFUSED, params,
				new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					refreshFlag = true;
					finish();
				}
			}
		});
	}

	private void submitQuote() {
		// The quote is read again at confirm time, so edits made while the dialog was open are
		// what gets sent.
		String quot = etQuote.getText().toString().trim();
		if (TextUtils.isEmpty(quot)) {
			UIUtils.showToastSafe("报价为空");
		} else {
			try {
				// Only whole yuan up to 100000 pass; "12.5" or an overlong number throws
				// NumberFormatException and shows the same limit toast.
				if (Integer.parseInt(quot) > 100000) {
					UIUtils.showToastSafe("报价最多为100000元");
					return;
				}
			} catch (NumberFormatException e) {
				UIUtils.showToastSafe("报价最多为100000元");
				return;
			}
			params.clear();
			params.put("orderId", orderId);
			params.put("carrierId", userId);
			params.put("carrierType", 3);
			// "150" becomes 15000 in hundredths of a yuan; the 100000 cap keeps the product, at
			// most 10000000, within int.
			params.put("payCarriage", Integer.parseInt(quot) * 100);
			mVolleyTools.submitData(Constant.SUBMIT_QUOTE_QUICK, params,
					new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int code, String result) {
					if (code == Constant.LOAD_SUCCESS_CODE) {
						refreshFlag = true;
						// Clearing the goods rows before initData keeps the reload from appending
						// a second copy.
						llContainer.removeAllViews();
						initData();
					}
				}
			});
		}
	}

	/**
	 * Unlike the other actions, a successful reminder only shows a toast and reloads nothing.
	 */
	private void remind() {
		params.clear();
		params.put("orderId", orderId);
		params.put("carrierId", SPUtils.getUserId(this));
		params.put("shipperId", entity.order.shipperId);
		mVolleyTools.submitData(Constant.REMIND_PAY, params,
				new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					refreshFlag = true;
					Toast.makeText(getApplicationContext(), "发送消息成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void transing() {
		params.clear();
		params.put("orderId", orderId);
		// The truck id comes from SPUtils; a successful response reloads so the new status and bar
		// appear.
		params.put("vehicleId", SPUtils.getTruckId(this));
		mVolleyTools.submitData(Constant.ASSIGN_VEHICLE, params,
				new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					refreshFlag = true;
					llContainer.removeAllViews();
					initData();
				}
			}
		});
	}

	private void refusedRefund() {
		// The flag is set before the outcome is known, so leaving after opening the refusal screen
		// still refreshes MainAty's list.
		refreshFlag = true;
		Intent intent = new Intent(this, DisagreeRefundAty.class);
		intent.putExtra("orderRefundId", entity.refund.id);
		// 998 is the request code; onActivityResult compares 998 against the result code.
		startActivityForResult(intent, 998);
	}

	private void agreeRefund() {
		params.clear();
		params.put("orderRefundId", entity.refund.id);
		mVolleyTools.submitData(Constant.AGREE_REFUND, params,
				new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					refreshFlag = true;
					llContainer.removeAllViews();
					initData();
				}
			}
		});
	}

	public void showDialog(final String phoneNum) {
		new CustomAlertDialog(this).builder().setTitleText("是否要立即拨打电话").setMsgText(phoneNum)
				.setMsgColor(UIUtils.getColor(R.color.gray_no_important_text))
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callPhone(phoneNum);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
	}

	private void callPhone(String phoneNum) {
		// ACTION_CALL dials at once rather than opening the dialer, which on Android requires the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		// The call is started through UIUtils' context rather than this activity, and starting an
		// activity from a context that isn't an Activity needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UIUtils.getContext().startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload depends on DisagreeRefundAty returning result code 998; the request code is
		// not checked.
		switch (resultCode) {
		case 998:// 拒绝退款刷新数据
			// Clearing before initData keeps the refreshed goods rows from doubling.
			llContainer.removeAllViews();
			initData();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// ACTION_REFRESH_ORDER_LIST tells MainAty to reload. It is sent only if an action on this screen changed
		// the order.
		if(refreshFlag){//刷新首页
			UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_ORDER_LIST);
		}
		// The refresh message is sent before the base class finishes its own teardown.
		super.onDestroy();
	}
}
