/*
 * Launch screen that decides where the app goes next and stays visible for at least 1.5 seconds. A
 * saved token starts a chain: auto-login, then the truck list, then saving the push ID, with each
 * step started from the previous success callback. Every outcome becomes a handler message via
 * sendMsg2millis. Message 1 opens the guide on first use or the login page otherwise, 2 opens the
 * truck info form, and 3 opens the main page.
 */
package com.lanbedor.logistics.truck.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.TruckListEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.SystemUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/** 
 * 启动页面
 */
@SuppressLint("HandlerLeak")
public class WelcomeAty extends BaseLoadAty {
	
	/**
	 * startTime is set in initView, and endTime is set each time a message is queued.
	 */
	private long startTime, endTime;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (SPUtils.getBoolean(WelcomeAty.this, "isFirstUse", true)) {// 取出isFirstUse对应的值，如果字段不存在，则返回默认值true
					startActivity(new Intent(WelcomeAty.this, GuideAty.class));
				} else {
					startActivity(new Intent(WelcomeAty.this, LoginAty.class));
				}
				// Each case finishes this screen, so Back never returns to it.
				finish();
				break;

			case 2:
				startActivity(new Intent(WelcomeAty.this, FillTruckInfoAty.class));
				finish();
				break;
				
			case 3:
				startActivity(new Intent(WelcomeAty.this, MainAty.class));
				finish();
				break;
			}
		}
	};

	@Override
	public void init() {
		super.init();
		// Failures reported through this callback are sent as message 1, the guide or login route.
		mVolleyTools.setFailCallback(new VolleyTools.FailCallBack() {
			@Override
			public void failCallback() {
				sendMsg2millis(1);
			}
		});
	}
	
	@Override
	public View initView() {
		startTime = System.currentTimeMillis();
		hiddenTitleBar();
		return View.inflate(this, R.layout.aty_welcome, null);
	}

	@Override
	public void initData() {
		super.initData();
		autoLogin();
	}

	private void sendMsg2millis(int msg) {
		endTime = System.currentTimeMillis();
		Message message = handler.obtainMessage();
		message.what = msg;
		// Delays the message by whatever remains of 1500 ms. After 400 ms the delay is 1100 ms,
		// while after 2000 ms it is sent at once.
		if (endTime - startTime < 1500) {
			handler.sendMessageDelayed(message, 1500 - (endTime - startTime));
		} else {
			handler.sendMessage(message);
		}
	}

	private void autoLogin() {
		final String token = SPUtils.getToken(this);
		// With no stored token there is nothing to auto-login with, so the guide or login route
		// follows.
		if (TextUtils.isEmpty(token)) {
			sendMsg2millis(1);
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", SPUtils.getToken(this));
			mVolleyTools.sendRequest(Constant.AUTO_LOGIN, map, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int errCode, String result) {
					if (errCode != Constant.LOAD_SUCCESS_CODE) {
						sendMsg2millis(1);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int type = jsonObject.getInt("type");
							// Only types 2 and 3 continue. id and mobile are read with getInt and
							// getString, so a missing key throws into the catch below, which
							// routes to login.
							if (type == 2 ||type ==3) {
								int realId = jsonObject.getInt("id");
								String mobile = jsonObject.getString("mobile");
								SPUtils.saveUserId(WelcomeAty.this, realId);
								SPUtils.saveMobile(WelcomeAty.this, mobile);
								if (jsonObject.has("msgNum")) {
									int unReadMessageNum = jsonObject.getInt("msgNum");
									// Only whether any message is unread is stored, not the count.
									boolean hasMsg = unReadMessageNum > 0;
									SPUtils.saveIsHaveMsg(WelcomeAty.this, hasMsg);
								}
								if (jsonObject.has("mark")) {
									String mark = jsonObject.getString("mark");
									SPUtils.saveMark(WelcomeAty.this, mark);
								}
								haveTruck();// 判断是否有车,如果有,直接进入主页面,如果没有,就进入添加车辆界面
							} else {
								UIUtils.showToastSafe("账户类型错误");
								sendMsg2millis(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendMsg2millis(1);
						}
					}
				}
			});
		}
	}

	/** 
	 * 是否有车
	 */
	private void haveTruck() {
		// 有车的情况下（并且先保存truckid）,直接进入主页
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("driverId", SPUtils.getUserId(this));
		mVolleyTools.sendRequest(Constant.GET_TRUCK_LIST, map, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int errCode, String result) {
				if (errCode == Constant.LOAD_SUCCESS_CODE) {// 注意，这里没有车并不代表请求不成功，车辆列表为0则说明是没有车的
					Type listType = new TypeToken<ArrayList<TruckListEntity>>() {
					}.getType();
					ArrayList<TruckListEntity> list = gson.fromJson(result, listType);
					if (list != null && list.size() > 0) {
						// Only the first truck's id is saved as the current truck.
						SPUtils.saveTruckId(WelcomeAty.this, list.get(0).id);
						jump2Main();
					} else {
						Toast.makeText(getApplicationContext(), "您还没有车辆,请先添加车辆", Toast.LENGTH_SHORT).show();
						// An empty list routes to message 2, the truck info form.
						sendMsg2millis(2);
					}
				} else {
					sendMsg2millis(1);
				}
			}
		});
	}

	/** 
	 * 判断是否有pushid,有则上传到服务器,没有则直接进入主页
	 */
	private void jump2Main() {
		// Without a push registration ID the upload is skipped and the main page opens directly.
		if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(this))) {
			sendPushId2Server();
		} else {
			sendMsg2millis(3);
		}
	}

	/** 
	 * 上传pushid
	 * 上传成功进入主页,失败则回到登录流程
	 */
	private void sendPushId2Server() {
		LogUtils.i("pushid = " + JPushInterface.getRegistrationID(this));
		if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(this))) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pushId", JPushInterface.getRegistrationID(this));
			params.put("accountId", SPUtils.getUserId(this));
			// Fixed values sent as they are with every push ID save.
			params.put("loginSystem", 2);
			params.put("deviceType", 2);
			params.put("deviceId", SystemUtils.getUUID(this));
			mVolleyTools.sendRequest(Constant.SAVE_JPUSH_ID, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int errCode, String result) {
					if (errCode == Constant.LOAD_SUCCESS_CODE) {
						sendMsg2millis(3);
					} else {
						// A failed save also routes to login, even though auto-login and the truck
						// check succeeded.
						sendMsg2millis(1);
					}
				}
			});
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// JPush is told of pause and resume in step with the activity's lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
