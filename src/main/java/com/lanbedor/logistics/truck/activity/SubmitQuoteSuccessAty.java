/*
 * Shows a submitted quote with its order details, all read from intent extras, and lets the fleet
 * withdraw, change the quote, call the shipper or return home. initData fills the header, sums the
 * items and builds one hidden detail row per item, which "show all" reveals. Withdraw and modify
 * send quoteId to the server through the shared params; home and a successful withdrawal both
 * message MainAty to refresh a list before finishing.
 */
package com.lanbedor.logistics.truck.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.GoodsDetailEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.StringUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomAlertDialog;

import java.util.List;

/**
 * 车队报价结果界面
 *
 */
public class SubmitQuoteSuccessAty extends BaseLoadAty implements View.OnClickListener {

	private LinearLayout llContainer,llSeparated;	//货物详情
	private TextView tvOrderNum,tvQuote,tvName,tvDate,tvSrc,tvDes;
	private TextView tvGoodsNameCount,tvWeightCount,tvShowAll;
	private Button btnCall;

	private Long quoteId;					//报价Id
	private GoodsDetailEntity entity;
	/**
	 * The amount in fen, shown divided by 100.
	 */
	private int quote;

	@Override
	public View initView() {
		setTitleText("报价成功");
		setBackBtn(View.VISIBLE);
		View view = View.inflate(this, R.layout.aty_submit_quote_success, null);
		findViews(view);
		return view;
	}

	private void findViews(View view) {
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		tvOrderNum = (TextView) view.findViewById(R.id.tvOrderNum);
		tvQuote = (TextView) view.findViewById(R.id.tvQuote);
		tvName = (TextView) view.findViewById(R.id.tvName);
		btnCall = (Button) view.findViewById(R.id.btnCall);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvSrc = (TextView) view.findViewById(R.id.tvSrc);
		tvDes = (TextView) view.findViewById(R.id.tvDes);
		tvGoodsNameCount = (TextView) view.findViewById(R.id.tvGoodsNameCount);
		tvWeightCount = (TextView) view.findViewById(R.id.tvWeightCount);
		tvShowAll = (TextView) view.findViewById(R.id.tvShowAll);
		llSeparated = (LinearLayout) view.findViewById(R.id.llSeparated);
		view.findViewById(R.id.btnLeft).setOnClickListener(this);
		view.findViewById(R.id.btnCenter).setOnClickListener(this);
		view.findViewById(R.id.btnRight).setOnClickListener(this);
		btnCall.setOnClickListener(this);
		tvShowAll.setOnClickListener(this);
	}

