/*
 * Reports whether the device has a connected active network, answering false when there is no
 * active network at all.
 */
package com.lanbedor.logistics.truck.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述：网络工具类
 */
public class NetUtils {

    /**
     * 网络是否可用
     */
    public static boolean networkIsConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
