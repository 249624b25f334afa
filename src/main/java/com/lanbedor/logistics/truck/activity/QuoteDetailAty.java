/*
 * Shows one of the carrier's bids on a shipping order and lets the carrier act on it. initView
 * inflates the layout, and findViews binds the widgets and routes every click to onClick. initData
 * reads the order id and quoteState from the launching Intent, picks the title, prompt bar and
 * button row for states 1, 2 or 3, and requests the order detail, which parseAndSetData renders.
 * The cancel and re-quote requests reuse the shared params map and record success in refreshFlag,
 * which onDestroy checks.
 */
package com.lanbedor.logistics.truck.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
 * 竞价详情
 */
public class QuoteDetailAty extends BaseLoadAty implements OnClickListener {

	/**
	 * Parsed order detail, set only when the ORDER_DETAIL request succeeds; the click handlers
	 * read the phone number, order id and quote id from it.
	 */
	private GoodsDetailEntity entity;
	private LinearLayout llContainer;
	private RelativeLayout promptBar_quote, promptBar_close,
			promptBar_success;
	private LinearLayout llbtnQuote,llbtnSuccess;
	private Button btnClose;
	private long orderId;
	private long userId;
	private TextView tvOrderNum, tvQuote, tvName, tvDate, tvSrc, tvDes,
			tvGoodsNameCount, tvWeightCount, tvShowAll;
	private LinearLayout llSeparated;
	/**
	 * Stays false unless a cancel or re-quote succeeds while this screen is open.
	 */
	private boolean refreshFlag = false;
	/**
	 * Bid state from the Intent; 1, 2 and 3 each reveal one prompt bar and one button set, and any
	 * other value changes no visibility.
	 */
	private Integer quoteState;

	@Override
	public View initView() {
		setBackBtn(View.VISIBLE);
		View view = View.inflate(QuoteDetailAty.this, R.layout.aty_quote_detail,
				null);
		findViews(view);
		return view;
	}

	/**
	 * Registers this activity as the single listener for the call link, the show-all link and all
	 * five buttons, so onClick dispatches on the view id.
	 */
	private void findViews(View view) {
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		promptBar_quote = (RelativeLayout) view
				.findViewById(R.id.promptBar_quote);
		promptBar_close = (RelativeLayout) view
				.findViewById(R.id.promptBar_close);
		promptBar_success = (RelativeLayout) view.findViewById(R.id.promptBar_success);
		btnClose = (Button) view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		llbtnSuccess = (LinearLayout) view.findViewById(R.id.llbtnSuccess);
		view.findViewById(R.id.btnRight).setOnClickListener(this);
		view.findViewById(R.id.btnLeft).setOnClickListener(this);
		llbtnQuote = (LinearLayout) view.findViewById(R.id.llbtnQuote);
		view.findViewById(R.id.btnLeft2).setOnClickListener(this);
		view.findViewById(R.id.btnCenter).setOnClickListener(this);
		view.findViewById(R.id.btnRight2).setOnClickListener(this);
		tvOrderNum = (TextView) view.findViewById(R.id.tvOrderNum);
		tvQuote = (TextView) view.findViewById(R.id.tvQuote);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvSrc = (TextView) view.findViewById(R.id.tvSrc);
		tvDes = (TextView) view.findViewById(R.id.tvDes);
		tvGoodsNameCount = (TextView) view.findViewById(R.id.tvGoodsNameCount);
		tvWeightCount = (TextView) view.findViewById(R.id.tvWeightCount);
		tvShowAll = (TextView) view.findViewById(R.id.tvShowAll);
		llSeparated = (LinearLayout) view.findViewById(R.id.llSeparated);
		view.findViewById(R.id.btnCall).setOnClickListener(this);
		tvShowAll.setOnClickListener(this);
	}