	@Override
	public void initData() {
		entity = (GoodsDetailEntity) getIntent().getExtras().get("GoodsDetailEntity");
		// The extra keys must match the sender exactly, including the "qutoe" spelling. The casts
		// unbox to int and Long.
		quote = (Integer) getIntent().getExtras().get("qutoe");
		quoteId = (Long) getIntent().getExtras().get("qutoeId");

		tvOrderNum.setText(entity.order.number);
		// For example, 12550 is shown as 125.5元.
		tvQuote.setText(quote / 100f + "元");
		tvName.setText(entity.order.shipperName);                   //发货方
		tvDate.setText(StringUtils.formatDate2(entity.required.pickupDate));
		tvSrc.setText(entity.order.shipperAddress+entity.order.shipperAddressStreet); //出发地
		tvDes.setText(entity.order.consigneeAddress+entity.order.consigneeAddressStreet); //目的地

		String goodsNameCount = "";
		// Item weights are summed in the units the server sends and divided by 1000 for tons; for
		// example, 1500 and 2500 give 4000, shown as 4.0吨.
		int weightCount = 0;
		List<GoodsDetailEntity.Items> items = entity.items;
		for (int i = 0; i < items.size(); i++) {

			goodsNameCount += items.get(i).name+",";
			weightCount += items.get(i).weight;

			View goodsItemView = View.inflate(this, R.layout.view_goods_info, null);
			// Each detail row starts hidden; only the tvShowAll click makes the rows visible.
			goodsItemView.setVisibility(View.GONE);
			((TextView)goodsItemView.findViewById(R.id.tvItem)).setText("货品"+(i+1));
			((TextView)goodsItemView.findViewById(R.id.tvGoodsName)).setText(items.get(i).name);
			// Count and volume are set only when positive, so zero values keep the layout's
			// default text.
			if(items.get(i).amount > 0)
				((TextView)goodsItemView.findViewById(R.id.tvGoodsCount)).setText(items.get(i).amount+"件");
			((TextView)goodsItemView.findViewById(R.id.tvWeight)).setText( items.get(i).weight / 1000f+"吨");
			if(items.get(i).volume > 0)
				((TextView)goodsItemView.findViewById(R.id.tvVolume)).setText( StringUtils.divide1000000(String.valueOf(items.get(i).volume))+"立方米");
			((TextView)goodsItemView.findViewById(R.id.tvDescription)).setText(items.get(i).description);
			llContainer.addView(goodsItemView);
		}
		// Removes the trailing comma left by the loop. Math.max keeps an empty item list at ""
		// instead of a negative index.
		goodsNameCount = goodsNameCount.substring(0, Math.max(0, goodsNameCount.length()-1));
		tvGoodsNameCount.setText(goodsNameCount);
		tvWeightCount.setText(weightCount/1000f+"吨");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCall :		//联系货主、发货方

				showDialog(entity.order.shipperPhone);
				break;
			case R.id.tvShowAll:	//显示全部货品详情信息
				// Reveals every row, then hides llSeparated, so this only needs to happen once.
				for (int i = 0; i < llContainer.getChildCount(); i++) {
					llContainer.getChildAt(i).setVisibility(View.VISIBLE);
				}
				llSeparated.setVisibility(View.GONE);
				break;
			case R.id.btnLeft:		//退出竞价
				showCancelQuoteDialog();
				break;
			case R.id.btnRight:		//返回主页
				// Returning home refreshes MainAty's goods list, while a successful withdrawal
				// refreshes the quote list.
				UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_GOODS_LIST);
				finish();
				break;
			case R.id.btnCenter:		//修改报价
				showQuoteDialog();
				break;
		}
	}

	/**
	 * 提示是否退出竞价
	 */
	private void showCancelQuoteDialog() {
		new CustomAlertDialog(this).builder().setTitleText("")
				.setMsgText("您将要退出当前竞价")
				.setMsgColor(UIUtils.getColor(R.color.gray_no_important_text))
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancelQuote();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				})
				.show();
	}

	private void cancelQuote() {

		params.clear();
		params.put("orderQuoteId", quoteId);
		mVolleyTools.submitData(Constant.CANCEL_QUOTE, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int returnCode,String data) {
				 // The screen closes only after the server accepts the withdrawal; on failure it
				 // stays open.
				 if (returnCode == Constant.LOAD_SUCCESS_CODE) {
						// 发送消息 更新报价列表
						UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_QUOTE_LIST);
						finish();
					}
			}
		});
	}

	/**
	 * 修改报价对话框
	 */
	private void showQuoteDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_modify_quote, null);
		final EditText etMsg = (EditText) view.findViewById(R.id.et_msg);
		Button btnNeg = (Button) view.findViewById(R.id.btn_neg);
		Button btnPos = (Button) view.findViewById(R.id.btn_pos);

		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);

		btnNeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String qu = etMsg.getText().toString().trim();
				if (TextUtils.isEmpty(qu)) {
					Toast.makeText(getApplicationContext(), "金额为空", Toast.LENGTH_SHORT).show();
				} else {
					// The entry is whole yuan and is converted to fen in submitNewQuote. The
					// dialog closes at once, without waiting for the request.
					submitNewQuote(Integer.parseInt(qu));
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	private void submitNewQuote(final int quot) {

		//修改报价，单位（分）
		params.clear();
		params.put("orderQuoteId", quoteId);
		// Yuan to fen; for example, 200 becomes 20000.
		params.put("payCarriage", quot * 100);
		mVolleyTools.submitData(Constant.RE_QUOTE, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int returnCode,String data) {
				 if (returnCode == Constant.LOAD_SUCCESS_CODE) {
						// Only the label is updated, and only on success; the quote field keeps
						// its value from the extras.
						tvQuote.setText(quot+"元");
					}
			}
		});
	}


	/**
	 * 展示和车主的电话
	 * @param phoneNum
	 */
	public void showDialog(final String phoneNum) {
		new CustomAlertDialog(this).builder().setTitleText("是否要立即拨打电话")
				.setMsgText(phoneNum)
				.setMsgColor(UIUtils.getColor(R.color.gray_no_important_text))
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callPhone(phoneNum);
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				})
				.show();
	}

	private void callPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		// 这行代码解决了service context没有前一个activity的话在启动一个activity就要加入这个flag
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Started from the application context, which is why NEW_TASK is added. ACTION_CALL places
		// the call directly instead of opening the dialer.
		UIUtils.getContext().startActivity(intent);
	}
}
