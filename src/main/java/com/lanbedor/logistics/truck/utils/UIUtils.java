/*
 * Reaches the application object and its handler through BaseApplication for resource lookups, dp
 * conversion, posting work, toasts and string-keyed callback messages, so callers need no Context
 * of their own.
 */
package com.lanbedor.logistics.truck.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lanbedor.logistics.truck.application.BaseApplication;

/**
 * 描述：UI相关的工具类
 */
public class UIUtils {

    public static Context getContext() {
        return BaseApplication.getApplication();
    }

    private static Handler getHandler() {
        return BaseApplication.getMainHandler();
    }

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    public static String[] getStringArray(int resId) {
        return getContext().getResources().getStringArray(resId);
    }

    public static int dip2px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 15dp at density
        // 1.5 is 22.5, which becomes 23.
        return (int) (dip * density + 0.5f);
    }

    public static boolean post(Runnable runnable) {
        return getHandler().post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return getHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * 在任意线程中显示吐司
     */
    public static void showToastSafe(String str) {
        showToastSafe(str, Toast.LENGTH_SHORT);
    }

    public static void showToastSafe(final String str, final int duration) {
        // Toasts are shown from the main thread; from any other thread the toast is posted to the
        // application handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getContext(), str, duration).show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), str, duration).show();
                }
            });
        }
    }

    /**
     * 发消息给BaseApplication中注册的回调
     *
     * @param className 注册回调时的key
     * @param action    Constant中的ACTION_*
     */
    public static void sendMsg(String className, int action) {
        // obtainMessage takes a pooled Message already targeted at this handler; className and
        // action travel in its data Bundle under those keys.
        Message msg = getHandler().obtainMessage();
        Bundle data = new Bundle();
        data.putString("className", className);
        data.putInt("action", action);
        msg.setData(data);
        // sendMessage queues the message, so the receiver runs later on the handler's thread, even
        // when sendMsg is called from that thread.
        getHandler().sendMessage(msg);
    }

    public static void addGlobalCallBack(String key, BaseApplication.HandlerCallBack callBack) {
        BaseApplication.getApplication().addCallBack(key, callBack);
    }
}