	@Override
	public void initData() {

		// The Long cast means the launcher must put a long under ORDER_ID; a missing extra yields
		// null and fails on unboxing.
		orderId = (Long) getIntent().getExtras().get(Constant.ORDER_ID);
		quoteState = (Integer) getIntent().getExtras().get("quoteState");
		userId = SPUtils.getUserId(this);

		// Switching on the Integer unboxes it, so the quoteState extra must be present.
		switch (quoteState) {
		case 1:
			setTitleText("报价成功");
			promptBar_quote.setVisibility(View.VISIBLE);
			llbtnQuote.setVisibility(View.VISIBLE);
			break;
		case 2:
			setTitleText("竞价成功");
			promptBar_success.setVisibility(View.VISIBLE);
			llbtnSuccess.setVisibility(View.VISIBLE);
			break;
		case 3:
			setTitleText("竞价关闭");
			promptBar_close.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		// params is a shared map, cleared first so keys left by an earlier request are not sent
		// along.
		params.clear();
		params.put("id", orderId);
		params.put("carrierId", userId);
		params.put("type", 7);
		mVolleyTools.requestData(Constant.ORDER_DETAIL, params,
				new VolleyTools.VolleyCallback() {
					@Override
					public void callback(int code, String result) {
						// Only the success code fills the screen; codes 1453 and 1458 show a
						// message on the loading view and finish after 2000 ms, and any other code
						// gets no handling here.
						if (code == Constant.LOAD_SUCCESS_CODE) {
							parseAndSetData(result);
						} else if (code == 1453 || code == 1458) {
							// 这是已被关闭
							mLoadingView.setLoadResultMsg("运单已关闭，2秒后退出", 2);
							UIUtils.postDelayed(new Runnable() {
								@Override
								public void run() {
									QuoteDetailAty.this.finish();
								}
							}, 2000L);
						}
					}
				});
			
	}

	protected void parseAndSetData(String result) {
		// The fields below read order, myQuote, required and items without checks, so the reply
		// must contain all four.
		entity = gson.fromJson(result, GoodsDetailEntity.class);

		tvOrderNum.setText(entity.order.number);
		// payCarriage is held in hundredths of a yuan, so 12345 shows as "123.45元". submitNewQuote
		// multiplies by 100 to send in the same unit.
		tvQuote.setText(entity.myQuote.payCarriage / (float) 100 + "元");
		tvName.setText(entity.order.shipperName);
		tvDate.setText(StringUtils
				.formatDate2(entity.required.pickupDate.longValue()));
		tvSrc.setText(entity.order.shipperAddress
				+ entity.order.shipperAddressStreet);
		tvDes.setText(entity.order.consigneeAddress
				+ entity.order.consigneeAddressStreet);
		// 分割线
		if (llSeparated.getVisibility() != View.VISIBLE) {
			llSeparated.setVisibility(View.VISIBLE);
		}
		String goodsNameCount = "";
		int weightCount = 0;
		List<GoodsDetailEntity.Items> items = entity.items;
		// Each item adds its name and weight to the totals and inflates a detail row that starts
		// GONE, so only the totals show until tvShowAll is tapped. Two items weighing 1500 and
		// 2500 give a total of 4000, shown as 4000/1000 = "4.0吨".
		for (int i = 0; i < items.size(); i++) {

			goodsNameCount = goodsNameCount + items.get(i).name + ",";
			weightCount += items.get(i).weight;

			View goodsItemView = View.inflate(this, R.layout.view_goods_info,
					null);
			goodsItemView.setVisibility(View.GONE);
			((TextView) goodsItemView.findViewById(R.id.tvItem)).setText("货品"
					+ (i + 1));
			((TextView) goodsItemView.findViewById(R.id.tvGoodsName))
					.setText(items.get(i).name);
			// With a zero amount the count field keeps its layout text.
			if (items.get(i).amount > 0) {
				((TextView) goodsItemView.findViewById(R.id.tvGoodsCount))
						.setText(items.get(i).amount + "件");
			}
			((TextView) goodsItemView.findViewById(R.id.tvWeight))
					.setText(items.get(i).weight / (float) 1000 + "吨");
			// Volume is scaled down by a million for display in cubic metres; a zero volume leaves
			// the field as laid out.
			if (items.get(i).volume > 0) {
				((TextView) goodsItemView.findViewById(R.id.tvVolume))
						.setText(StringUtils.divide1000000(String
								.valueOf(items.get(i).volume)) + "立方米");
			}
			((TextView) goodsItemView.findViewById(R.id.tvDescription))
					.setText(items.get(i).description);

			// Rows are appended in item order, so the "货品" numbering matches child index plus one.
			llContainer.addView(goodsItemView);
		}

		// Drops the trailing comma left by the loop; with no items the string stays empty.
		goodsNameCount = goodsNameCount.substring(0,
				Math.max(0, goodsNameCount.length() - 1));
		tvGoodsNameCount.setText(goodsNameCount);
		tvWeightCount.setText(weightCount / (float) 1000 + "吨");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCall:
			// 显示对话框
			showDialog(entity.order.shipperPhone);
			break;
		case R.id.tvShowAll:
			// Reveals every hidden goods row and removes the separator.
			for (int i = 0; i < llContainer.getChildCount(); i++) {
				llContainer.getChildAt(i).setVisibility(View.VISIBLE);
			}
			llSeparated.setVisibility(View.GONE);
			break;
		// The braces scope the Intent to this case; the detail screen receives the order id taken
		// from the parsed entity.
		case R.id.btnLeft:
		{Intent intent = new Intent(this,OrderDetailAty.class);
		intent.putExtra(Constant.ORDER_ID, entity.order.id);
		startActivity(intent);}
			break;
		// btnRight, btnClose and btnRight2 all lead to continueFindGoods.
		case R.id.btnRight:
			continueFindGoods();
			break;
		case R.id.btnClose:
			continueFindGoods();
			break;
		case R.id.btnLeft2:
			showCancelQuoteDialog();
			break;
		case R.id.btnCenter:
			showQuoteDialog();
			break;
		case R.id.btnRight2:
			continueFindGoods();
			break;

		default:
			break;
		}
	}

