/*
 * Resets a forgotten password in three server round trips. First the phone number is checked for
 * registration and a verification code is requested. Next the entered code is checked on the
 * server. Only then are the new passwords validated and submitted. The mobile field holds the
 * number captured by the last getCode call, so the later steps use that value instead of
 * re-reading the input. The reSend flag records that a code was already sent for the current
 * number, and one countdown timer locks the get-code label for 60 seconds after each successful
 * send.
 */
package com.lanbedor.logistics.truck.activity;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;

/**
 * 忘记密码
 */
@SuppressLint("HandlerLeak")
public class ForgetPasswordAty extends BaseLoadAty implements View.OnClickListener{

	private TimeCount timer;
	private TextView tvGetCode;
	private String password, rePassword;
	private EditText etPassword, etRePassword, etMobile, etCode;
	private String mobile, code;
	/**
	 * True only after a code was sent for the number currently typed; it is set in the send
	 * callback and cleared by the mobile TextWatcher.
	 */
	private boolean reSend=false;

	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.aty_fund_password, null);
		setTitleText("找回密码");
		setBackBtn(View.VISIBLE);
		findViews(view);
		return view;
	}

	private void findViews(View view) {
		tvGetCode = (TextView) view.findViewById(R.id.tv_getCode);
		tvGetCode.setOnClickListener(this);
		etMobile = (EditText) view.findViewById(R.id.etMobile);
		etCode = (EditText) view.findViewById(R.id.etCode);
		etPassword = (EditText) view.findViewById(R.id.etPassword);
		etRePassword = (EditText) view.findViewById(R.id.etRePassword);
		
		etMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, even retyping the same digits, sends the next tap back through the
				// registration check.
				reSend = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getCode:
			getCode();
			break;
		default:
			break;
		}
	}

	// 获取验证码,验证手机号
	private void getCode() {
		// Kept in a field because btnSetNewPassword and setNewPassWord reuse this captured value
		// rather than reading the input again.
		mobile = etMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号码为空", Toast.LENGTH_SHORT).show();
			// 正则表达式的校验
		} else if (!mobile.matches(Constant.REG_PHONE)) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			//重新发送
		}else if(reSend){
			params.clear();
			params.put("mobile", mobile);
			mVolleyTools.submitData(Constant.GET_VERIFICATION_CODE, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int code, String result) {
					if(code==Constant.LOAD_SUCCESS_CODE){
						UIUtils.showToastSafe("验证码发送成功");
						startTiming();
					}
				}
			});
		} else {
			// 网络接口,根据返回的json码值判断手机号是否注册
			params.clear();
			// Registration check: per the callback below, a LOAD_SUCCESS_CODE reply means the
			// number is not registered, while 0 means it is and a code can be requested; any other
			// reply does nothing here.
			params.put("mobile", mobile);
			params.put("type", 3);
			params.put("refer", "backwd");//来源
			mVolleyTools.submitData(Constant.IS_MOBILE_USED, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int code, String result) {
					if(code==Constant.LOAD_SUCCESS_CODE){//没注册
						UIUtils.showToastSafe("该手机号未注册");
					} else if(code==0){//请求验证码
							// Cleared again because the shared map still holds type and refer from
							// the check request.
							params.clear();
							params.put("mobile", mobile);
							mVolleyTools.submitData(Constant.GET_VERIFICATION_CODE, params, new VolleyTools.VolleyCallback() {
								@Override
								public void callback(int code, String result) {
									if(code==Constant.LOAD_SUCCESS_CODE){
										UIUtils.showToastSafe("验证码发送成功");
										reSend = true;
										startTiming();
									}
								}
							});
					}
					
				}
			});
		}
	}
	
	// 校验验证码后设置新密码
	public void btnSetNewPassword(View view) {
		// Checks run cheapest first: local code format, then that a number was captured, then the
		// server-side code check; setNewPassWord runs only when the server accepts the code.
		code = etCode.getText().toString().trim();
		//判断验证码格式
		if (!code.matches(Constant.REG_SHORT_MSG)) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			return;
		}
		// mobile is empty until getCode has run, since only getCode sets it.
		if(TextUtils.isEmpty(mobile)){
			Toast.makeText(this, "手机号码为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// 验证码正确性的验证
		params.clear();
		params.put("mobile", mobile);
		params.put("code", code);
		mVolleyTools.submitData(Constant.CHECK_VERIFICATION_CODE, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if(code==Constant.LOAD_SUCCESS_CODE){
					setNewPassWord();
				}
				
			}
		});
	}

	//设置新密码
	protected void setNewPassWord() {
		// The two fields are read crosswise, but only equality between them is tested, so the
		// outcome is the same.
		password=etRePassword.getText().toString().trim();//新密码
		rePassword=etPassword.getText().toString().trim();//确认密码
		// Password rules are checked only after the code is accepted, so a rejected password means
		// tapping again, which repeats the code check.
		if(!password.matches(Constant.REG_PWD)){
    		UIUtils.showToastSafe("密码由8-20位字母、数字或特殊符号组成");
			return;
		}
		if(!rePassword.equals(password)){
			UIUtils.showToastSafe("两次输入的密码不一致");
			return;
		}
		params.clear();
		params.put("mobile", mobile);
		params.put("password", password);
		// On success the screen closes; on any other reply the user stays here with no message
		// from this method.
		mVolleyTools.submitData(Constant.FIND_PASSWORD, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if(code==Constant.LOAD_SUCCESS_CODE){
					UIUtils.showToastSafe("重置密码成功", Toast.LENGTH_LONG);
					ForgetPasswordAty.this.finish();
				}
			}
		});
	}

	/**
	 * 开始倒计时
	 */
	private void startTiming() {
		// Stays unclickable until TimeCount.onFinish re-enables it.
		tvGetCode.setClickable(false);
		// The timer is built once and started again on each send, counting 60000 ms in 1000 ms
		// ticks.
		if (timer == null)
			timer = new TimeCount(60000, 1000);
		timer.start();
	}

	// 写一个计时器
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvGetCode.setText("重发");
			tvGetCode.setClickable(true);
		}

		/**
		 * Shows whole seconds left: 59400 ms becomes "59秒" because integer division drops the
		 * remainder.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			tvGetCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Cancelling stops further ticks from writing to the views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	
}
