/*
 * Holds app-wide constants: page-loading states, request result codes, input-checking regular
 * expressions, server endpoint URLs, image host addresses and integer codes for page-refresh
 * messages. Every endpoint is BASE_URL plus a fixed path, and BASE_URL and the two image addresses
 * can be overridden through system properties. All values are computed once, when the class is
 * initialised, so a property set after that changes none of them, and the endpoints keep the base
 * URL they were built with. IMAGE_CACHE_DIR is likewise fixed from the external storage path at
 * that moment.
 */
package com.lanbedor.logistics.truck.utils;

import android.os.Environment;

/**
 * REG_PHONE describes 11 digits starting with 1 and a second digit from 3 to 9, and REG_PWD allows
 * 8 to 20 characters from letters, digits and the listed symbols. REG_XIAOSHU accepts whole
 * numbers or one decimal place, so "12.5" matches and "12.55" does not. REG_NAME needs at least
 * two letters, one in each run around an optional bullet, so a one-letter name fails.
 * REG_PLATE_NUMBER spans seven characters; REG_IDCARD takes either 15 digits or 17 digits plus a
 * digit or X. UserCenterPager checks callback codes against LOAD_SUCCESS_CODE, and PushReceiver
 * sends ACTION_REFRESH_MSG_POINT through UIUtils.sendMsg.
 */
public class Constant {
    
    /** 下载到sdcard的图片缓存地址 */
    public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/image";
    
    /** 页面加载: 加载失败 */
    public static final int LOAD_FAIL_MODE = 0x65;
    /** 页面加载: 加载成功 */
    public static final int LOAD_SUCCESS_MODE = 0x66;
    /** 页面加载: 加载数据为空 */
    public static final int LOAD_EMPTY_MODE = 0x67;
    /** 页面加载: 加载中 */
    public static final int LOAD_LOADING_MODE = 0x68;
    /** 请求结果码: 失败 */
    public static final int LOAD_FAIL_CODE = -1;
    /** 请求结果码: 成功 */
    public static final int LOAD_SUCCESS_CODE = 200;
    
    /**正则表达式,手机号*/
    public static final String REG_PHONE = "1[3-9][0-9]{9}";
    /**正则表达式,短信验证码,6位数字*/
    public static final String REG_SHORT_MSG = "\\d{6}";
    /**正则表达式, 密码,8-20位字母、数字和符号*/
    public static final String REG_PWD = "[a-z0-9A-Z~\\-_`!\\/@#$%\\^\\+\\*&\\\\?\\|:\\.<>\\[\\]{}()';=\",]{8,20}";
    /**正则表达式, 整数或者一位小数*/
    public static final String REG_XIAOSHU = "^(\\d+)(\\.\\d{1})?$";
    /**正则表达是，名字，名字只能输入中文英文等*/
    public static final String REG_NAME = "[\u4e00-\u9fa5A-Za-z]+[\u2022]?[\u4e00-\u9fa5A-Za-z]+$";
    /**正则表达式，车牌号*/
    public static final String REG_PLATE_NUMBER = "^[\u4e00-\u9fa5]{1}[A-Za-z]{1}[A-Z_0-9]{5}$";

