/*
 * Shows one freight order's details and lets the carrier submit a price quote or call the shipper.
 * initData loads the order by the id passed in the intent. parseJson$setData fills the header and
 * builds one hidden row per goods item, plus a bar that reveals them all. A quote is checked as
 * whole yuan from 1 to 100000, confirmed in a dialog and sent in fen. On success, entity and quote
 * go to the success screen and this screen closes. refreshFlag, set only by a successful quote,
 * makes onDestroy ask the main screen to refresh its goods list.
 */
package com.lanbedor.logistics.truck.activity;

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
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.StringUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomAlertDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源详情
 */
public class GoodsDetailAty extends BaseLoadAty implements View.OnClickListener {

	private LinearLayout llContainer;
	private TextView tvDate, tvSrc, tvDes, tvGoodsNameCount, tvWeightCount;
	private TextView tvName, tvShowAll;
	private Button btnCall;
	private LinearLayout llSeparated;
	/**
	 * Set only when a quote submission succeeds; read in onDestroy.
	 */
	private boolean refreshFlag=false;
	private EditText etQuot;
	/**
	 * Null until the detail request succeeds; the call button and the success screen both read it.
	 */
	private GoodsDetailEntity entity;
	private long userId, orderId;
	
	@Override
	public View initView() {
		setTitleText("货源");
		setBackBtn(View.VISIBLE);
		View view = View.inflate(this, R.layout.aty_goods_detail, null);
		findViews(view);
		return view;
	}

	private void findViews(View view) {
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		etQuot = (EditText) view.findViewById(R.id.etQuot);
		tvName = (TextView) view.findViewById(R.id.tvName);
		btnCall = (Button) view.findViewById(R.id.btnCall);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvSrc = (TextView) view.findViewById(R.id.tvSrc);
		tvDes = (TextView) view.findViewById(R.id.tvDes);
		tvGoodsNameCount = (TextView) view.findViewById(R.id.tvGoodsNameCount);
		tvWeightCount = (TextView) view.findViewById(R.id.tvWeightCount);
		tvShowAll = (TextView) view.findViewById(R.id.tvShowAll);
		llSeparated = (LinearLayout) view.findViewById(R.id.llSeparated);
		
		view.findViewById(R.id.btnSubmit).setOnClickListener(this);
		btnCall.setOnClickListener(this);
		tvShowAll.setOnClickListener(this);
	}

