/*
 * Message list page: rows come from the message list URL for the stored user id, and tapping a row
 * marks it read if needed before routing by business type. System messages open directly. Order
 * messages need an order-detail request, whose answer decides between the order, quote and goods
 * detail screens or an alert. The shared params map and the mIntent field are overwritten by each
 * request or navigation.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.activity.GoodsDetailAty;
import com.lanbedor.logistics.truck.activity.OrderDetailAty;
import com.lanbedor.logistics.truck.activity.QuoteDetailAty;
import com.lanbedor.logistics.truck.activity.SystemMsgAty;
import com.lanbedor.logistics.truck.entity.GoodsDetailEntity;
import com.lanbedor.logistics.truck.entity.MsgEntity;
import com.lanbedor.logistics.truck.holder.BaseHolder;
import com.lanbedor.logistics.truck.holder.MsgHolder;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomAlertDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MsgPager1 extends BaseListPager<MsgEntity> {

	private Intent mIntent;

	public MsgPager1(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, Object> getParams() {
		params.clear();
		params.put("accountId", SPUtils.getUserId(context));
		params.put("pageNo", pageNumber);
		params.put("pageSize", pageSize);
		return params;
	}

	@Override
	public String getUrl() {
		return Constant.GET_MSG_LIST;
	}

	@Override
	public BaseHolder<MsgEntity> getCustomHolder() {
		return new MsgHolder();
	}

	@Override
	public List<MsgEntity> parseJson(String result) {
		Type type = new TypeToken<ArrayList<MsgEntity>>() {
		}.getType();
		return gson.fromJson(result, type);
	}

	@Override
	public void go2Detail(int position) {
		if (mDatas.size() != 0) {
			final MsgEntity msgEntity = mDatas.get(position);
			// Status 1 rows are marked read first and open only after the server answers with
			// success; status 2 rows open at once; any other status does nothing.
			if (msgEntity.status == 1) {
				// 标记为已读
				params.clear();
				JSONArray arr = new JSONArray();
				arr.put(msgEntity.id);
				// The ids parameter is a JSON array holding just this message's id.
				params.put("ids", arr);
				mVolleyTools.sendRequest(Constant.MARK_READ, params, new VolleyTools.VolleyCallback() {
					@Override
					public void callback(int result, String datas) {
						if (result == Constant.LOAD_SUCCESS_CODE) {
							try {
								// The response body is read as a count, and any value above 0
								// stores that messages remain: "3" stores true and "0" stores
								// false. The main screen is then told to redraw its hint.
								boolean isHaveMsg = Integer.parseInt(datas) > 0;
								SPUtils.saveIsHaveMsg(context, isHaveMsg);
								UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_MSG_POINT);// 刷新首页提示图标
								msgEntity.status = 2;
								adapter.notifyDataSetChanged();// 刷新本
																// mListView

							} catch (Exception e) {
								e.printStackTrace();
							}
							// This is outside the try, so a body that fails to parse still opens
							// the message, but the row then keeps status 1.
							jump2Detail(msgEntity);
						}
					}
				});
			} else if (msgEntity.status == 2) {
				jump2Detail(msgEntity);
			}
		}
	}

	protected void jump2Detail(MsgEntity ety) {
		// Type 0 opens the message itself, type 1 looks the order up first, and other types are
		// ignored.
		switch (ety.businessType) {
		case 0:// 系统消息
			showSystemMsg(ety);
			break;
		case 1:// 订单消息
			getOrderDetail(ety.businessId);
			break;
		default:
			break;
		}
	}

	private void showSystemMsg(MsgEntity ety) {
		mIntent = new Intent(context, SystemMsgAty.class);
		mIntent.putExtra("MsgEntity", ety);
		context.startActivity(mIntent);
	}

	protected void getOrderDetail(long businessId) {
		params.clear();
		params.put("id", businessId);
		params.put("carrierId", SPUtils.getUserId(context));
		params.put("type", 7);

		mVolleyTools.sendRequest(Constant.ORDER_DETAIL, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int result, String datas) {
				if (result == Constant.LOAD_SUCCESS_CODE) {
					mIntent = new Intent();
					GoodsDetailEntity entity = gson.fromJson(datas, GoodsDetailEntity.class);
					// An order carried by this user goes to order detail. One carried by another
					// user goes to quote detail if this user quoted (orderId above 0), otherwise
					// to an alert and no screen. With no carrier yet, it goes to quote detail when
					// quoted, else to goods detail. For example, carrierId 0 with myQuote.orderId
					// 35 opens QuoteDetailAty for order 35.
					if (entity.order.carrierId > 0) {
						// 订单已有承运方
						if (entity.order.carrierId == SPUtils.getUserId(context)) {
							// 去订单详情页
							mIntent.setClass(context, OrderDetailAty.class);
							mIntent.putExtra(Constant.ORDER_ID, entity.order.id);
						} else {
							if (entity.myQuote != null && entity.myQuote.orderId > 0) {
								// 去报价详情页
								mIntent.setClass(context, QuoteDetailAty.class);
								mIntent.putExtra(Constant.ORDER_ID, entity.myQuote.orderId);
								mIntent.putExtra("quoteState", entity.myQuote.status);

							} else {
								// The alert is built and shown from a Runnable passed to
								// UIUtils.post, and the return skips the navigation below.
								UIUtils.post(new Runnable() {
									@Override
									public void run() {
										CustomAlertDialog dia = new CustomAlertDialog(context).builder().setTitleVisible(View.GONE).setMsgText("货主端已取消发布")
												.setBtnNegVisible(View.GONE).setPositiveButton("确定", new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// do nothing
													}
												});
										dia.show();
									}
								});
								return;
							}
						}
					} else {
						// 订单尚无承运方
						if (entity.myQuote != null && entity.myQuote.orderId > 0) {
							// 去报价详情页
							mIntent.setClass(context, QuoteDetailAty.class);
							mIntent.putExtra(Constant.ORDER_ID, entity.myQuote.orderId);
							mIntent.putExtra("quoteState", entity.myQuote.status);

						} else {
							// 去货源详情页
							mIntent.setClass(context, GoodsDetailAty.class);
							mIntent.putExtra(Constant.ORDER_ID, entity.order.id);
						}
					}

					// Every screen reached from here carries fromWhere=MsgCenter.
					mIntent.putExtra("fromWhere", "MsgCenter");
					context.startActivity(mIntent);
				}
			}
		});
	}

	@Override
	public int getEmptyViewImg() {
		return R.drawable.empty_msg2;
	}

	@Override
	public String getEmptyViewMsg() {
		return "您还没有任何消息";
	}
}
