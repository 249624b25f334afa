/*
 * Writes error, info and warning logs under one tag; String.valueOf turns a null message into the
 * text "null" instead of passing null to Log.
 */
package com.lanbedor.logistics.truck.utils;

import android.util.Log;

/**
 * 描述：日志工具类
 */
public class LogUtils {

    private static final String TAG = "truck";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