	@Override
	public void initData() {
		userId = SPUtils.getUserId(this);
		// The extra must be present and boxed as a Long, or this unboxing cast fails.
		orderId = (Long) getIntent().getExtras().get(Constant.ORDER_ID); //获取运单id
		params.clear();
		params.put("id", orderId);
		params.put("carrierId", userId);
		params.put("type", 7);
		mVolleyTools.requestData(Constant.ORDER_DETAIL, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					parseJson$setData(result);
				} else if (code == 1453 || code == 1458) { // 运单已关闭
					// For the two closed-order codes the loading view shows a message and the
					// screen closes itself after 2000 ms; any other failure leaves the loading
					// view as it is.
					mLoadingView.setLoadResultMsg("运单已关闭，2秒后退出", 2);
					UIUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 2000);
				}
			}
		});
	}

	protected void parseJson$setData(String result) {
		// Kept in a field so onClick and submit can use it later.
		entity = gson.fromJson(result, GoodsDetailEntity.class); //Json 解析
		tvName.setText(entity.order.shipperName);
		tvDate.setText(StringUtils.formatDate2(entity.required.pickupDate));
		tvSrc.setText(entity.order.shipperAddress + entity.order.shipperAddressStreet);
		tvDes.setText(entity.order.consigneeAddress + entity.order.consigneeAddressStreet);
		// 货物明细默认隐藏，显示“显示全部”栏
		if (llSeparated.getVisibility() != View.VISIBLE) {
			// The bar holding "show all" appears once data arrives; item rows start hidden until
			// it is tapped.
			llSeparated.setVisibility(View.VISIBLE);
		}
		String goodsNameCount = "";
		int weightCount = 0;
		//循环添加货物信息
		List<GoodsDetailEntity.Items> items = entity.items;
		// While rows are built, names are joined with trailing commas and weights summed: items A
		// (1500) and B (2500) give "A,B," and 4000.
		for (int i = 0; i < items.size(); i++) {
			goodsNameCount = goodsNameCount + items.get(i).name + ",";
			weightCount = weightCount + items.get(i).weight;
			View goodsItemView = View.inflate(this, R.layout.view_goods_info,null);
			goodsItemView.setVisibility(View.GONE);
			
			((TextView) goodsItemView.findViewById(R.id.tvItem)).setText("货品" + (i + 1));
			((TextView) goodsItemView.findViewById(R.id.tvGoodsName)).setText(items.get(i).name);
			// Count and volume are filled only when positive, leaving the layout's default text
			// otherwise.
			if (items.get(i).amount > 0) {
				((TextView) goodsItemView.findViewById(R.id.tvGoodsCount)).setText(items.get(i).amount + "件");
			}
			((TextView) goodsItemView.findViewById(R.id.tvWeight)).setText(items.get(i).weight / 1000f + "吨");
			if (items.get(i).volume > 0) {
				((TextView) goodsItemView.findViewById(R.id
						.tvVolume)).setText(StringUtils.divide1000000(String.valueOf(items
								.get(i).volume)) + "立方米");
			}
			((TextView) goodsItemView.findViewById(R.id.tvDescription)).setText(items.get(i).description);
			// Rows are appended without clearing llContainer, so this expects to run once per
			// screen.
			llContainer.addView(goodsItemView);
		}
		
		// Drops the last comma, so "A,B," becomes "A,B"; for an empty list Math.max keeps the end
		// index at 0 and the text stays "".
		goodsNameCount = goodsNameCount.substring(0, Math.max(0, goodsNameCount.length() - 1));
		tvGoodsNameCount.setText(goodsNameCount);
		// Divided by 1000 for tons: a total of 4000 shows "4.0吨".
		tvWeightCount.setText(weightCount / 1000f + "吨");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCall: // 拨打发货人电话
			// Shows the dialog only when the order carries a non-empty shipper phone.
			if (entity.order != null && !TextUtils.isEmpty(entity.order.shipperPhone)) {
				showDialog(entity.order.shipperPhone);
			}
			break;
		case R.id.tvShowAll: 
			// Reveals every item row added in parseJson$setData and hides the bar so it cannot be
			// tapped again.
			for (int i = 0; i < llContainer.getChildCount(); i++) {
				llContainer.getChildAt(i).setVisibility(View.VISIBLE);
			}
			llSeparated.setVisibility(View.GONE);
			break;
		case R.id.btnSubmit: // 提交运价
			final String quot = etQuot.getText().toString().trim();
			if(TextUtils.isEmpty(quot)){
				Toast.makeText(getApplicationContext(), "报价为空", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Non-numeric input or a value beyond int range lands in the catch and shows the
				// same upper-limit message.
				if(Integer.parseInt(quot)>100000){
					UIUtils.showToastSafe("报价最多为100000元");
					return;
				}
				// Together these checks accept 1 to 100000 yuan inclusive; "0" or "-5" is rejected
				// here.
				if(Integer.parseInt(quot)<=0){
					UIUtils.showToastSafe("报价不能为0");
					return;
				}
			} catch (NumberFormatException e) {
				UIUtils.showToastSafe("报价最多为100000元");
				return;
			}
			new CustomAlertDialog(this)
			.builder()
			.setTitleText("确定要提交报价吗")
			.setMsgText(quot+"元")
			.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			})
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// quot already passed the checks above, so this parse succeeds.
					submit(Integer.parseInt(quot));
				}
			})
			.show();
			break;
		default:
			break;
		}
	}

	private void submit(final int quot) {
		params.clear();
		params.put("orderId", orderId);
		params.put("carrierId", userId);
		params.put("carrierType",3);
		// The largest quote, 100000 yuan, becomes 10000000 fen, well within int range.
		params.put("payCarriage", quot*100); //元换成分(报价)
		mVolleyTools.submitData(Constant.SUBMIT_QUOTE_GOODS, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					refreshFlag = true;
					try {
						// optLong gives 0 if the reply has no id field.
						long quoteId = new JSONObject(result).optLong("id");
						Intent intent = new Intent(GoodsDetailAty.this,SubmitQuoteSuccessAty.class);
						//传递货源详情
						intent.putExtra("GoodsDetailEntity",entity);
						// The success screen gets the same fen value that was submitted: 350 yuan
						// arrives as 35000.
						intent.putExtra("qutoe",quot*100); //元换成分
						intent.putExtra("qutoeId", quoteId);
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any failure closes the screen after 2000 ms without setting refreshFlag.
					UIUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						GoodsDetailAty.this.finish();
					}
				}, 2000);
				}
			}
		});
	}


	// 显示确认拨打电话的dialog
	public void showDialog(final String phoneNum) {
		// Asks before calling; only the positive button dials.
		new CustomAlertDialog(this)
				.builder()
				.setTitleText("是否要立即拨打电话")
				.setMsgText(phoneNum)
				.setMsgColor(UIUtils.getColor(R.color.gray_no_important_text))
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callPhone(phoneNum);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	// 拨打电话
	private void callPhone(String phoneNum) {
		// ACTION_CALL places the call directly instead of opening the dialer, which on Android
		// needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNum));
		// The flag lets the call start from the context returned by UIUtils.getContext rather than
		// from this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UIUtils.getContext().startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// True only after a successful quote, since submit finishes the screen right after setting
		// the flag.
		if(refreshFlag){
			UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_GOODS_LIST);
		}
		super.onDestroy();
	}


}
