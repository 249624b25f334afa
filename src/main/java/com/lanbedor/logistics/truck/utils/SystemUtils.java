/*
 * Returns a random UUID created on the first call and kept under deviceId in the same config
 * preferences file as SPUtils; clearUserInfo does not remove it, so it stays the same across
 * logouts.
 */
package com.lanbedor.logistics.truck.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 描述：系统工具类
 */
public class SystemUtils {

    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * 设备唯一标识, 第一次生成后保存在SharedPreferences中
     */
    public static String getUUID(Context context) {
        SharedPreferences sp = SPUtils.getSp(context);
        String uuid = sp.getString(KEY_DEVICE_ID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, uuid).commit();
        }
        return uuid;
    }
}
