/*
 * Shows the logged-in truck driver's avatar, name and phone, and sends the screen's buttons to the
 * profile, password and truck screens or to sign-out. getUrl and getParams supply the driver-info
 * endpoint and the stored user id. parseJson$setData turns the JSON reply into a UserInfoEntity,
 * which fills the header views and is passed as the "user" extra to every screen opened from here.
 * initCustomView must run before any data arrives, because it binds the views that
 * parseJson$setData writes to. Sign-out first removes the push registration id on the server when
 * one exists, and only then clears local user data.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.activity.BaseAty;
import com.lanbedor.logistics.truck.activity.ChangePwdAty;
import com.lanbedor.logistics.truck.activity.LoginAty;
import com.lanbedor.logistics.truck.activity.TruckInfoAty;
import com.lanbedor.logistics.truck.activity.UserInfoAty;
import com.lanbedor.logistics.truck.entity.UserInfoEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomAlertDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

/**
 * 个人中心 
 *
 */
public class UserCenterPager extends BaseLoadingPager implements View.OnClickListener{
    
    /**
     * Created on the first data load and reused on later loads.
     */
    private BitmapUtils bitmapUtils;
    private long userId;
    
    private ImageView ivHeadView;
    private TextView tvName;
    private TextView tvMobile;
    private Button btnChangePwd;
    private Button btnUserInfo;
    private Button btnTruckInfo;
    private Button btnLogout;

    /**卡车司机用户信息*/
    private UserInfoEntity userBean;

    public UserCenterPager(Context context) {
        super(context);
    }

    @Override
    public void parseJson$setData(String result) {
        // userBean stays null until this runs, so a screen opened from a button before the first
        // reply gets a null "user" extra.
        userBean = gson.fromJson(result, UserInfoEntity.class);
        if (bitmapUtils == null){
            // The same drawable is passed for both image arguments of initBitmapUtils.
            bitmapUtils = initBitmapUtils(context, R.drawable.head_quare, R.drawable.head_quare);
        }
        
        // The reply's fields go straight into views bound by findViews$initListener, which runs
        // from initCustomView; if data arrived before that, these calls would hit null fields.
        bitmapUtils.display(ivHeadView, userBean.img);
        tvName.setText(userBean.name);
        tvMobile.setText(userBean.phone);
    }

    @Override
    public View initCustomView() {
        View view = View.inflate(context, R.layout.pager_user_center, null);
        // Views and listeners are bound before the view is returned, so parseJson$setData and
        // onClick can rely on non-null fields.
        findViews$initListener(view);
        return view;
    }

    @Override
    public void initTitle() {
        setTitleText("个人中心");
    }

    private void findViews$initListener(View view) {
        ivHeadView = (ImageView) view.findViewById(R.id.ivHeadView);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvMobile = (TextView) view.findViewById(R.id.tvMobile);
        btnChangePwd = (Button) view.findViewById(R.id.btnChangePwd);
        btnTruckInfo = (Button) view.findViewById(R.id.btnTruckInfo);
        btnLogout = (Button) view.findViewById(R.id.btnLogout);
        btnUserInfo = (Button) view.findViewById(R.id.btnUserInfo);
        
        // All four buttons share this pager as their listener, and onClick tells them apart by
        // view id.
        btnUserInfo.setOnClickListener(this);
        btnChangePwd.setOnClickListener(this);
        btnTruckInfo.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }
    
    /**
     * 点击事件处理函数
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          case R.id.btnUserInfo:
            Intent intent1 = new Intent(context, UserInfoAty.class);
            intent1.putExtra("user", userBean);
            context.startActivity(intent1);
            break;
          case R.id.btnChangePwd:
            Intent intent2 = new Intent(context, ChangePwdAty.class);
            intent2.putExtra("user", userBean);
            context.startActivity(intent2);
            break;
          case R.id.btnTruckInfo:
            Intent intent4 = new Intent(context, TruckInfoAty.class);
            intent4.putExtra("user", userBean);
            context.startActivity(intent4);
            break;
          // Sign-out is confirmed first: only the positive button calls logout, and the negative
          // button's listener does nothing itself; the dialog is built on BaseAty's foreground
          // activity rather than on context.
          case R.id.btnLogout:
            // 创建提示框
            new CustomAlertDialog(BaseAty.getForegroundActivity()).builder()
            .setTitleText("")
            .setMsgText("您确定要退出吗")
            .setMsgColor(UIUtils.getColor(R.color.red))
            .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                            
                        }
                    })
            .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
            .show();
            
            break;
            

        default:
            break;
        }
    }
    
    
    /**
     * 退出登录
     */
    private void logout(){
        // An empty registration id means nothing needs removing on the server, so the else branch
        // signs out locally at once.
        String pushid = JPushInterface.getRegistrationID(context);
        if (!TextUtils.isEmpty(pushid)){
            // params is a shared map that getParams also fills, so it is cleared to keep the
            // profile request's id key out of this request.
            params.clear();
            params.put("accountId", SPUtils.getUserId(context));
            params.put("pushId", pushid);
            mVolleyTools.submitData(Constant.REMOVE_JPUSH_ID, params, new VolleyTools.VolleyCallback() {
                
                @Override
                public void callback(int code, String result) {
                    // Local data is cleared only after the server confirms the removal; on any
                    // other code the user stays signed in and sees a toast.
                    if (code == Constant.LOAD_SUCCESS_CODE){
                        logoutAtOnce();
                    }else{
                        UIUtils.showToastSafe("注销pushid失败，请稍后再试");
                    }
                }
            });
        }else{
            logoutAtOnce();
        }
        
    }
    
    /**
     * 退出之前清空用户信息
     */
    private void logoutAtOnce(){
        // Both sign-out paths, with or without a push id, end here, so any added sign-out cleanup
        // belongs in this method.
        SPUtils.clearUserInfo(context);
        Intent intent = new Intent(context, LoginAty.class);
        context.startActivity(intent);
        BaseAty.finishAll("LoginAty");
    }

    //获取url
    @Override
    public String getUrl() {
        return Constant.GET_USER_INFO;
    }

    //组装参数
    @Override
    public HashMap<String, Object> getParams() {
        // The id is read from preferences on every call rather than cached, so a reload after a
        // different user signs in asks for that user's data; params is cleared so keys left by
        // logout are not sent.
        userId = SPUtils.getUserId(context);
        params.clear();
        params.put("id", userId);
        return params;
    }
}
