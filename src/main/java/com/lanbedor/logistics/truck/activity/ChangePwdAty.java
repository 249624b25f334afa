/*
 * Password change screen. It validates the three fields locally, sends the change, and on success
 * logs the user out. Logout first asks the server to remove this device's push registration ID
 * when one exists, then clears saved user data and returns to the login screen.
 */
package com.lanbedor.logistics.truck.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;

/**
 * 登录密码修改
 */
public class ChangePwdAty extends BaseLoadAty implements View.OnClickListener {

	private EditText etOldPwd, etNewPwd, etRePwd;
	private Button btnChangePwd;

	@Override
	public View initView() {
		setTitleText("登录密码修改");
		setBackBtn(View.VISIBLE);
		View view = View.inflate(this, R.layout.aty_change_pwd, null);
		etOldPwd = (EditText) view.findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) view.findViewById(R.id.etNewPwd);
		etRePwd = (EditText) view.findViewById(R.id.etRePwd);
		btnChangePwd = (Button) view.findViewById(R.id.btnChangePwd);
		btnChangePwd.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChangePwd:
			submit();
			break;
		}
	}

	/**
	 * 验证数据
	 */
	private void submit() {
		// Checks run in order and stop at the first failure: old password format, new password
		// format, confirmation match, then old and new must differ.
		String oldPwd = etOldPwd.getText().toString().trim();
		if (!oldPwd
				.matches(Constant.REG_PWD)) {
			UIUtils.showToastSafe("旧密码由8-20位字母、数字或特殊符号组成");
		} else {
			String newPwd = etNewPwd.getText().toString().trim();
			if (!newPwd
					.matches(Constant.REG_PWD)) {
				UIUtils.showToastSafe("新密码由8-20位字母、数字或特殊符号组成");
			} else {
				String rePwd = etRePwd.getText().toString().trim();
				if (!newPwd.equals(rePwd)) {
					UIUtils.showToastSafe("两次输入的新密码不一致");
				} else if (oldPwd.equals(newPwd)) {
					UIUtils.showToastSafe("旧密码和新密码不能相同");
				} else {
					// The shared params map may still hold values from an earlier request, so it
					// is cleared first.
					params.clear();
					params.put("accountId", SPUtils.getUserId(this));
					params.put("oldPw", oldPwd);
					params.put("newPw", newPwd);
					mVolleyTools.submitData(Constant.CHANGE_PASSWORD,
							params,
							new VolleyTools.VolleyCallback() {

								@Override
								public void callback(int code, String result) {
									if (code == Constant.LOAD_SUCCESS_CODE) {
										UIUtils.showToastSafe("修改密码成功",
												Toast.LENGTH_LONG);
										// Success forces a fresh login.
										logout();
									} else {
										// Any failure code clears only the old password field; the
										// new password fields keep their text.
										etOldPwd.setText("");
									}
								}
							});
				}
			}
		}
	}

	/**
	 * 修改成功，则提交注销pushid请求
	 */
	private void logout() {
		String pushid = JPushInterface.getRegistrationID(this);
		// With no push registration ID there is nothing to remove on the server, so logout happens
		// at once.
		if (!TextUtils.isEmpty(pushid)) {
			params.clear();
			params.put("accountId", SPUtils.getUserId(this));
			params.put("pushId", pushid);
			mVolleyTools.submitData(Constant.REMOVE_JPUSH_ID,
					params,
					new VolleyTools.VolleyCallback() {

						@Override
						public void callback(int code, String result) {
							if (code == Constant.LOAD_SUCCESS_CODE) {
								logoutAtOnce();
							} else {
								// If removal fails the user stays on this screen, even though the
								// password change has already succeeded.
								UIUtils.showToastSafe("注销pushid失败，请稍后再试");
							}
						}
					});
		} else {
			logoutAtOnce();
		}
	}

	/**
	 * 立即执行注销操作
	 */
	private void logoutAtOnce() {
		SPUtils.clearUserInfo(ChangePwdAty.this);
		Intent intent = new Intent(ChangePwdAty.this, LoginAty.class);
		startActivity(intent);
		// Closes every tracked screen except those whose simple class name is LoginAty, including
		// this one.
		finishAll("LoginAty");
	}
}
