/*
 * Records the main thread, its looper and its id in static fields, and sets up a main-thread
 * Handler that routes messages to callbacks registered by key. A message reaches a callback only
 * if its data Bundle's "className" string matches a key passed to addCallBack; unmatched messages
 * are dropped. The static getters return null or 0 until onCreate has run.
 */
package com.lanbedor.logistics.truck.application;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.lanbedor.logistics.truck.utils.CrashHandler;

import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends com.lanbedor.BaseApplication {

    public static interface HandlerCallBack {
        void callBack(Bundle data);
    }

    private static BaseApplication mContext = null;
    private static Handler mMainThreadHandler = null;
    private static Looper mMainThreadLooper = null;
    private static Thread mMainThread = null;
    private static int mMainThreadId = 0;

    /**
     * Created in onCreate, so adding or removing callbacks needs the application to have started;
     * each key holds one callback.
     */
    private Map<String, HandlerCallBack> mCallBacks = null;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate() {
        super.onCreate();
        mCallBacks = new HashMap<String, BaseApplication.HandlerCallBack>();
        mContext = this;
        // The no-argument Handler binds to the looper of the thread that builds it, which here is
        // the main thread running onCreate.
        mMainThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData() != null) {
                    Bundle data = msg.getData();
                    String key = data.getString("className");
                    if (mCallBacks != null && mCallBacks.size() > 0) {
                        if (mCallBacks.containsKey(key)) {
                            mCallBacks.get(key).callBack(data);
                        }
                    }
                }
            }
        };
        mMainThreadLooper = getMainLooper();
        mMainThread = Thread.currentThread();
        mMainThreadId = android.os.Process.myTid();

        // 初始化jpush
        JPushInterface.init(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    public static BaseApplication getApplication() {
        return mContext;
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static int getMainThreadId() {
        return mMainThreadId;
    }

    /**
     * Putting under an existing key replaces the earlier callback.
     */
    public void addCallBack(String className, HandlerCallBack callBack) {
        mCallBacks.put(className, callBack);
    }

    public void removeCallBack(String key) {
        if (mCallBacks.containsKey(key)) {
            mCallBacks.remove(key);
        }
    }
    
    /**
     * Removes every registered callback, unlike the keyed overload above.
     */
    public void removeCallBack() {
           mCallBacks.clear();
    }
}
