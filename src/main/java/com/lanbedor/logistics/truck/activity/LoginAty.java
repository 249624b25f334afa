/*
 * Drives driver login: it checks the typed phone and password, posts them, and stores the returned
 * token and user info. It then looks up the real user id and account type, checks that the driver
 * has at least one truck, and uploads the push registration id before opening the main screen.
 * Each step starts inside the previous step's success callback, so the order is fixed: login, real
 * id, truck list, push id, main screen. Values pass between steps through SPUtils preferences, and
 * the inherited params map is cleared and refilled for every request.
 */
package com.lanbedor.logistics.truck.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.LoginEntity;
import com.lanbedor.logistics.truck.entity.TruckListEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.SystemUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */

public class LoginAty extends BaseLoadAty {

    private EditText etPhone;
    private EditText etPassword;

    @Override
    public void init() {
        super.init();
        // Clears stored user info each time this screen initialises, so the later steps read only
        // values saved by the current login.
        SPUtils.clearUserInfo(this);//清除个人信息
    }

    @Override
    public View initView() {
        // Hides the shared title bar text before this screen's own layout is inflated.
        findViewById(R.id.tv_titlebar_title).setVisibility(View.INVISIBLE);
        View view = View.inflate(this, R.layout.aty_login, null);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etPassword = (EditText) view.findViewById(R.id.etPassWord);
        return view;
    }

