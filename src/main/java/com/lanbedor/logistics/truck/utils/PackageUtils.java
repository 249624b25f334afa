/*
 * Reads this app's version name through the application context from UIUtils, so no caller context
 * is needed; a failed lookup is logged and gives an empty name.
 */
package com.lanbedor.logistics.truck.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 描述：应用包信息工具类
 */
public class PackageUtils {

    /**
     * 当前应用的版本名
     */
    public static String getVersionName() {
        Context context = UIUtils.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
