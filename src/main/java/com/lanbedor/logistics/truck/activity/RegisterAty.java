/*
 * Drives phone-number sign-up as a chain of server calls, each started from the previous one's
 * success callback: check the number is free, send an SMS code, check the code, create the
 * account, log in, then fetch the account's id and type before opening a truck-info screen. Every
 * request except the last refills the inherited params map, clearing it first so only that
 * request's fields are sent. The reSend flag lets a repeat code request skip the availability
 * check until the mobile text changes. A 60-second countdown on the get-code text blocks repeat
 * taps while it runs.
 */
package com.lanbedor.logistics.truck.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.LoginEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**注册
 */
@SuppressLint("HandlerLeak")
public class RegisterAty extends BaseLoadAty implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private TextView tvGetCode;
	private EditText etCode,etMobile,etPassword, etRePassword;
	private String mobile,code,password,rePassword;
	/**
	 * Set true only after a code is sent through the availability-checked path, so a second
	 * request for the same number goes straight to GET_VERIFICATION_CODE.
	 */
	private boolean reSend = false;						//获取验证码后修改手机号码，再次获取
	private RadioButton rbPerson,rbCompany;
	private RadioGroup rgUserType;				//用户类型（个人或公司）
	private View vw_person, vw_company;

	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.aty_register, null);
		setTitleText("注册");
		setBackBtn(View.VISIBLE);
		findViews(view);
		return view;
	}
	private void findViews(View view) {
		tvGetCode = (TextView) view.findViewById(R.id.tv_getCode);
		tvGetCode.setOnClickListener(this);

		vw_person = view.findViewById(R.id.vw_person);
		vw_company = view.findViewById(R.id.vw_company);

		rgUserType = (RadioGroup) view.findViewById(R.id.rg_user_type);
		rbPerson = (RadioButton) view.findViewById(R.id.rb_person);
		rbCompany = (RadioButton) view.findViewById(R.id.rb_company);
		// The person button is checked before the listener is attached, so this first check does
		// not run onCheckedChanged. With the group hidden just below, the user cannot change it,
		// and it decides userType, type and the next screen.
		rgUserType.check(R.id.rb_person) ;
		rgUserType.setOnCheckedChangeListener(this);

		//隐藏掉用户选择
		view.findViewById(R.id.llTab).setVisibility(View.GONE);
		rgUserType.setVisibility(View.GONE);

		etMobile = (EditText)view.findViewById(R.id.etMobile);
		etCode = (EditText)view.findViewById(R.id.etCode);
		etPassword = (EditText)view.findViewById(R.id.etPassword);
		etRePassword = (EditText)view.findViewById(R.id.etRePassword);

		//监听电话号码文字修改
		etMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, even retyping the same number, so the next code request goes
				// through IS_MOBILE_USED again.
				reSend = false;
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Exactly one of the two indicator views is blue at a time, matching the checked button;
		// the other gets the trans colour.
		switch (checkedId) {
			case R.id.rb_person:
				vw_person.setBackgroundColor(UIUtils.getColor(R.color.blue));
				vw_company.setBackgroundColor(UIUtils.getColor(R.color.trans));
				break;
			case R.id.rb_company:
				vw_person.setBackgroundColor(UIUtils.getColor(R.color.trans));
				vw_company.setBackgroundColor(UIUtils.getColor(R.color.blue));
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_getCode:

				getCode();                     //获取验证码
				break;
			default:
				break;
		}
	}


	/**
	 * 获取验证码
	 */
	private void getCode() {

		// This local shadows the mobile field. The callbacks capture this final copy, so edits
		// made after the tap do not change what the nested requests send.
		final String mobile = etMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(RegisterAty.this, "手机号码为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!mobile.matches(Constant.REG_PHONE)) {
			Toast.makeText(RegisterAty.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			return;
		} else if (reSend) {                        //修改手机号码后可以重发

			// This branch skips the availability check, because reSend is only true for a number
			// that already passed it.
			params.clear();
			params.put("mobile", mobile);
			mVolleyTools.submitData(Constant.GET_VERIFICATION_CODE, params,
					new VolleyTools.VolleyCallback() {
						@Override
						public void callback(int returnCode, String data) {
							if(returnCode == Constant.LOAD_SUCCESS_CODE){
								UIUtils.showToastSafe("验证码发送成功");
								// The timer is started only on success, so a failed request leaves
								// the get-code text clickable.
								startTiming();
							}

						}
					});

		} else {

			/**
			 * 按手机验证
			 */
			params.clear();
			params.put("mobile", mobile);
			params.put("type", 3);
			params.put("refer","register");
			mVolleyTools.submitData(Constant.IS_MOBILE_USED, params,
					new VolleyTools.VolleyCallback() {
						@Override
						public void callback(int returnCode, String data) {
							// Any non-success code from the check leads to the "already
							// registered" toast and no code is sent.
							if (returnCode == Constant.LOAD_SUCCESS_CODE) {
								// The nested request reuses params; clearing drops type and refer
								// so only mobile goes to GET_VERIFICATION_CODE.
								params.clear();
								params.put("mobile", mobile);
								mVolleyTools.submitData(Constant.GET_VERIFICATION_CODE, params,
										new VolleyTools.VolleyCallback() {
											@Override
											public void callback(int returnCode, String data) {
												if (returnCode == Constant.LOAD_SUCCESS_CODE) {

													UIUtils.showToastSafe("验证码发送成功");
													// This is the only place reSend becomes true.
													reSend = true;
													startTiming();
												}
											}
										});
							} else {
								UIUtils.showToastSafe("该手机号已注册");
							}
						}
					});
		}
	}

	/**
	 * 验证验证码并注册，跳转到车源信息完善界面
	 * @param view
	 */
	public void btnRegist(View view) {

		mobile = etMobile.getText().toString().trim();
		code = etCode.getText().toString().trim();
		password = etRePassword.getText().toString().trim();
		rePassword = etPassword.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(RegisterAty.this, "手机号码为空", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (!mobile.matches(Constant.REG_PHONE)) {
			Toast.makeText(RegisterAty.this, "手机号码格式错误", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (!code.matches(Constant.REG_SHORT_MSG)) {
			Toast.makeText(RegisterAty.this, "验证码错误", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(RegisterAty.this, "密码为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!password
				.matches(Constant.REG_PWD)) {
			UIUtils.showToastSafe("密码由8-20位字母、数字或特殊符号组成");
			return;
		} else if (!rePassword.equals(password)) {
			Toast.makeText(RegisterAty.this, "两次输入的密码不一致", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {

			/**
			 * 验证码验证
			 */
			params.clear();
			params.put("mobile", mobile);
			params.put("code", code);
			// Registration runs only when the server accepts the code; on any other return code
			// nothing more happens on this screen.
			mVolleyTools.submitData(Constant.CHECK_VERIFICATION_CODE, params,
					new VolleyTools.VolleyCallback() {
						@Override
						public void callback(int returnCode, String data) {
							if (returnCode == Constant.LOAD_SUCCESS_CODE) {
								regist(mobile, password);
							}
						}
					});
		}
	}


	/**
	 * Sends the account-creation request and, on success, stores the returned id and mobile and
	 * logs in with the same credentials.
	 */
	private void regist(final String mobile, final String password) {
		/**
		 * 再进行注册
		 */
		params.clear();
		params.put("mobile", mobile);
		params.put("password", password);
		//个人用户：1 公司：2（车队）
		params.put("userType", rbPerson.isChecked() ? 1 : 2);
		params.put("source", 5);
		//2车队 3个人用户
		params.put("type", rbPerson.isChecked() ? 3 : 2);
		mVolleyTools.submitData(Constant.REGISTER, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int returnCode,String data) {
				 if (returnCode == Constant.LOAD_SUCCESS_CODE) {
					 try {
						 JSONObject json = new JSONObject(data);
						 // optLong yields 0 when "id" is absent. The saved id is later overwritten
						 // by the id from getRealUserId.
						 long id = json.optLong("id");
						//保存用户id
						SPUtils.saveUserId(RegisterAty.this, id);
						//保存手机号
						SPUtils.saveMobile(RegisterAty.this, mobile);
						//登陆
						loginRequest(mobile, password);
					} catch (JSONException e) {
						// If the body is not JSON, the login step never runs and the user stays on
						// this screen.
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 启动计时器
	 */
	private TimeCount timer;
	/**
	 * Clickability is turned off first so the text cannot be tapped again while counting. The
	 * single TimeCount is created lazily and restarted by start() on every later send.
	 */
	private void startTiming() {
		tvGetCode.setClickable(false);
		if (timer == null) {
			timer = new TimeCount(60000, 1000);
		}
		timer.start();
	}

	/**
	 * Inner class, so its callbacks can update tvGetCode directly: a seconds label on each tick,
	 * then "重发" and clickable again at the end.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			tvGetCode.setText("重发");
			tvGetCode.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			// Integer division truncates; for example 59500 ms left shows as 59秒.
			tvGetCode.setText((millisUntilFinished / 1000) + "秒");

		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from writing to the views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 登录
	 * @param phone
	 * @param password
	 */
	private void loginRequest(final String phone, final String password) {

		params.clear();
		params.put("userName", phone);
		params.put("password", password);
		params.put("src", "dili7");
		LogUtils.e("login userName="+phone);
		mVolleyTools.loginRequest(Constant.LOGIN_URL, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int returnCode, String data) {
				if(returnCode == Constant.LOAD_SUCCESS_CODE){
					// Old stored user data is cleared before the new token and login info are
					// saved, so nothing from an earlier account remains mixed in.
					SPUtils.clearUserInfo(RegisterAty.this);
					LoginEntity en = gson.fromJson(data, LoginEntity.class);
					//保存token
					SPUtils.saveToken(RegisterAty.this, en.getToken());
					//保存登录信息
					SPUtils.saveUserInfo(RegisterAty.this, data, phone, password);
					//请求用户信息
					getRealUserId(SPUtils.getPassportId(RegisterAty.this));
				}
			}
		});
	}

	/**
	 * 得到用户Id和类型并且根据type判断用户类型
	 */
	public void getRealUserId(String passportId) {
		// Uses its own map instead of the shared params, so the request is independent of whatever
		// params holds.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("passportId", passportId);
	    mVolleyTools.submitData(Constant.GET_REAL_ID, map, new VolleyTools.VolleyCallback() {
			
			@Override
			public void callback(int returnCode, String data) {
				 if (returnCode == Constant.LOAD_SUCCESS_CODE) {
				    	try {
							JSONObject jsonObject = new JSONObject(data);
				    		//车队返回id
							int realId = jsonObject.getInt("id");
							//根据用户类型  跳转主页面
							int type = jsonObject.getInt("type");
							// Only types 2 and 3 move on; any other type shows the login-failure
							// toast and stays here.
							if (type == 3 || type == 2) {
								//获取并保存未读消息个数
								if (jsonObject.has("msgNum")) {
									int unReadMessageNum = jsonObject.getInt("msgNum");
									boolean isHaveMsg = unReadMessageNum > 0;
									SPUtils.saveIsHaveMsg(RegisterAty.this, isHaveMsg);
								}
								//唯一标识
								if (jsonObject.has("mark")) {
									String mark = jsonObject.getString("mark");
									SPUtils.saveMark(RegisterAty.this, mark);
								}

								// Replaces the id saved in regist with the id returned here.
								SPUtils.saveUserId(RegisterAty.this, realId);
								SPUtils.putBoolean(RegisterAty.this, "isExit", true);
								Intent intent=new Intent();
								// The next screen follows the same radio choice that set userType
								// and type in regist.
								if(rbPerson.isChecked()){
									intent = new Intent(RegisterAty.this, FillTruckInfoAty.class);
								}else if(rbCompany.isChecked()){
									intent = new Intent(RegisterAty.this, FillTruckInfoAty2.class);
								}
								startActivity(intent);

							} else {
								Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// When parsing fails, or (below) the request fails, the stored
							// loginToken is removed so a half-finished login is not kept.
							SPUtils.remove(RegisterAty.this, "loginToken");
							Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
						}

				    }else{
				    	SPUtils.remove(RegisterAty.this, "loginToken");
				    }
			}
		});
	}
}