    /**
     * 登录按钮点击事件
     */
    public void btnLogin(View view) {
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // Checks run in this order, and only the first failure shows a toast. For example, phone
        // "13800000000" with password "1234567" (7 chars) stops at the length check, before the
        // phone format is tested. Both fields are trimmed first, so surrounding spaces do not
        // count toward the 8 characters.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 8) {
            Toast.makeText(this, "密码长度小于8位", Toast.LENGTH_SHORT).show();
        } else if (!phone.matches(Constant.REG_PHONE)) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
        } else {

            loginRequest(this, phone, password);

        }
    }

    /**
     * 登录请求
     */
    private void loginRequest(final LoginAty loginAty, final String phone, final String password) {
        // params is a shared field, so it is cleared to drop keys left by any earlier request.
        params.clear();
        params.put("userName", phone);
        params.put("password", password);
        params.put("src", "dili7");
        // Only the user name is logged, never the password.
        LogUtils.e("userName=" + phone);
        mVolleyTools.loginRequest(Constant.LOGIN_URL, params, new VolleyTools.VolleyCallback() {
            @Override
            public void callback(int code, String result) {
                if (code == Constant.LOAD_SUCCESS_CODE) {
                    // Cleared again right before saving, so nothing from an earlier attempt mixes
                    // with this response. A non-success code does nothing and leaves the user on
                    // this screen.
                    SPUtils.clearUserInfo(loginAty);//清除个人信息
                    {
                        LoginEntity en = gson.fromJson(result, LoginEntity.class);
                        SPUtils.saveToken(loginAty, en.getToken());
                        // The passport id used in the next step is read back from preferences, so
                        // it must be read after these saves.
                        SPUtils.saveUserInfo(loginAty, result, phone, password);
                    }
                    //获取id
                    getRealUserId(SPUtils.getPassportId(loginAty));

                }
            }
        });
    }

    /**
     * 获取真实用户id
     */
    public void getRealUserId(String passportId) {
        // Uses a fresh map rather than the shared params.
        HashMap<String, Object> map = new HashMap<>();
        map.put("passportId", passportId);
        mVolleyTools.submitData(Constant.GET_REAL_ID, map, new VolleyTools.VolleyCallback() {
            @Override
            public void callback(int code, String result) {
                if (code == Constant.LOAD_SUCCESS_CODE) {
                    //解析数据,存储数据
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws if "id" or "type" is missing. That case lands in the catch
                        // below, which removes loginToken and shows a login failure.
                        int id = jsonObject.getInt("id");
                        int type = jsonObject.getInt("type");
                        // Only types 2 and 3 continue. Any other type, for example 1, gets the
                        // toast and the chain stops here.
                        if (type == 3 || type == 2) {
                            if (jsonObject.has("msgNum")) {//存在就有值
                                int msgNum = jsonObject.getInt("msgNum");
                                // A msgNum of 0 stores false and 5 stores true. If the key is
                                // absent, the stored flag is left as it was.
                                boolean haveMessage = msgNum > 0;
                                SPUtils.saveIsHaveMsg(LoginAty.this, haveMessage);//保存是否有未读消息
                            }
                            if (jsonObject.has("mark")) {
                                String mark = jsonObject.getString("mark");
                                SPUtils.saveMark(LoginAty.this, mark);
                            }
                            SPUtils.saveUserId(LoginAty.this, id);
                            // isExit is set true here, and MainAty.init sets it back to false once
                            // the main screen starts.
                            SPUtils.putBoolean(LoginAty.this, "isExit", true);
                            haveTruck();
                        } else {
                            Toast.makeText(getApplicationContext(), "此账号为货主类型，不能登陆司机端", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        SPUtils.remove(LoginAty.this, "loginToken");
                        Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A failed lookup removes the saved login token so no half-finished session
                    // remains.
                    SPUtils.remove(LoginAty.this, "loginToken");
                }
            }
        });
    }

    /**
     * 判断是否有车辆
     */
    private void haveTruck() {
        params.clear();
        // Reads the user id saved just before in getRealUserId, so this must run after that save.
        params.put("driverId", SPUtils.getUserId(this));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sign", SPUtils.getToken(this));
        headers.put("account", SPUtils.getMark(this));
        // Headers are set on the shared request helper before submitData, so this request carries
        // the token as "sign" and the mark as "account".
        mVolleyTools.setCusHearders(headers);
        mVolleyTools.submitData(Constant.GET_TRUCK_LIST, params, new VolleyTools.VolleyCallback() {
            @Override
            public void callback(int code, String result) {
                if (code == Constant.LOAD_SUCCESS_CODE) {
                    Type type = new TypeToken<ArrayList<TruckListEntity>>() {
                    }.getType();
                    ArrayList<TruckListEntity> truckList = gson.fromJson(result, type);
                    // Gson returns null for an empty body, so both null and an empty list send the
                    // driver to add a truck. The login screen stays underneath.
                    if (truckList == null || truckList.size() <= 0) {
                        Toast.makeText(getApplicationContext(), "您还没有车辆,请先添加车辆", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginAty.this, FillTruckInfoAty.class);
                        startActivity(intent);
                    } else {
                        // The first truck in the list becomes the stored current truck.
                        SPUtils.saveTruckId(LoginAty.this,truckList.get(0).id);
                        jump2Main();
                    }
                }
            }
        });


    }



    /**
     * 跳转到主界面
     */
    private void jump2Main() {
        LogUtils.i("pushid = " + JPushInterface.getRegistrationID(this));
        // With no registration id it goes straight to the main screen. Otherwise navigation waits
        // until the upload in sendPushId2Server succeeds.
        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(this))) {//上传pushId
            sendPushId2Server();
        } else {
            jump(MainAty.class);
            finishAll(MainAty.class.getSimpleName());
        }
    }

    /**
     * 推送消息ID上传服务器，成功后跳转到MainAty
     */
    public void sendPushId2Server() {
        // The empty check is repeated because this method is public and can be called on its own.
        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(this))) {
            params.clear();
            params.put("pushId", JPushInterface.getRegistrationID(this));//推送ID
            params.put("accountId", SPUtils.getUserId(this));
            params.put("loginSystem", 2);
            params.put("deviceType", 2);
            params.put("deviceId", SystemUtils.getUUID(this));

            mVolleyTools.submitData(Constant.SAVE_JPUSH_ID, params, new VolleyTools.VolleyCallback() {
                @Override
                public void callback(int code, String result) {
                    // Only a success code moves on to the main screen. Any other code leaves the
                    // user on the login screen with no message.
                    if (code == Constant.LOAD_SUCCESS_CODE) {
                        jump(MainAty.class);
                        finishAll(MainAty.class.getSimpleName());
                    }
                }
            });
        }
    }

    /**
     * 注册按钮点击事件
     */
    public void btnRegister(View view) {
        jump(RegisterAty.class);
    }

    /**
     * 忘记密码按钮点击事件
     */
    public void btnForgetPassword(View view) {
        jump(ForgetPasswordAty.class);
    }

}