    /**正则表达是，身份证号码*/
    public static final String REG_IDCARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)";
    
    /** 基本的url地址 */
    public static final String BASE_URL = System.getProperty("truck.baseUrl", "http://203.0.113.10:20080");
    /***************************************************** ——通用——****************************************************/
    
    /** 自动登录 */
    public static final String AUTO_LOGIN = BASE_URL+"/api/user/autoLogin";
    /** 检查更新 */
    public static final String CHECK_UPDATE = BASE_URL+"/api/common/verifyVersion";
    /** 获取验证码 */
    public static final String GET_VERIFICATION_CODE = BASE_URL+"/api/user/sendSimpleMsg";
    /**验证码校验**/
    public static final String CHECK_VERIFICATION_CODE = BASE_URL+"/api/user/codeValidate";
    /** 注册 */
    public static final String REGISTER = BASE_URL+"/api/user/doRegister";
    /** 判断手机号是否已经注册 */
    public static final String IS_MOBILE_USED = BASE_URL+"/api/user/mobileValidate";
    /** 卡车司机用户登录——***/
    public static final String LOGIN_URL = BASE_URL+"/api/user/login";
    /** 获取图片上传密钥 */
    public static final String GET_TOKEN = BASE_URL+"/api/common/getStoreToken";
    /** 找回密码 */
    public static final String FIND_PASSWORD = BASE_URL+"/api/user/getBackPW";
    /** 获取消息列表 */
    public static final String GET_MSG_LIST = BASE_URL+"/api/msg/getMessage";
    /** 标记已读 */
    public static final String MARK_READ = BASE_URL+"/api/msg/markRead";
    /** 一键上传极光推送的Id */
    public static final String SAVE_JPUSH_ID = BASE_URL+"/api/user/reportPushId";
    /** 注销极光推送的Id */
    public static final String REMOVE_JPUSH_ID = BASE_URL+"/api/user/destroyPushId";
    /**请求实名认证信息*/
    public static final String GET_REAL_ID = BASE_URL+"/api/user/getUserId";
    /***************************************************** ——运营司机——****************************************************/
    
    /** 获取卡车司机用户信息 */
    public static final String GET_USER_INFO = BASE_URL+"/api/user/getDriverInfo";
    /** 司机信息提交至服务器——注册时 */
    public static final String UPDATE_DRIVER_INFO = BASE_URL+"/api/user/saveDriverInfo";
    /**检索车型列表**/
    public static final String GET_TRUCK_TYPE = BASE_URL+"/api/vehicle/getVehicleModelsByDate";
    /**添加车辆**/
    public static final String ADD_TRUCK = BASE_URL+"/api/vehicle/addVehicle";
    /**修改卡车信息**/
    public static final String UPDATE_TRUCK_INFO = BASE_URL+"/api/vehicle/updateVehicle";
    /**获取单个卡车信息**/
    public static final String GET_TRUCK_INFO = BASE_URL+"/api/vehicle/getVehicle";
    /**获取卡车列表**/
    public static final String GET_TRUCK_LIST = BASE_URL+"/api/vehicle/getDriverVehicle";
    /**修改密码**/
    public static final String CHANGE_PASSWORD = BASE_URL+"/api/user/doModifyPwById";
    /**检测账户，是否建立二级账户*/
    public static final String CHECK_CREDIT = BASE_URL+"/api/user/checkCredit";
    /***************************************************** ——跑单员——****************************************************/
    
    /** 获取货源列表 */
    public static final String GOODS_LIST = BASE_URL+"/api/carrier/findGoods";
    /** 获取报价单列表 */
    public static final String QUOTATION_LIST = BASE_URL+"/api/carrier/findQuotes";
    /** 获取订单列表 */
    public static final String ORDER_LIST = BASE_URL+"/api/carrier/getOrders";
    /** 获取订单详情 */
    public static final String ORDER_DETAIL = BASE_URL+"/api/carrier/getOrderDetail";
        
    /** 提交报价单——快捷报价 */
    public static final String SUBMIT_QUOTE_QUICK = BASE_URL+"/api/carrier/quickQuote";
    /** 提交报价单——按货报价 */
    public static final String SUBMIT_QUOTE_GOODS =BASE_URL+ "/api/carrier/submitQuote";
    /** 订单详情页面：指派车辆 */
    public static final String ASSIGN_VEHICLE =BASE_URL+"/api/carrier/assignVehicle";
    /**发货——提醒付款 */
    public static final String REMIND_PAY = BASE_URL+"/api/msg/remindPay";
    /** 二次报价 */
    public static final String RE_QUOTE = BASE_URL+"/api/carrier/reQuote";
    
    /** 订单详情页面：拒绝承运 */
    public static final String ORDER_REFUSED = BASE_URL+"/api/carrier/rejectTransport";
    /** 报价单页面：取消报价单 */
    public static final String CANCEL_QUOTE = BASE_URL+"/api/carrier/cancelQuote";
    /** 货主拒绝退款 */
    public static final String REFUSED_REFUND =BASE_URL+ "/api/refund/disagree";
    /** 货主同意退款 */
    public static final String AGREE_REFUND = BASE_URL+"/api/refund/agree";
    
    /** infobundle中订单id的key */
    public static final String ORDER_ID = "order_id";

    /** 图片托管的url开头 */
    public static final String PIC_URL_START = System.getProperty("truck.picUrl", "http://img1.cdn.example/wl/");
    /** 上传图片的url */
    public static final String UPLOAD_PIC = System.getProperty("truck.uploadUrl", "http://up.cdn.example/upload");

    /**广播机制更新页面**/
    /**跑单列表**/
    public static final int ACTION_REFRESH_GOODS_LIST = 1;
    /**参与报价**/
    public static final int ACTION_REFRESH_QUOTE_LIST = 2;
    /**订单列表**/
    public static final int ACTION_REFRESH_ORDER_LIST = 3;
    /**通知列表**/
    public static final int ACTION_REFRESH_MSG_LIST = 4;
    /**小红点**/
    public static final int ACTION_REFRESH_MSG_POINT = 5;
    /**侧滑**/
    public static final int ACTION_GOTO_ORDER = 6;
    /**更新用户中心**/
    public static final int ACTION_REFRESH_USER_CENTER = 7;
    
}
