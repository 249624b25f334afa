/*
 * Stores login data, user and truck ids, a cached truck type list with its update time, and a
 * message flag in one private preferences file named config, which SystemUtils also reaches
 * through getSp. Every write calls commit(), so it finishes on disk before returning and blocks
 * the calling thread meanwhile. When nothing is saved, getters fall back to null for strings, 0
 * for ids and false for the flag.
 */
package com.lanbedor.logistics.truck.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanbedor.logistics.truck.entity.LoginEntity;

/**
 * 描述：SharedPreferences工具类
 */
public class SPUtils {

    private static final String SP_NAME = "config";

    private static final String KEY_TOKEN = "loginToken";
    private static final String KEY_MARK = "mark";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PASSPORT_ID = "passportId";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_TRUCK_ID = "truckId";
    private static final String KEY_TRUCK_TYPE_UPDATE_DATE = "truckTypeUpdateDate";
    private static final String KEY_TRUCK_TYPE_STRING = "truckTypeString";
    private static final String KEY_IS_HAVE_MSG = "isHaveMsg";

    /**
     * Package-private so other helpers in this package, such as SystemUtils, share the same file.
     */
    static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return getSp(context).getString(KEY_TOKEN, null);
    }

    public static void saveToken(Context context, String token) {
        getSp(context).edit().putString(KEY_TOKEN, token).commit();
    }

    public static String getMark(Context context) {
        return getSp(context).getString(KEY_MARK, null);
    }

    public static void saveMark(Context context, String mark) {
        getSp(context).edit().putString(KEY_MARK, mark).commit();
    }

    public static long getUserId(Context context) {
        return getSp(context).getLong(KEY_USER_ID, 0);
    }

    public static void saveUserId(Context context, long userId) {
        getSp(context).edit().putLong(KEY_USER_ID, userId).commit();
    }

    public static String getMobile(Context context) {
        return getSp(context).getString(KEY_MOBILE, null);
    }

    public static void saveMobile(Context context, String mobile) {
        getSp(context).edit().putString(KEY_MOBILE, mobile).commit();
    }

    public static String getPassportId(Context context) {
        return getSp(context).getString(KEY_PASSPORT_ID, null);
    }

    /**
     * 保存登录信息: 登录返回的数据(含passportId)和手机号
     */
    public static void saveUserInfo(Context context, String loginJson, String phone, String password) {
        // Parses the JSON only to pull out passportId; the raw JSON is what gets stored, and the
        // token is saved separately through saveToken.
        LoginEntity entity = new Gson().fromJson(loginJson, LoginEntity.class);
        // All three values go in one edit, so they are committed together.
        getSp(context).edit()
                .putString(KEY_USER_INFO, loginJson)
                .putString(KEY_PASSPORT_ID, entity.passportId)
                .putString(KEY_MOBILE, phone)
                .commit();
    }

    public static String getUserInfo(Context context) {
        return getSp(context).getString(KEY_USER_INFO, null);
    }

    /**
     * 清除登录信息(保留isFirstUse等设置)
     */
    public static void clearUserInfo(Context context) {
        // Removes the login-related keys in one commit. The truck type cache, its update date and
        // the device id kept by SystemUtils stay in place, so they survive a logout.
        getSp(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_MARK)
                .remove(KEY_USER_ID)
                .remove(KEY_MOBILE)
                .remove(KEY_PASSPORT_ID)
                .remove(KEY_USER_INFO)
                .remove(KEY_TRUCK_ID)
                .remove(KEY_IS_HAVE_MSG)
                .commit();
    }

    public static long getTruckId(Context context) {
        return getSp(context).getLong(KEY_TRUCK_ID, 0);
    }

    public static void saveTruckId(Context context, long truckId) {
        getSp(context).edit().putLong(KEY_TRUCK_ID, truckId).commit();
    }

    /**
     * 车型数据的更新时间, 没有保存时为null
     */
    public static Long getTruckTypeUpdateDate(Context context) {
        SharedPreferences sp = getSp(context);
        // contains() separates "no saved date" (null) from a saved 0, since getLong alone returns
        // 0 for both.
        return sp.contains(KEY_TRUCK_TYPE_UPDATE_DATE) ? sp.getLong(KEY_TRUCK_TYPE_UPDATE_DATE, 0) : null;
    }

    public static void saveTruckTypeUpdateDate(Context context, Long updateDate) {
        // Saving null removes the key, so a later get returns null again instead of 0.
        if (updateDate == null) {
            getSp(context).edit().remove(KEY_TRUCK_TYPE_UPDATE_DATE).commit();
        } else {
            getSp(context).edit().putLong(KEY_TRUCK_TYPE_UPDATE_DATE, updateDate).commit();
        }
    }

    public static String getTruckTypeString(Context context) {
        return getSp(context).getString(KEY_TRUCK_TYPE_STRING, null);
    }

    public static void saveTruckTypeString(Context context, String json) {
        getSp(context).edit().putString(KEY_TRUCK_TYPE_STRING, json).commit();
    }

    public static boolean getIsHaveMsg(Context context) {
        return getSp(context).getBoolean(KEY_IS_HAVE_MSG, false);
    }

    public static void saveIsHaveMsg(Context context, boolean isHaveMsg) {
        getSp(context).edit().putBoolean(KEY_IS_HAVE_MSG, isHaveMsg).commit();
    }

    /**
     * Generic accessors for keys without constants here; they share the same file, so a key equal
     * to one of the constants above reads or overwrites that value.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }
}