	/**
	 *  继续找货
	 */
	private void continueFindGoods() {
		// ACTION_REFRESH_GOODS_LIST goes to MainAty before this screen closes.
		UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_GOODS_LIST);
		finish();
	}

	/**
	 * 弹出取消竞价对话框
	 */
	private void showCancelQuoteDialog() {

		new CustomAlertDialog(this).builder().setTitleText("")
				.setMsgText("您将要退出当前竞价")
				.setMsgColor(UIUtils.getColor(R.color.gray_no_important_text))
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancelQuote();
					}
				}).setNegativeButton("取消", new OnClickListener() {// 取消按钮
					@Override
					public void onClick(View arg0) {
					}
				}).show();
	}

	/**
	 * A failure code gets no handling, so the screen stays open.
	 */
	private void cancelQuote() {

		params.clear();
		params.put("orderQuoteId", entity.myQuote.id);
		mVolleyTools.submitData(Constant.CANCEL_QUOTE, params,
				new VolleyTools.VolleyCallback() {
					@Override
					public void callback(int code, String result) {
						if (code == Constant.LOAD_SUCCESS_CODE) {
							// Setting refreshFlag makes onDestroy send ACTION_REFRESH_QUOTE_LIST to MainAty, in
							// addition to the send below.
							refreshFlag = true;
							finish();
							UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_QUOTE_LIST);
						}
					}
				});

	}

	/**
	 * 修改竞价
	 */
	private void showQuoteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_modify_quote, null);

		final EditText etMsg = (EditText) view.findViewById(R.id.et_msg);
		Button btnNeg = (Button) view.findViewById(R.id.btn_neg);
		Button btnPos = (Button) view.findViewById(R.id.btn_pos);

		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		btnNeg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnPos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects empty input, amounts above 100000 and amounts at or below 0. Text that
				// is not a whole int, such as "12.5" or a value beyond int range, lands in the
				// catch and shows the maximum-amount toast.
				String qu = etMsg.getText().toString().trim();
				if (TextUtils.isEmpty(qu)) {
					Toast.makeText(getApplicationContext(), "金额为空", Toast.LENGTH_SHORT).show();
				} else {
					try {
						if (Integer.parseInt(qu) > 100000) {
							UIUtils.showToastSafe("报价最多为100000元");
							return;
						}
						if (Integer.parseInt(qu) <= 0) {
							UIUtils.showToastSafe("报价不能为0");
							return;
						}
					} catch (NumberFormatException e) {
						UIUtils.showToastSafe("报价最多为100000元");
						return;
					}
					// The checks above guarantee this parse succeeds. The dialog closes at once,
					// before the server replies.
					submitNewQuote(Integer.parseInt(qu));
					dialog.dismiss();
				}
			}
		});

		dialog.show();

	}

	private void submitNewQuote(final int quot) {

		params.clear();
		params.put("orderQuoteId", entity.myQuote.id);
		// Whole yuan are converted to hundredths, so 250 is sent as 25000; the 100000 cap keeps
		// the product at most 10,000,000, within int range.
		params.put("payCarriage", quot * 100);
		mVolleyTools.submitData(Constant.RE_QUOTE, params,
				new VolleyTools.VolleyCallback() {
					@Override
					public void callback(int code, String result) {
						if (code == Constant.LOAD_SUCCESS_CODE) {
							refreshFlag = true;
							// The label is set from the local whole number rather than refetched,
							// so 250 shows as "250元", while parseAndSetData would have shown
							// "250.0元".
							tvQuote.setText(quot + "元");
						}
					}
				});
	}
	
	
	/**
	 * 弹出拨打电话确认dialog
	 * 
	 * @param phoneNum 要拨打的号码
	 */
	public void showDialog(final String phoneNum) {
		new CustomAlertDialog(this).builder().setTitleText("是否要立即拨打电话")
				.setMsgText(phoneNum)
				.setMsgColor(UIUtils.getColor(R.color.gray_no_important_text))
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callPhone(phoneNum);
					}
				}).setNegativeButton("取消", new OnClickListener() {// 取消按钮
					@Override
					public void onClick(View arg0) {
					}
				}).show();
	}
	
	private void callPhone(String phoneNum) {
		// ACTION_CALL places the call directly rather than opening the dialer, which needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		// The activity is started from the application context rather than this activity, which
		// needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UIUtils.getContext().startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// This also runs when the screen is left by the back button, so a successful re-quote
		// still triggers the MainAty refresh.
		if (refreshFlag) {
			UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_QUOTE_LIST);
		}
		super.onDestroy();
	}
}
