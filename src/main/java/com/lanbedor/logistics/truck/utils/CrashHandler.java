/*
 * Installs one process-wide uncaught-exception handler that logs the thread name and stack trace,
 * then passes the exception on to whichever handler was installed before it.
 */
package com.lanbedor.logistics.truck.utils;

import android.content.Context;
import android.util.Log;

/**
 * 描述：全局未捕获异常处理, 记录日志后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips a second install, which would make this handler its own previous handler and loop
        // forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e("crash in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        // With no previous handler, the crash is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
